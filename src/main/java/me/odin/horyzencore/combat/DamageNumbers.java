package me.odin.horyzencore.combat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.npc.HoryzenNpcEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Floating combat numbers, decided on the server.
 *
 *  <p>Each damage event is turned into one or more numbers: bonus parts queued
 *  through {@link #bonus} for the same tick are shown on their own, and what is
 *  left of the final amount is shown as one number whose {@link Kind} comes from
 *  the damage source. The amount is read at the lowest priority, after armour.
 *
 *  <p>Numbers go only to the player the hit is credited to — the attacker, the
 *  owner of an attacking pet, or for attacker-less damage the victim's recent
 *  attacker — and only when that player is near. */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DamageNumbers {

    /** How the client colours a number and how much weight it carries. */
    public enum Kind {
        NORMAL,
        CRIT,
        FIRE,
        FROST,
        POISON,
        LIGHTNING,
        MAGIC,
        BLEED,
        /** A hit by the viewer's pet. */
        ALLY,
        /** Attacker-less damage, named by its damage type. */
        BURN,
        TOXIN,
        WITHER,
        /** Any other attacker-less damage, e.g. a fall. */
        DOT
    }

    /** Beyond this a number is a dot at the edge of sight: not worth the packet. */
    private static final double VIEW_RANGE_SQR = 48.0 * 48.0;

    /** Attacker-less damage is credited to the victim's last attacker only for
     *  this many ticks after that attacker's hit. */
    private static final int DOT_ATTRIBUTION_TICKS = 200;

    /** The crit you just landed, per player. A crit is a flag on the event, not a
     *  property of anything reaching {@link LivingDamageEvent}, so it has to be
     *  remembered at {@link CriticalHitEvent} time and matched by tick. */
    private static final Map<Player, Long> CRITS = new WeakHashMap<>();

    private DamageNumbers() {}

    /** Queues a part of the victim's damage in this tick to be shown as its own
     *  number, split off from the total. */
    public static void bonus(LivingEntity victim, float amount, Kind kind, String label) {
        // Bonuses only matter on the server. A client-side call is ignored.
        if (amount <= 0.0F || victim.m_9236_().m_5776_()) return;
        long tick = victim.m_9236_().m_46467_();
        List<Bonus> list = PENDING.computeIfAbsent(victim, key -> new ArrayList<>(2));
        // Entries left from an earlier tick are dropped here. A bonus never carries over into a
        // later hit.
        list.removeIf(entry -> entry.tick != tick);
        list.add(new Bonus(amount, kind, label == null ? "" : label, tick));
    }

    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        boolean crit = event.getResult() == Event.Result.ALLOW
                || (event.getResult() == Event.Result.DEFAULT && event.isVanillaCritical());
        // Stores the world tick of the crit. kindFor only counts it when the hit lands in that
        // same tick.
        if (crit && !event.getEntity().m_9236_().m_5776_()) {
            CRITS.put(event.getEntity(), event.getEntity().m_9236_().m_46467_());
        }
    }

    /** Last — by then every other handler has already set the final amount, and
     *  whatever the armour soaked is truly gone. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;

        // The queue is removed before any early return, so bonuses for a filtered hit are never
        // reused.
        List<Bonus> bonuses = PENDING.remove(victim);
        float amount = event.getAmount();
        // NPCs of this mod never show numbers, but their queue is still cleared above.
        if (amount <= 0.0F || victim instanceof HoryzenNpcEntity) return;

        DamageSource source = event.getSource();
        ServerPlayer viewer = viewerFor(victim, source);
        if (viewer == null) return;

        long tick = level.m_46467_();
        float rest = amount;
        if (bonuses != null) {
            for (Bonus bonus : bonuses) {
                // A bonus is capped at what is left. With 10 damage and bonuses of 6 and 6, the
                // shown numbers are 6 and 4, with no remainder.
                if (bonus.tick != tick || rest <= 0.0F) continue;
                float shown = Math.min(rest, bonus.amount);
                send(viewer, victim, shown, bonus.kind, bonus.label);
                rest -= shown;
            }
        }
        // The remainder is the base hit (or everything, for a plain hit).
        // Tenths below this are rounding noise, not damage anyone dealt.
        if (rest >= 0.05F) {
            // The remainder takes its kind from the source, so a crit applies only to the base
            // part.
            send(viewer, victim, rest, kindFor(source, viewer, tick), "");
        }
    }

    /** Who is shown this hit, or null for nobody: the attacking player (unless he
     *  hurt himself), the owner of an attacking pet, or — for damage without an
     *  attacker — the victim's last attacker within {@link #DOT_ATTRIBUTION_TICKS}.
     *  In every case only while that player is within range. */
    private static ServerPlayer viewerFor(LivingEntity victim, DamageSource source) {
        Entity attacker = source.m_7639_();
        if (attacker instanceof ServerPlayer player) {
            // Damage you deal to yourself gets no number.
            return player == victim ? null : inRange(player, victim);
        }
        if (attacker != null) {
            // A pet's hit is shown to its owner.
            if (attacker instanceof OwnableEntity ownable
                    && ownable.m_269323_() instanceof ServerPlayer owner
                    && owner != victim) {
                return inRange(owner, victim);
            }
            return null;
        }
        // No attacker: credit the player who last hurt the victim, if recent.
        if (victim.m_21188_() instanceof ServerPlayer recent
                && victim.f_19797_ - victim.m_21213_() < DOT_ATTRIBUTION_TICKS) {
            return inRange(recent, victim);
        }
        return null;
    }

    private static ServerPlayer inRange(ServerPlayer player, LivingEntity victim) {
        return player.m_9236_() == victim.m_9236_() && player.m_20280_(victim) <= VIEW_RANGE_SQR
                ? player : null;
    }

    /** Pick the kind for the remainder of the hit.
     *
     *  <p>Attacker-less damage is named by its type; a hit from someone other than
     *  the viewer (his pet) is {@link Kind#ALLY}; otherwise the damage type tags,
     *  then the damage type's name, decide, and a melee hit in the tick of a crit
     *  is {@link Kind#CRIT}. */
    private static Kind kindFor(DamageSource source, ServerPlayer viewer, long tick) {
        Entity attacker = source.m_7639_();
        if (attacker == null) {
            if (source.m_269533_(DamageTypeTags.f_268745_)) return Kind.BURN;
            if (source.m_276093_(DamageTypes.f_268493_))    return Kind.WITHER;
            if (source.m_276093_(DamageTypes.f_268515_))    return Kind.TOXIN;
            if (source.m_269533_(DamageTypeTags.f_268419_)) return Kind.FROST;
            return Kind.DOT;
        }
        // Reaching here means a non-player attacker, which viewerFor only passes when it is the
        // viewer's pet.
        if (attacker != viewer) return Kind.ALLY;

        if (source.m_269533_(DamageTypeTags.f_268745_)) return Kind.FIRE;
        if (source.m_269533_(DamageTypeTags.f_268419_)) return Kind.FROST;
        if (source.m_269533_(DamageTypeTags.f_268725_)) return Kind.LIGHTNING;
        Kind byName = kindFromTypeName(source);
        if (byName != null) return byName;
        // Only the player-attack type hit directly by the viewer counts, so projectiles never show
        // as crits.
        if (source.m_276093_(DamageTypes.f_268464_) && source.m_7640_() == viewer) {
            // Only a direct hit in the same tick as the crit counts.
            Long critTick = CRITS.get(viewer);
            if (critTick != null && critTick == tick) return Kind.CRIT;
        }
        return Kind.NORMAL;
    }

    /** Read the element out of the damage type's id path, or null when it names
     *  none. */
    private static Kind kindFromTypeName(DamageSource source) {
        // Type ids with no registry key give no kind by name.
        ResourceLocation id = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_()).orElse(null);
        if (id == null) return null;
        String path = id.m_135815_();
        // The order matters: the first match wins. A path with both "fire" and "magic" reads as
        // FIRE. "ice" also matches any path containing those letters.
        if (path.contains("fire") || path.contains("flame") || path.contains("burn")) return Kind.FIRE;
        if (path.contains("ice") || path.contains("frost") || path.contains("cold")) return Kind.FROST;
        if (path.contains("lightning") || path.contains("shock") || path.contains("thunder")) return Kind.LIGHTNING;
        if (path.contains("poison") || path.contains("venom")) return Kind.POISON;
        if (path.contains("blood") || path.contains("bleed")) return Kind.BLEED;
        if (path.contains("magic") || path.contains("spell") || path.contains("arcane")
                || path.contains("holy") || path.contains("ender") || path.contains("eldritch")) {
            return Kind.MAGIC;
        }
        return null;
    }

    private static void send(ServerPlayer viewer, LivingEntity victim, float amount, Kind kind, String label) {
        // Sent to this one player only.
        Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new DamageNumberS2CPacket(victim.m_20185_(), victim.m_20186_() + victim.m_20206_(),
                        victim.m_20189_(), victim.m_20205_(), amount, kind, label));
    }

    /** @param tick the game tick this bonus belongs to; only damage in that same
     *              tick uses it. */
    private record Bonus(float amount, Kind kind, String label, long tick) {}

    /** Weak-keyed, so a removed mob does not stay in the map. */
    private static final Map<LivingEntity, List<Bonus>> PENDING = new WeakHashMap<>();
}
