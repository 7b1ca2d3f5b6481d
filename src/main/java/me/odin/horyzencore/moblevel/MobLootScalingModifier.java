/*
 * A global loot modifier that passes generated loot to MobLevelSystem.scaleLootStacks only after a
 * chain of early-return checks on the loot context, each failed check returning the same list
 * untouched. The codec adds no fields beyond the base conditions, and codec() hands back the codec
 * registered in HoryzenLootModifiers rather than the local CODEC field.
 */
package me.odin.horyzencore.moblevel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.util.HoryzenLootModifiers;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.common.util.FakePlayer;

/**
 * Multiplies the loot of leveled mobs killed by a real player. Bosses, players,
 * NPCs and kills without a real player keep their loot unchanged.
 */
public final class MobLootScalingModifier extends LootModifier {

    public static final Codec<MobLootScalingModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, MobLootScalingModifier::new));

    public MobLootScalingModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!context.m_78936_(LootContextParams.f_81457_)) return generatedLoot;
        Object killer = context.m_78953_(LootContextParams.f_81456_);
        // The FakePlayer test has to come after the Player test because FakePlayer is itself a
        // Player subclass, so without it automated killers would pass.
        if (!(killer instanceof Player) || killer instanceof FakePlayer) return generatedLoot;
        Entity victim = context.m_78953_(LootContextParams.f_81455_);

        // Players and NPCs are never scaled.
        if (!(victim instanceof LivingEntity living) || victim instanceof Player || victim instanceof HoryzenNpcEntity) {
            return generatedLoot;
        }
        // Bosses are filtered here, before the multiplier is computed.
        if (MobLevelSystem.isBoss(living)) return generatedLoot;

        double multiplier = MobLevelSystem.lootMultiplierFor(living);
        // A multiplier of 1.0 or less returns early, so drops are never shrunk here; for example
        // 1.0 keeps the list as is, while 1.5 goes on to scaling.
        if (multiplier <= 1.0D) return generatedLoot;

        // The context's m_230907_() value is passed along with the list and multiplier, and
        // whatever scaleLootStacks returns becomes the loot.
        return MobLevelSystem.scaleLootStacks(generatedLoot, multiplier, context.m_230907_());
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return HoryzenLootModifiers.MOB_LOOT_SCALING.get();
    }
}
