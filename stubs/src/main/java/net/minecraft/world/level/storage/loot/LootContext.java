// Stand-in for Minecraft's LootContext: the parameters, random source and queried table id of one loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final RandomSource random;
    private final Map<LootContextParam<?>, Object> params;
    private final ResourceLocation queriedLootTableId;

    public LootContext(RandomSource random, Map<LootContextParam<?>, Object> params, ResourceLocation queriedLootTableId) {
        this.random = random; this.params = params; this.queriedLootTableId = queriedLootTableId;
    }

    public boolean m_78936_(LootContextParam<?> param) { return params.containsKey(param); } // hasParam

    @SuppressWarnings("unchecked")
    public <T> T m_78953_(LootContextParam<T> param) { return (T) params.get(param); } // getParamOrNull

    public RandomSource m_230907_() { return random; } // getRandom
    public ResourceLocation getQueriedLootTableId() { return queriedLootTableId; }
}
