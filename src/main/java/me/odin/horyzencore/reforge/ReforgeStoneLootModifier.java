/*
 * Adds reforge stones to loot as it is generated, reading the reforge config on every call. It
 * acts only when chest loot is enabled. If chest_loot_only is set, it acts only on tables whose
 * path starts with "chests/". HoryzenReforge.injectStones chooses the stones and adds them to the
 * same list, which is then returned.
 */
package me.odin.horyzencore.reforge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import me.odin.horyzencore.util.HoryzenLootModifiers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Global loot modifier that adds Reforge Stones to generated loot; limited to chest tables
 * when the config asks for it.
 */
public final class ReforgeStoneLootModifier extends LootModifier {

    /**
     * Serialises only the loot conditions that the base class handles; the modifier has no fields
     * of its own.
     */
    public static final Codec<ReforgeStoneLootModifier> CODEC = RecordCodecBuilder.create(inst ->
        codecStart(inst).apply(inst, ReforgeStoneLootModifier::new));

    public ReforgeStoneLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 LootContext context) {
        ReforgeConfig.Data cfg = ReforgeConfig.get();
        if (!cfg.chest_loot_enabled) {
            return generatedLoot;
        }
        ResourceLocation table = context.getQueriedLootTableId();
        // When the chest restriction is on, a null table id counts as not a chest table; for
        // example "chests/simple_dungeon" passes and "entities/zombie" does not.
        if (cfg.chest_loot_only && (table == null || !table.m_135815_().startsWith("chests/"))) {
            return generatedLoot;
        }
        HoryzenReforge.injectStones(generatedLoot, context.m_230907_(), table);
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return HoryzenLootModifiers.REFORGE_STONES.get();
    }
}
