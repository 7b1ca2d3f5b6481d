// Stand-in for Forge's ForgeSpawnEggItem: a spawn egg whose entity type is supplied lazily; fromEntityType finds any egg.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;
import org.jetbrains.annotations.Nullable;

public class ForgeSpawnEggItem extends SpawnEggItem {
    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        // Both colours are dropped here, unlike Forge, which keeps them for the egg's tint.
        super(type, props);
    }

    @Nullable public static SpawnEggItem fromEntityType(@Nullable EntityType<?> type) { return SpawnEggItem.byId(type); }
}
