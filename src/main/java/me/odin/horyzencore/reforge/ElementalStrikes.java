/*
 * Adds reforge effects to damage dealt by players on the server. onHurt runs at HIGH priority on
 * the hurt event: it first raises damage to targets that are still frostbitten, then adds the
 * weapon's scaling bonus to melee hits, or the upgrade multiplier to projectiles tagged by
 * onEntityJoin. onDamage runs on the later damage event and adds the element share and any status
 * proc burst to melee hits. Two weak-keyed maps hold per-target build-up meters and frostbite
 * expiry times; buildUp, proc and onHurt share them.
 */
package me.odin.horyzencore.reforge;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.odin.horyzencore.combat.DamageNumbers;
import me.odin.horyzencore.moblevel.MobLevelSystem;
import me.odin.horyzencore.npc.HoryzenNpcEntity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Affinity effects on player hits.
 *
 * Melee hits gain the weapon's attribute scaling bonus, elemental bonus damage
 * and effects, and per-target build-up of bleed, frostbite or poison, which
 * procs as a burst once full. Frostbitten targets take extra damage for a while.
 * Arrows shot from upgraded ranged weapons carry the upgrade level and deal more.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ElementalStrikes {
    /**
     * This key in the projectile's persistent data carries the upgrade level from onEntityJoin,
     * which writes it, to onHurt, which reads it.
     */
    private static final String TAG_RANGED_UPGRADE = "HoryzenRangedUpgrade";
    /**
     * A meter procs when it reaches this value, and proc resets it to zero.
     */
    private static final double PROC_THRESHOLD = 100.0;
    /**
     * On a storm melee hit, there is a 30% chance to arc to up to 3 enemies within 4.5 blocks of
     * the target's box. Each arc deals 25% of the hit, and never less than 2.
     */
    private static final float STORM_ARC_CHANCE = 0.30F;
    private static final double STORM_ARC_RANGE = 4.5;
    private static final int STORM_MAX_TARGETS = 3;
    private static final float STORM_ARC_SHARE = 0.25F;
    /**
     * This dark red dust is used both for bleed bursts and for the smaller build-up hints.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.55F, 0.0F, 0.04F), 1.4F);

    /**
     * Holds one meter per Status, including an unused NONE slot. lastTick is the game time of the
     * last update; 0 means the record has never been updated, so decay is skipped on the first
     * hit.
     */
    private static final class Buildup {
        final double[] values = new double[Affinity.Status.values().length];
        long lastTick;
    }

    /**
     * Weak keys let an entity's entry go once nothing else holds the entity.
     */
    private static final Map<LivingEntity, Buildup> BUILDUP = new WeakHashMap<>();
    // Game time until which a frostbitten entity takes extra damage.
    private static final Map<LivingEntity, Long> FROSTBITE_UNTIL = new WeakHashMap<>();

    private ElementalStrikes() {
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side events are ignored.
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        // This check comes before the attacker check, so a frostbitten target takes more damage
        // from every source. An expired entry is removed only when that entity is next hurt.
        Long frozenUntil = FROSTBITE_UNTIL.get(victim);
        if (frozenUntil != null) {
            if (frozenUntil > level.m_46467_()) {
                // With a bonus of 0.25, an 8-damage hit becomes 10.
                event.setAmount(event.getAmount() * (float) (1.0 + ReforgeConfig.get().frostbite_damage_taken_bonus));
            } else {
                FROSTBITE_UNTIL.remove(victim);
            }
        }
        DamageSource source = event.getSource();
        // From here on, the entity responsible must be a server player. HoryzenNpcEntity victims
        // are excluded, although the frostbite multiplier above still applies to them.
        if (!(source.m_7639_() instanceof ServerPlayer attacker) || victim instanceof HoryzenNpcEntity) return;

        if (isMelee(source, attacker)) {
            ItemStack weapon = attacker.m_21205_();
            if (HoryzenReforge.classify(weapon) != HoryzenReforge.GearType.WEAPON) return;
            double bonus = HoryzenReforge.scalingBonus(attacker, weapon);
            double attackDamage = attacker.m_21133_(Attributes.f_22281_);
            if (bonus > 0 && attackDamage > 0) {
                // The flat bonus becomes a ratio of the attack damage attribute, so a partly
                // reduced hit gets the same proportional increase. With a bonus of 3, attack
                // damage 6 and an amount of 6, the hit becomes 9.
                event.setAmount((float) (event.getAmount() * (1.0 + bonus / attackDamage)));
            }
        } else if (source.m_7640_() instanceof Projectile projectile) {
            int upgrade = projectile.getPersistentData().m_128451_(TAG_RANGED_UPGRADE);
            if (upgrade > 0) {
                // At 0.1 per level, an upgrade of 3 multiplies the hit by 1.3.
                event.setAmount(event.getAmount() * (float) (1.0 + ReforgeConfig.get().ranged_bonus_per_level * upgrade));
            }
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Client levels and arrows loaded from disk are skipped, so only newly fired arrows are
        // tagged with the shooter's current weapon.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof AbstractArrow arrow) || !(arrow.m_19749_() instanceof ServerPlayer player)) return;
        int upgrade = HoryzenReforge.getUpgrade(rangedWeapon(player));
        // Level 0 writes no tag, so onHurt adds nothing for that arrow.
        if (upgrade > 0) arrow.getPersistentData().m_128405_(TAG_RANGED_UPGRADE, upgrade);
    }

    /**
     * Checks three stacks in a fixed order and returns the first that is a ProjectileWeaponItem.
     * If none is, it returns the empty stack and the upgrade lookup gets that instead.
     */
    private static ItemStack rangedWeapon(ServerPlayer player) {
        if (player.m_21211_().m_41720_() instanceof ProjectileWeaponItem) return player.m_21211_();
        if (player.m_21205_().m_41720_() instanceof ProjectileWeaponItem) return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof ProjectileWeaponItem) return player.m_21206_();
        return ItemStack.f_41583_;
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level) || victim instanceof HoryzenNpcEntity) return;
        DamageSource source = event.getSource();
        // Only melee hits by players continue. The amount here is the one that reaches this later
        // damage event, after onHurt's multipliers.
        if (!(source.m_7639_() instanceof ServerPlayer attacker) || !isMelee(source, attacker)) return;

        ItemStack weapon = attacker.m_21205_();
        if (!HoryzenReforge.canTakeAffinity(weapon)) return;
        Affinity affinity = HoryzenReforge.getAffinity(weapon);
        // Affinities that only scale attributes have nothing to add here; their bonus was already
        // applied in onHurt.
        if (affinity.element == null && affinity.status == Affinity.Status.NONE) return;

        // Both the element share and the arc damage are taken from this same hit, and the final
        // amount is hit plus all extras. For example, a hit of 10 with a 0.2 share gains 2; with a
        // bleed proc of 6, it ends at 18.
        float hit = event.getAmount();
        float bonus = 0F;
        if (affinity.element != null) {
            double share = HoryzenReforge.elementDamage(weapon);
            if (share > 0 && hit > 0) {
                float damage = (float) (hit * share);
                bonus += damage;
                DamageNumbers.bonus(victim, damage, kindFor(affinity.element), "");
            }
            // elementHit runs even when the share is zero, so burning, slowing and arcs still
            // happen.
            elementHit(level, attacker, victim, affinity.element, hit);
        }
        if (affinity.status != Affinity.Status.NONE) {
            // Build-up is separate from the element, so COLD both deals ice damage and builds
            // frostbite.
            float proc = buildUp(level, victim, affinity.status, HoryzenReforge.buildupPerHit(weapon));
            if (proc > 0) {
                bonus += proc;
                DamageNumbers.bonus(victim, proc, kindFor(affinity.status), affinity.status.procName);
            }
        }
        // The amount is changed only when something was added.
        if (bonus > 0) event.setAmount(hit + bonus);
    }

    private static boolean isMelee(DamageSource source, ServerPlayer attacker) {
        // A hit counts as melee only if the source has the one damage type checked here and the
        // attacker is its direct entity. Damage delivered through another entity, such as an
        // arrow, therefore fails this test.
        return source.m_276093_(DamageTypes.f_268464_) && source.m_7640_() == attacker;
    }

    /**
     * ICE is shown with the FROST kind and VENOM with the POISON kind; the switch has no default,
     * so a new element needs a case here.
     */
    private static DamageNumbers.Kind kindFor(ReforgeElement element) {
        return switch (element) {
            case FIRE -> DamageNumbers.Kind.FIRE;
            case ICE -> DamageNumbers.Kind.FROST;
            case VENOM -> DamageNumbers.Kind.POISON;
            case STORM -> DamageNumbers.Kind.LIGHTNING;
        };
    }

    /**
     * NONE shares the POISON kind, but onDamage never reaches this switch with NONE.
     */
    private static DamageNumbers.Kind kindFor(Affinity.Status status) {
        return switch (status) {
            case BLEED -> DamageNumbers.Kind.BLEED;
            case FROST -> DamageNumbers.Kind.FROST;
            case POISON, NONE -> DamageNumbers.Kind.POISON;
        };
    }

    /**
     * First, all meters decay linearly for the time since the last update, with a floor of 0. Then
     * amount × resistance is added to this status's meter. Below 100, a hint is shown and 0 is
     * returned; at 100 or more, the meter is reset and the proc damage is returned, and any excess
     * over 100 is lost. For example, at 10 decay per second with the last hit 40 ticks ago, a
     * meter of 70 drops to 50; an elite hit of 30 adds 22.5, giving a hint progress of 0.725.
     */
    private static float buildUp(ServerLevel level, LivingEntity victim, Affinity.Status status, double amount) {
        ReforgeConfig.Data cfg = ReforgeConfig.get();
        long now = level.m_46467_();
        Buildup buildup = BUILDUP.computeIfAbsent(victim, key -> new Buildup());
        if (buildup.lastTick > 0) {
            double decay = cfg.buildup_decay_per_second * (now - buildup.lastTick) / 20.0;
            for (int i = 0; i < buildup.values.length; i++) {
                buildup.values[i] = Math.max(0.0, buildup.values[i] - decay);
            }
        }
        buildup.lastTick = now;
        int index = status.ordinal();
        buildup.values[index] += amount * resistance(victim);
        if (buildup.values[index] < PROC_THRESHOLD) {
            buildupHint(level, victim, status, buildup.values[index] / PROC_THRESHOLD);
            return 0;
        }
        buildup.values[index] = 0.0;
        return proc(level, victim, status, cfg);
    }

    private static double resistance(LivingEntity victim) {
        // The boss check comes first, so a mob that is both boss and elite builds up at half rate.
        return MobLevelSystem.isBoss(victim) ? 0.5 : MobLevelSystem.isElite(victim) ? 0.75 : 1.0;
    }

    // Applies a full status proc's lingering effects and returns its burst damage.
    private static float proc(ServerLevel level, LivingEntity victim, Affinity.Status status, ReforgeConfig.Data cfg) {
        double max = victim.m_21233_();
        // For bosses, only the max-health part of each burst is halved. A bleed burst is min(cap,
        // flat + maxHealth × percent × scale), so flat 4, percent 0.05 and a 200-health boss give
        // 4 + 5 = 9 before the cap.
        double scale = MobLevelSystem.isBoss(victim) ? 0.5 : 1.0;
        double x = victim.m_20185_();
        double y = victim.m_20186_() + victim.m_20206_() * 0.6;
        double z = victim.m_20189_();
        double spread = Mth.m_14008_(victim.m_20205_() * 0.5, 0.2, 1.0);
        return switch (status) {
            case BLEED -> {
                level.m_8767_(BLOOD, x, y, z, 40, spread, victim.m_20206_() * 0.3, spread, 0.15);
                level.m_8767_(ParticleTypes.f_123798_, x, y, z, 6, spread, 0.2, spread, 0.1);
                level.m_6263_(null, x, y, z, SoundEvents.f_12514_, SoundSource.PLAYERS, 0.9F, 0.55F);
                level.m_6263_(null, x, y, z, SoundEvents.f_12389_, SoundSource.PLAYERS, 0.8F, 0.6F);
                yield (float) Math.min(cfg.bleed_max_damage,
                        cfg.bleed_flat_damage + max * cfg.bleed_max_health_percent * scale);
            }
            case FROST -> {
                int ticks = cfg.frostbite_seconds * 20;
                // The expiry is recorded even when ticks is 0; it then equals the current time, so
                // onHurt treats it as expired.
                FROSTBITE_UNTIL.put(victim, level.m_46467_() + ticks);
                if (ticks > 0) victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 1));
                // Raises this counter to at least 160, and keeps a higher value if one is already
                // set.
                victim.m_146917_(Math.max(victim.m_146888_(), 160));
                level.m_8767_(ParticleTypes.f_175821_, x, y, z, 40, spread, victim.m_20206_() * 0.3, spread, 0.08);
                level.m_8767_(ParticleTypes.f_123754_, x, y, z, 16, spread, 0.3, spread, 0.1);
                level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.8F, 0.8F);
                level.m_6263_(null, x, y, z, SoundEvents.f_144205_, SoundSource.PLAYERS, 0.9F, 0.9F);
                yield (float) Math.min(cfg.frostbite_max_damage,
                        cfg.frostbite_flat_damage + max * cfg.frostbite_max_health_percent * scale);
            }
            case POISON -> {
                int ticks = cfg.poison_seconds * 20;
                if (ticks > 0) {
                    // One mob type gets a different effect at amplifier 0; all others get
                    // amplifier 1 for the same duration.
                    boolean undead = victim.m_6336_() == MobType.f_21641_;
                    victim.m_7292_(new MobEffectInstance(undead ? MobEffects.f_19615_ : MobEffects.f_19614_,
                            ticks, undead ? 0 : 1));
                }
                level.m_8767_(ParticleTypes.f_123753_, x, y, z, 24, spread, 0.3, spread, 0.08);
                level.m_8767_(ParticleTypes.f_123763_, x, y, z, 12, spread, 0.3, spread, 0.03);
                level.m_6263_(null, x, y, z, SoundEvents.f_11772_, SoundSource.PLAYERS, 0.8F, 1.4F);
                // Unlike bleed and frostbite, this burst uses fixed numbers rather than config:
                // min(10, 2 + 3% of max health × scale). A 100-health mob takes 5, and a
                // 100-health boss takes 3.5.
                yield (float) Math.min(10.0, 2.0 + max * 0.03 * scale);
            }
            case NONE -> 0F;
        };
    }

    private static void buildupHint(ServerLevel level, LivingEntity victim, Affinity.Status status, double progress) {
        // Particle count grows with progress, 1 + floor(progress × 5), so a progress of 0.725
        // gives 4; bleed doubles the count.
        int count = 1 + (int) (progress * 5);
        double x = victim.m_20185_();
        double y = victim.m_20186_() + victim.m_20206_() * 0.6;
        double z = victim.m_20189_();
        double spread = Mth.m_14008_(victim.m_20205_() * 0.4, 0.15, 0.8);
        switch (status) {
            case BLEED -> level.m_8767_(BLOOD, x, y, z, count * 2, spread, 0.25, spread, 0.02);
            case FROST -> level.m_8767_(ParticleTypes.f_175821_, x, y, z, count, spread, 0.25, spread, 0.02);
            case POISON -> level.m_8767_(ParticleTypes.f_123753_, x, y, z, count, spread, 0.25, spread, 0.02);
            default -> {
            }
        }
    }

    private static void elementHit(ServerLevel level, ServerPlayer attacker, LivingEntity victim, ReforgeElement element, float hit) {
        double x = victim.m_20185_();
        // The effect height is at least 0.3 above the feet, so very short mobs still show it.
        double y = victim.m_20186_() + Math.max(0.3, victim.m_20206_() * 0.55);
        double z = victim.m_20189_();
        double spread = Mth.m_14008_(victim.m_20205_() * 0.4, 0.15, 0.7);
        double spreadY = Mth.m_14008_(victim.m_20206_() * 0.3, 0.2, 0.9);
        switch (element) {
            case FIRE -> {
                // Sets the victim burning with an argument of 4 on every fire hit.
                victim.m_20254_(4);
                level.m_8767_(ParticleTypes.f_123744_, x, y, z, 14, spread, spreadY, spread, 0.04);
                level.m_8767_(ParticleTypes.f_175834_, x, y, z, 8, spread * 0.7, spreadY * 0.7, spread * 0.7, 0.06);
                level.m_8767_(ParticleTypes.f_123756_, x, y, z, 2, spread * 0.4, spreadY * 0.4, spread * 0.4, 0.0);
                level.m_6263_(null, x, y, z, SoundEvents.f_11874_, SoundSource.PLAYERS, 0.35F, 1.1F + level.f_46441_.m_188501_() * 0.2F);
            }
            case ICE -> {
                // Applies a brief 30-tick effect at amplifier 0, separate from the longer one a
                // frostbite proc applies.
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0));
                level.m_8767_(ParticleTypes.f_175821_, x, y, z, 10, spread, spreadY, spread, 0.05);
                level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.2F, 1.7F + level.f_46441_.m_188501_() * 0.2F);
            }
            case VENOM -> {
                level.m_8767_(ParticleTypes.f_123753_, x, y, z, 8, spread, spreadY, spread, 0.05);
                level.m_6263_(null, x, y, z, SoundEvents.f_12470_, SoundSource.PLAYERS, 0.4F, 0.8F);
            }
            case STORM -> {
                level.m_8767_(ParticleTypes.f_175830_, x, y, z, 10, spread, spreadY, spread, 0.1);
                // The roll uses the attacker's random source. Arc damage is never below 2: a
                // 12-damage hit arcs for 3.
                if (attacker.m_217043_().m_188501_() < STORM_ARC_CHANCE) {
                    arc(level, attacker, victim, Math.max(2F, hit * STORM_ARC_SHARE));
                }
            }
        }
    }

    private static void arc(ServerLevel level, ServerPlayer attacker, LivingEntity origin, float damage) {
        // Candidates are live Enemy entities within the target's box grown by the range, excluding
        // the origin, the attacker and HoryzenNpcEntity.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, origin.m_20191_().m_82400_(STORM_ARC_RANGE),
                entity -> entity != origin && entity != attacker && entity.m_6084_()
                        && entity instanceof Enemy && !(entity instanceof HoryzenNpcEntity));
        // Sorting by squared distance puts the nearest first, so the closest three are the ones
        // struck.
        targets.sort((a, b) -> Double.compare(a.m_20280_(origin), b.m_20280_(origin)));
        int hits = 0;
        for (LivingEntity target : targets) {
            // The count is tested before it is incremented, which caps the hits at exactly
            // STORM_MAX_TARGETS.
            if (hits++ >= STORM_MAX_TARGETS) break;
            DamageNumbers.bonus(target, damage, DamageNumbers.Kind.LIGHTNING, "");
            // The damage source names the attacker, so the arc is credited to the player.
            target.m_6469_(level.m_269111_().m_269104_(attacker, attacker), damage);
            double sx = origin.m_20185_();
            double sy = origin.m_20186_() + origin.m_20206_() * 0.6;
            double sz = origin.m_20189_();
            double dx = target.m_20185_() - sx;
            double dy = target.m_20186_() + target.m_20206_() * 0.6 - sy;
            double dz = target.m_20189_() - sz;
            // Draws 8 particles evenly along the line from the origin to the target at 60% of each
            // one's height, where t runs from 1/8 to 1.
            for (int i = 1; i <= 8; i++) {
                double t = i / 8.0;
                level.m_8767_(ParticleTypes.f_175830_, sx + dx * t, sy + dy * t, sz + dz * t, 1, 0.05, 0.05, 0.05, 0.0);
            }
        }
        // The sound plays once for the whole arc, and only if at least one target was struck.
        if (hits > 0) {
            level.m_6263_(null, origin.m_20185_(), origin.m_20186_(), origin.m_20189_(), SoundEvents.f_12089_,
                    SoundSource.PLAYERS, 0.35F, 1.8F);
        }
    }
}
