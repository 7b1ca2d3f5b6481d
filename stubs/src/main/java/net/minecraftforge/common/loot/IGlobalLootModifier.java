// Stand-in for Forge's IGlobalLootModifier: a modifier applied to every loot roll; its codec decodes it from data/<ns>/loot_modifiers/*.json.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import org.jetbrains.annotations.NotNull;

public interface IGlobalLootModifier {
    /**
     * Unlike Forge's codec, this one only decodes, straight from the JSON array, and has no
     * encoding side.
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = json -> {
        LootItemCondition[] out = new LootItemCondition[json.getAsJsonArray().size()];
        int i = 0;
        for (JsonElement c : json.getAsJsonArray()) out[i++] = LootItemCondition.fromJson(c.getAsJsonObject());
        return out;
    };

    @NotNull ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
