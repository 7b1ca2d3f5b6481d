// Stand-in for Minecraft's SpawnEggItem: a spawn egg bound to an entity type; byId finds the egg of a type.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final List<SpawnEggItem> EGGS = new ArrayList<>();
    private final Supplier<? extends EntityType<?>> type;

    protected SpawnEggItem(Supplier<? extends EntityType<?>> type, Properties properties) {
        super(properties);
        this.type = type;
        EGGS.add(this);
    }

    public EntityType<?> getDefaultType() { return type.get(); }

    @Nullable public static SpawnEggItem byId(@Nullable EntityType<?> entityType) {
        if (entityType == null) return null;
        for (SpawnEggItem egg : EGGS) if (egg.getDefaultType() == entityType) return egg;
        return null;
    }
}
