/*
 * Gives hostile mobs, and mobs that target a player, a level fixed once when they first appear
 * near players, then scales their health, damage, XP, loot and bonus drops from it. A level comes
 * from nearby players' character level or play time, minus a per-player death penalty, plus
 * dimension, distance, variance and boss or elite bonuses. The level and its derived multipliers
 * are stored in the mob's persistent data, so later joins only reapply attribute modifiers instead
 * of rolling again. Event handlers assign levels on join, on targeting a player and in a periodic
 * scan around each player, and read the stored multipliers when the mob deals damage, drops XP or
 * drops items. All tuning comes from a JSON config loaded before the server starts and reloadable
 * by command, published through volatile snapshot fields.
 */
package me.odin.horyzencore.moblevel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.CommandDispatcher;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.util.PlayerData;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobLevelSystem {
    /**
     * Levels are kept in MIN_LEVEL..HARD_MAX_LEVEL: config max_level is clamped into this range,
     * and stored values are clamped again whenever they are read.
     */
    public static final int MIN_LEVEL = 1;
    public static final int HARD_MAX_LEVEL = 125;
    /**
     * Bit flags OR-ed into the sync packet by syncPacket, so a mob counted as both boss and elite
     * reports 3.
     */
    public static final byte FLAG_BOSS = 1;
    public static final byte FLAG_ELITE = 2;

    /**
     * Persistent data keys. The level and elite flag are rolled once, while the five multipliers
     * are recomputed by refreshScaling from them and the current config.
     */
    private static final String TAG_LEVEL = "HoryzenMobLevel";
    private static final String TAG_ELITE = "HoryzenMobElite";
    private static final String TAG_HEALTH_MULT = "HoryzenMobHealthMult";
    private static final String TAG_DAMAGE_MULT = "HoryzenMobDamageMult";
    private static final String TAG_LOOT_MULT = "HoryzenMobLootMult";
    private static final String TAG_XP_MULT = "HoryzenMobXpMult";
    private static final String TAG_COIN_MULT = "HoryzenMobCoinMult";
    /**
     * PlayerData key holding the player's accumulated death penalty, in levels.
     */
    private static final String PLAYER_DEATH_PENALTY = "horyzencore_mob_death_penalty";
    /**
     * Name-based UUIDs are identical on every run, so modifiers saved with a mob can be found and
     * replaced instead of a second copy being stacked on top.
     */
    private static final UUID HEALTH_MODIFIER_UUID = UUID.nameUUIDFromBytes(
            "horyzencore:mob_level_health".getBytes(StandardCharsets.UTF_8));
    private static final UUID DAMAGE_MODIFIER_UUID = UUID.nameUUIDFromBytes(
            "horyzencore:mob_level_damage".getBytes(StandardCharsets.UTF_8));
    /**
     * Config file in the Forge config directory; loadConfig writes the defaults here when it is
     * absent.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_mob_levels.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * How often (ticks) deferred target/spawn assignments are checked per player.
     */
    private static final int DEFERRED_ASSIGNMENT_INTERVAL_TICKS = 40;

    /**
     * Hard cap on the scan radius used for deferred assignments, so a huge config value
     * cannot make the 2-second AABB query expensive.
     */
    private static final double DEFERRED_SCAN_RADIUS = 48.0D;

    /**
     * How often (ticks) the death penalty decays for online players.
     */
    private static final int PENALTY_DECAY_INTERVAL_TICKS = 1_200;

    /**
     * Hard safety limits for loot amplification, independent of config values.
     */
    private static final int MAX_DROPS_TO_SCALE = 256;
    private static final int MAX_EXTRA_STACKS_PER_DROP = 16;
    private static final int MAX_EXTRA_DROP_STACKS_TOTAL = 256;
    /**
     * Caps used by addBonusDrops: rules examined per death, rolls per rule, and bonus stacks added
     * per death across all rules.
     */
    private static final int MAX_BONUS_RULES = 128;
    private static final int MAX_BONUS_ROLLS_PER_RULE = 8;
    private static final int MAX_BONUS_STACKS = 32;

    private MobLevelSystem() {
    }

    /**
     * Snapshots replaced wholesale by loadConfig. Handlers copy config into a local once, so a
     * single event works with one config object even if a reload lands meanwhile.
     */
    private static volatile Config config = new Config();
    private static volatile Set<String> bossIds = Set.of();
    private static volatile Set<String> excludedEntityIds = Set.of();
    private static volatile Set<String> excludedDimensions = Set.of();
    private static volatile Map<String, Integer> dimensionBonus = Map.of();

    /**
     * Loading here means the config is in place before any world entities join.
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        loadConfig();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof Mob mob)
                || mob instanceof HoryzenNpcEntity) {
            return;
        }

        CompoundTag data = mob.getPersistentData();
        // 99 = any numeric tag type
        boolean hasLevel = data.m_128425_(TAG_LEVEL, 99);

        // A mob that is no longer eligible has its stored level and modifiers stripped, so the
        // next load of each mob reflects a config change. That covers the feature being off, the
        // mob being excluded now, or the mob being neither hostile nor targeting a player.
        if (!config.enabled || isExcluded(level, mob) || !isEligible(mob)) {
            if (hasLevel) {
                clearLevel(mob);
            }

            return;
        }

        // A mob saved with a level keeps it: only multipliers and modifiers are recomputed,
        // without healing, so a damaged mob reloads at the same health fraction. New mobs are
        // rolled and start at full scaled health. If no player is in range, assignLevel does
        // nothing and leaves the mob for the periodic scan or the targeting hook.
        if (hasLevel) {
            refreshScaling(mob, false);
        } else {
            assignLevel(level, mob, true);
        }
    }

    /**
     * Catches mobs that are not Enemy or that were out of range at spawn: the first time such a
     * mob targets a player it gets a level. Health is scaled without healing, so a mob already
     * fighting keeps its health fraction.
     */
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob instanceof HoryzenNpcEntity) {
            return;
        }

        if (!(mob.m_9236_() instanceof ServerLevel level) || !(event.getNewTarget() instanceof ServerPlayer)) {
            return;
        }

        if (!config.enabled || hasLevel(mob) || isExcluded(level, mob)) {
            // Already levelled, feature disabled or mob excluded.
            return;
        }

        // A mob without a level that starts targeting a player gets one now.
        assignLevel(level, mob, false);
    }

    /**
     * Runs two jobs at the end of each server player tick. The death penalty decays every 1200
     * ticks, and every 40 ticks the area around the player is scanned for unlevelled eligible
     * mobs.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        Config cfg = config;
        if (!cfg.enabled) {
            return;
        }

        // 1200 ticks is one minute at 20 ticks per second, which is why decayDeathPenalty
        // subtracts the hourly rate divided by 60.
        if (player.f_19797_ % PENALTY_DECAY_INTERVAL_TICKS == 0) {
            decayDeathPenalty(player, cfg);
        }

        if (player.f_19797_ % DEFERRED_ASSIGNMENT_INTERVAL_TICKS != 0) {
            return;
        }

        ServerLevel level = player.m_284548_();
        if (isExcludedDimension(level)) {
            return;
        }

        // The scan box is capped at 48 blocks, but determineLevel still counts every player within
        // the full configured radius of each mob. Example: radius 128 gives a 48-block box, and a
        // mob 40 blocks away is levelled from all players within 128 blocks of it.
        double radius = Math.min(cfg.nearby_player_radius, DEFERRED_SCAN_RADIUS);
        List<Mob> candidates = level.m_6443_(Mob.class, player.m_20191_().m_82400_(radius),
                mob -> !(mob instanceof HoryzenNpcEntity) && !hasLevel(mob) && isEligible(mob));
        // The entity-type exclusion is checked here; the dimension exclusion was checked above, so
        // together they match isExcluded.
        for (Mob mob : candidates) {
            if (!isExcludedEntity(mob)) {
                assignLevel(level, mob, true);
            }
        }
    }

    /**
     * A player who starts tracking a levelled mob gets its level at once, because the broadcast in
     * refreshScaling only reaches players who were already tracking it.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getTarget() instanceof Mob mob && hasLevel(mob)) {
            Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), syncPacket(mob));
        }
    }

    /**
     * Enemy types always qualify; other mobs qualify only while their current target is a player.
     */
    private static boolean isEligible(Mob mob) {
        return mob instanceof Enemy || mob.m_5448_() instanceof Player;
    }

    /**
     * Dimension ids are compared as strings in the same normalized form that loadConfig builds.
     */
    private static boolean isExcludedDimension(ServerLevel level) {
        return excludedDimensions.contains(level.m_46472_().m_135782_().toString());
    }

    private static boolean isExcludedEntity(Mob mob) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        return id != null && excludedEntityIds.contains(id.toString());
    }

    private static boolean isExcluded(ServerLevel level, Mob mob) {
        return isExcludedDimension(level) || isExcludedEntity(mob);
    }

    /**
     * The presence of the level tag, of any numeric type, is the single marker of a levelled mob;
     * non-Mob entities never count.
     */
    public static boolean hasLevel(@Nullable Entity entity) {
        return entity instanceof Mob mob && mob.getPersistentData().m_128425_(TAG_LEVEL, 99);
    }

    /**
     * Returns 0 for unlevelled entities, which syncPacket sends as "no level". Stored values are
     * clamped, so an edited tag of 500 reads as 125.
     */
    public static int getLevel(@Nullable Entity entity) {
        if (!hasLevel(entity)) {
            return 0;
        }

        return Mth.m_14045_(entity.getPersistentData().m_128451_(TAG_LEVEL), MIN_LEVEL, HARD_MAX_LEVEL);
    }

    public static boolean isElite(@Nullable Entity entity) {
        return entity instanceof Mob mob && mob.getPersistentData().m_128471_(TAG_ELITE);
    }

    /**
     * Boss status comes from the current bossIds, not from stored data. A reload that changes
     * boss_entity_ids therefore changes the boss factor of mobs that are already levelled, on
     * their next refresh.
     */
    public static boolean isBoss(@Nullable Entity entity) {
        if (!(entity instanceof Mob mob) || mob instanceof HoryzenNpcEntity) {
            return false;
        }

        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        return id != null && bossIds.contains(id.toString());
    }

    /**
     * The level a mob "targeted" by this player should have, after the death penalty.
     */
    public static double playerMobLevel(ServerPlayer player, Config cfg) {
        double base;
        if (cfg.levelSource() == LevelSource.PLAY_TIME) {
            // Play time statistic in ticks. With minutes_per_level 30, one level takes 30*60*20 =
            // 36000 ticks, so 720000 ticks (10 hours) gives 1 + 20 = 21.
            long ticks = Math.max(0, player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_)));
            double ticksPerLevel = Math.max(1.0D, cfg.minutes_per_level * 60.0D * 20.0D);
            base = MIN_LEVEL + (ticks / ticksPerLevel);
        } else {
            int characterLevel = HoryzenStatsSystem.getStats(player).getLevel();
            characterLevel = Math.max(1, characterLevel);
            // Example: character level 51 with 0.17 per level gives 1 + 50*0.17 = 9.5.
            base = MIN_LEVEL + (characterLevel - 1) * cfg.mob_levels_per_character_level;
        }

        // The penalty is subtracted before any rounding, and the result never drops below 1: 9.5
        // with a penalty of 2 gives 7.5.
        return Math.max(1.0D, base - getDeathPenalty(player));
    }

    /**
     * Compares squared distances against the squared radius, so no square roots are needed.
     * Players failing the skip check below or beyond nearby_player_radius are ignored. Returns -1
     * when no player counts, so assignLevel leaves the mob unlevelled.
     */
    private static int determineLevel(ServerLevel level, Mob mob, Config cfg, boolean boss, boolean elite) {
        double radiusSqr = cfg.nearby_player_radius * cfg.nearby_player_radius;
        ServerPlayer nearest = null;
        double nearestDist = Double.MAX_VALUE;
        double highest = 0.0D;
        double sum = 0.0D;
        int count = 0;

        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_()) {
                continue;
            }

            double dist = player.m_20280_(mob);
            if (dist > radiusSqr) {
                continue;
            }

            double value = playerMobLevel(player, cfg);
            highest = Math.max(highest, value);
            sum += value;
            count++;

            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = player;
            }
        }

        if (count == 0) {
            return -1;
        }

        // HIGHEST takes the top value, AVERAGE the mean, and NEAREST recomputes the value of the
        // closest counted player.
        double base = switch (cfg.aggregationMode()) {
            case HIGHEST -> highest;
            case AVERAGE -> sum / count;
            case NEAREST -> nearest != null ? playerMobLevel(nearest, cfg) : highest;
        };

        // Example: 9.5 in the Nether with the default bonus of 5 becomes 14.5; dimensions not
        // listed add 0.
        base += dimensionBonus.getOrDefault(level.m_46472_().m_135782_().toString(), 0);

        // Adds a bonus for horizontal distance from the world spawn: at 3000 blocks with 2 levels
        // per 1000, this adds 6. The default rate is 0, which disables it.
        if (cfg.distance_levels_per_1000_blocks > 0.0D) {
            BlockPos spawn = level.m_220360_();
            double dx = mob.m_20185_() - spawn.m_123341_();
            double dz = mob.m_20189_() - spawn.m_123343_();
            base += Math.sqrt(dx * dx + dz * dz) / 1000.0D * cfg.distance_levels_per_1000_blocks;
        }

        int variance = cfg.level_variance;
        if (variance > 0) {
            // Random offset of up to plus or minus variance, drawn from the mob's own random
            // source.
            base += Mth.m_216271_(mob.m_217043_(), -variance, variance);
        }

        if (boss) {
            base += cfg.boss_level_bonus;
        }

        if (elite) {
            base += cfg.elite_level_bonus;
        }

        // Rounded, then clamped to 1..max_level, so bonuses can never push past max_level.
        // Example: 18.5 rounds to 19.
        return Mth.m_14045_((int) Math.round(base), MIN_LEVEL, cfg.max_level);
    }

    /**
     * Assigns a level to a mob that doesn't have one yet and applies its scaling.
     *
     * @param healNewlyAssigned when true, a newly levelled mob is set to full health
     * @return true when a level was applied
     */
    private static boolean assignLevel(ServerLevel level, Mob mob, boolean healNewlyAssigned) {
        Config cfg = config;
        if (!cfg.enabled) {
            return false;
        }

        boolean boss = isBoss(mob);
        // Bosses never roll elite. For other mobs the elite roll happens before the level, so
        // elite_level_bonus can be added to it.
        boolean elite = !boss && cfg.elite_chance > 0.0D && mob.m_217043_().m_188500_() < cfg.elite_chance;
        int mobLevel = determineLevel(level, mob, cfg, boss, elite);
        if (mobLevel < MIN_LEVEL) {
            return false;
        }

        CompoundTag data = mob.getPersistentData();
        // The level and elite flag are written before refreshScaling, which derives every
        // multiplier from them.
        data.m_128405_(TAG_LEVEL, mobLevel);
        data.m_128379_(TAG_ELITE, elite);
        refreshScaling(mob, healNewlyAssigned);
        return true;
    }

    /**
     * Logarithmic-free linear scaling: level 1 returns 1.0, higher levels scale linearly
     * and are clamped to {@code maximum}. Never goes below 1.0.
     */
    private static double scaled(double perLevel, double maximum, int level) {
        // Example: level 51 with 0.02 per level gives 1 + 0.02*50 = 2.0. Level 125 gives 3.48,
        // which is under the default cap of 4.
        double value = 1.0D + Math.max(0.0D, perLevel) * Math.max(0, level - 1);
        return Mth.m_14008_(value, 1.0D, Math.max(1.0D, maximum));
    }

    /**
     * Recalculates all multipliers for an already levelled mob and applies them.
     * Used both on spawn and by /horyzenmoblevel reload.
     */
    private static void refreshScaling(Mob mob, boolean heal) {
        Config cfg = config;
        CompoundTag data = mob.getPersistentData();
        int level = Mth.m_14045_(data.m_128451_(TAG_LEVEL), MIN_LEVEL, HARD_MAX_LEVEL);
        boolean boss = isBoss(mob);
        boolean elite = data.m_128471_(TAG_ELITE);

        // The boss and elite factors are applied after the per-stat cap, so a final multiplier can
        // exceed max_*_multiplier. Health 2.0 becomes 2.0*1.6 = 3.2 on an elite and 2.0*1.35 = 2.7
        // on a boss.
        double bossFactor = boss ? cfg.boss_multiplier : 1.0D;
        double health = scaled(cfg.health_per_level, cfg.max_health_multiplier, level) * bossFactor
                * (elite ? cfg.elite_health_multiplier : 1.0D);
        double damage = scaled(cfg.damage_per_level, cfg.max_damage_multiplier, level) * bossFactor
                * (elite ? cfg.elite_damage_multiplier : 1.0D);
        double loot = scaled(cfg.loot_per_level, cfg.max_loot_multiplier, level) * bossFactor
                * (elite ? cfg.elite_loot_multiplier : 1.0D);
        // XP and coins share elite_reward_multiplier.
        double xp = scaled(cfg.xp_per_level, cfg.max_xp_multiplier, level) * bossFactor
                * (elite ? cfg.elite_reward_multiplier : 1.0D);
        double coins = scaled(cfg.coins_per_level, cfg.max_coin_multiplier, level) * bossFactor
                * (elite ? cfg.elite_reward_multiplier : 1.0D);

        // Stored so the damage, XP and loot handlers and the public getters can read multipliers
        // without recomputing; storedMultiplier ignores values below 1.
        data.m_128347_(TAG_HEALTH_MULT, health);
        data.m_128347_(TAG_DAMAGE_MULT, damage);
        data.m_128347_(TAG_LOOT_MULT, loot);
        data.m_128347_(TAG_XP_MULT, xp);
        data.m_128347_(TAG_COIN_MULT, coins);

        // Health and attack damage become attribute modifiers. XP, loot and coins are only stored
        // here and are applied when their events fire.
        applyHealthModifier(mob, health, heal);
        applyMultiplyModifier(mob.m_21051_(Attributes.f_22281_), DAMAGE_MODIFIER_UUID,
                "horyzencore_mob_level_damage", damage);

        // Sync the level to tracking players.
        Horyzencore.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> mob), syncPacket(mob));
    }

    /**
     * Reverses assignLevel: it removes both modifiers, keeps the health fraction, deletes every
     * tag and tells tracking clients the mob is level 0.
     */
    private static void clearLevel(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        AttributeInstance healthAttr = mob.m_21051_(Attributes.f_22276_);
        if (healthAttr != null && healthAttr.m_22111_(HEALTH_MODIFIER_UUID) != null) {
            double ratio = Mth.m_14008_(mob.m_21223_() / Math.max(1.0D, mob.m_21233_()), 0.0D, 1.0D);
            healthAttr.m_22120_(HEALTH_MODIFIER_UUID);

            // Only living mobs are resized, and at least 1 health is left even if the fraction
            // rounds to nothing.
            if (mob.m_21223_() > 0.0F) {
                mob.m_21153_((float) Math.max(1.0D, mob.m_21233_() * ratio));
            }
        }

        AttributeInstance damageAttr = mob.m_21051_(Attributes.f_22281_);
        if (damageAttr != null) {
            damageAttr.m_22120_(DAMAGE_MODIFIER_UUID);
        }

        data.m_128473_(TAG_LEVEL);
        data.m_128473_(TAG_ELITE);
        data.m_128473_(TAG_HEALTH_MULT);
        data.m_128473_(TAG_DAMAGE_MULT);
        data.m_128473_(TAG_LOOT_MULT);
        data.m_128473_(TAG_XP_MULT);
        data.m_128473_(TAG_COIN_MULT);
        Horyzencore.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> mob),
                new MobLevelSyncS2CPacket(mob.m_19879_(), 0, (byte) 0));
    }

    /**
     * Replaces the health modifier with a MULTIPLY_TOTAL one of multiplier minus 1, so 2.0 becomes
     * +1.0 and doubles max health, then rescales current health. With heal the mob is topped up;
     * otherwise its fraction is kept, so 10/20 becomes 20/40.
     */
    private static void applyHealthModifier(Mob mob, double multiplier, boolean heal) {
        AttributeInstance attribute = mob.m_21051_(Attributes.f_22276_);
        if (attribute == null) {
            return;
        }

        double amount = multiplier - 1.0D;
        AttributeModifier current = attribute.m_22111_(HEALTH_MODIFIER_UUID);
        // The modifier is unchanged, so there is nothing to swap, but a newly assigned mob still
        // gets full health.
        if (sameModifier(current, amount)) {
            if (heal && mob.m_21223_() > 0.0F) {
                mob.m_21153_(mob.m_21233_());
            }

            return;
        }

        // The fraction must be read before the removal, because removing the modifier shrinks max
        // health.
        double ratio = Mth.m_14008_(mob.m_21223_() / Math.max(1.0D, mob.m_21233_()), 0.0D, 1.0D);
        attribute.m_22120_(HEALTH_MODIFIER_UUID);
        // A multiplier of 1 leaves no modifier at all rather than a zero one; sameModifier treats
        // that absent modifier as a match.
        if (amount > 0.0D) {
            attribute.m_22125_(new AttributeModifier(HEALTH_MODIFIER_UUID, "horyzencore_mob_level_health",
                    amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        if (mob.m_21223_() > 0.0F) {
            float newHealth = heal ? (float) mob.m_21233_() : (float) Math.max(1.0D, mob.m_21233_() * ratio);
            // Capped at the new maximum.
            mob.m_21153_(Math.min(newHealth, (float) mob.m_21233_()));
        }
    }

    /**
     * Performs the same swap as applyHealthModifier but leaves health alone. Mobs without the
     * attribute are skipped, and onLivingHurt scales their damage instead.
     */
    private static void applyMultiplyModifier(@Nullable AttributeInstance attribute, UUID uuid, String name,
                                              double multiplier) {
        if (attribute == null) {
            return;
        }

        double amount = multiplier - 1.0D;
        AttributeModifier current = attribute.m_22111_(uuid);
        if (sameModifier(current, amount)) {
            return;
        }

        attribute.m_22120_(uuid);
        if (amount > 0.0D) {
            attribute.m_22125_(new AttributeModifier(uuid, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * An absent modifier matches any amount of 0 or less. A present one must be MULTIPLY_TOTAL and
     * within 1e-9 of the amount, so floating-point noise from recomputation doesn't cause a
     * remove-and-add.
     */
    private static boolean sameModifier(@Nullable AttributeModifier modifier, double amount) {
        if (modifier == null) {
            return amount <= 0.0D;
        }

        return modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL
                && Math.abs(modifier.m_22218_() - amount) < 1.0E-9D;
    }

    /**
     * Falls back to 1.0 when the feature is off or the mob has no level. It also does so when the
     * stored value is non-finite, below 1 or missing (a missing double tag reads as 0).
     */
    private static double storedMultiplier(Entity entity, String key) {
        if (!config.enabled || !hasLevel(entity)) {
            return 1.0D;
        }

        double value = entity.getPersistentData().m_128459_(key);
        return Double.isFinite(value) && value >= 1.0D ? value : 1.0D;
    }

    public static double lootMultiplierFor(Entity entity) {
        return storedMultiplier(entity, TAG_LOOT_MULT);
    }

    public static double coinMultiplierFor(Entity entity) {
        return storedMultiplier(entity, TAG_COIN_MULT);
    }

    /**
     * The entity's max health without the level scaling modifier.
     */
    public static double baseMaxHealth(LivingEntity entity) {
        // Inverts the MULTIPLY_TOTAL modifier: 40 max health with +1.0 gives 40 / 2 = 20.
        // Non-mobs, and mobs without a positive modifier, return their current max.
        double max = entity.m_21233_();
        if (!(entity instanceof Mob)) {
            return max;
        }

        AttributeInstance attribute = entity.m_21051_(Attributes.f_22276_);
        AttributeModifier modifier = attribute != null ? attribute.m_22111_(HEALTH_MODIFIER_UUID) : null;
        if (modifier == null || modifier.m_22218_() <= 0.0D) {
            return max;
        }

        return max / (1.0D + modifier.m_22218_());
    }

    /**
     * Builds the client sync from the entity id, the clamped level and the boss/elite bit flags.
     */
    static MobLevelSyncS2CPacket syncPacket(Mob mob) {
        byte flags = 0;
        if (isBoss(mob)) {
            flags |= FLAG_BOSS;
        }

        if (mob.getPersistentData().m_128471_(TAG_ELITE)) {
            flags |= FLAG_ELITE;
        }

        return new MobLevelSyncS2CPacket(mob.m_19879_(), getLevel(mob), flags);
    }

    /**
     * Scales damage a levelled mob deals in the cases the attack damage modifier cannot cover.
     * Those are hits through a different direct entity, such as a projectile, and mobs with no
     * attack damage attribute. Runs at low priority, after default-priority listeners have
     * adjusted the amount.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_() || !config.enabled) {
            return;
        }

        Entity source = event.getSource().m_7639_();
        if (!(source instanceof Mob mob) || mob instanceof HoryzenNpcEntity || !hasLevel(mob)) {
            return;
        }

        Entity direct = event.getSource().m_7640_();
        boolean indirect = direct != null && direct != mob;
        // Direct hits are already scaled by the attack damage modifier; only indirect hits
        // or mobs without an attack damage attribute are scaled here.
        boolean hasAttackAttribute = mob.m_21051_(Attributes.f_22281_) != null;
        if (!indirect && hasAttackAttribute) {
            return;
        }

        double multiplier = storedMultiplier(mob, TAG_DAMAGE_MULT);
        if (multiplier <= 1.0D) {
            return;
        }

        float amount = event.getAmount();
        if (!Float.isFinite(amount) || amount <= 0.0F) {
            return;
        }

        // Example: 6 damage from a mob with multiplier 1.5 becomes 9. The product is capped at
        // Float.MAX_VALUE before narrowing.
        event.setAmount((float) Math.min(Float.MAX_VALUE, amount * multiplier));
    }

    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (!config.enabled) {
            return;
        }

        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_() || !hasLevel(entity)) {
            return;
        }

        double multiplier = storedMultiplier(entity, TAG_XP_MULT);
        if (multiplier <= 1.0D) {
            return;
        }

        int xp = event.getDroppedExperience();
        if (xp <= 0) {
            return;
        }

        // Stochastic rounding keeps fractional XP on average: 5 XP times 1.3 is 6.5, which gives 6
        // or 7 with equal odds. The long is capped at Integer.MAX_VALUE before the cast.
        long scaledXp = stochasticRound(entity.m_217043_(), xp * multiplier);
        event.setDroppedExperience((int) Math.min(Integer.MAX_VALUE, scaledXp));
    }

    /**
     * Runs at lowest priority, so drops added by other listeners are already in the collection.
     * Only bosses have their item entities multiplied here. Every levelled mob can still get bonus
     * rule drops, whose counts use the loot multiplier when scale_with_loot is set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().m_5776_() || !config.enabled) {
            return;
        }

        if (!(event.getEntity() instanceof Mob mob) || mob instanceof HoryzenNpcEntity || !hasLevel(mob)) {
            return;
        }

        // Only recently hit mobs not killed by a fake player get extra loot.
        if (!event.isRecentlyHit() || event.getSource().m_7639_() instanceof FakePlayer) {
            return;
        }

        Config cfg = config;
        double multiplier = lootMultiplierFor(mob);
        // The epsilon skips scaling when the multiplier is effectively 1.
        if (isBoss(mob) && multiplier > 1.000000001D) {
            scaleDropEntities(mob, event.getDrops(), multiplier);
        }

        addBonusDrops(mob, event.getDrops(), getLevel(mob), multiplier, cfg);
    }

    /**
     * Scales each existing drop by passing a one-stack list to scaleLootStacks. It iterates a copy
     * because new entities are gathered separately and the collection is edited only at the end.
     */
    private static void scaleDropEntities(Mob mob, Collection<ItemEntity> drops, double multiplier) {
        List<ItemEntity> extras = new ArrayList<>();
        for (ItemEntity drop : new ArrayList<>(drops)) {
            if (drop == null || drop.m_32055_().m_41619_()) {
                continue;
            }

            ObjectArrayList<ItemStack> single = new ObjectArrayList<>();
            single.add(drop.m_32055_());

            // scaleLootStacks resizes the given stack object itself and puts it first, so the
            // existing entity already holds the new count. Entries from index 1 are spill-over
            // copies that need new entities.
            ObjectArrayList<ItemStack> scaledStacks = scaleLootStacks(single, multiplier, mob.m_217043_());
            // An empty result means the stack scaled to zero. The entity is ended here, and the
            // removeIf below drops every entity that is no longer alive.
            if (scaledStacks.isEmpty()) {
                drop.m_146870_();
                continue;
            }

            for (int i = 1; i < scaledStacks.size(); i++) {
                ItemEntity extra = new ItemEntity(mob.m_9236_(), drop.m_20185_(), drop.m_20186_(),
                        drop.m_20189_(), scaledStacks.get(i));
                extra.m_32010_(10);
                extras.add(extra);
            }
        }

        drops.removeIf(e -> !e.m_6084_());
        drops.addAll(extras);
    }

    /**
     * Applies the loot multiplier to an entity's loot table result.
     *
     * <p>Supports both adding items (multiplier > 1) and removing them (multiplier < 1).
     * Each input stack is kept separate; if its scaled size exceeds the stack limit,
     * it spills into additional full stacks.</p>
     *
     * <p>Hard caps (256 drops, 16 extra stacks/drop, 256 extra stacks total) prevent
     * server lag from degenerate loot tables or extreme configured multipliers.</p>
     */
    static ObjectArrayList<ItemStack> scaleLootStacks(ObjectArrayList<ItemStack> loot, double multiplier, RandomSource random) {
        // Returns the input list unchanged when the multiplier is non-finite or within 1e-9 of 1,
        // or when the list is empty. Otherwise it builds a new list and leaves out null and empty
        // stacks.
        if (!Double.isFinite(multiplier) || Math.abs(multiplier - 1.0D) < 0.000000001D || loot.isEmpty()) {
            return loot;
        }

        Config cfg = config;
        ObjectArrayList<ItemStack> result = new ObjectArrayList<>(loot.size());
        int extraStacks = 0;
        int processed = 0;

        for (ItemStack stack : loot) {
            if (stack == null || stack.m_41619_()) {
                continue;
            }

            // Stacks past the 256th are passed through unscaled.
            if (++processed > MAX_DROPS_TO_SCALE) {
                result.add(stack);
                continue;
            }

            int originalCount = stack.m_41613_();
            int maxStack = Math.max(1, stack.m_41741_());
            long targetCount = stochasticRound(random, originalCount * multiplier);
            // The number of extra stacks this drop may add: the config value, capped at 16 and at
            // whatever remains of the 256 total.
            int extraLimit = Math.max(0, Math.min(MAX_EXTRA_DROP_STACKS_TOTAL - extraStacks,
                    Math.min(MAX_EXTRA_STACKS_PER_DROP, cfg.max_extra_stacks_per_drop)));

            // Growth is bounded by the stacks allowed and by max_items_per_original_drop, and
            // never falls below the original count. Example: 40 items, multiplier 4, max stack 64,
            // limit 8 gives target 160, capacity 64*9 = 576 and cap 512, so the result is 64 plus
            // extras of 64 and 32.
            if (multiplier > 1.0D) {
                long capacity = (long) maxStack * (1L + extraLimit);
                long configuredCap = Math.max(originalCount, cfg.max_items_per_original_drop);
                targetCount = Math.max(originalCount, Math.min(targetCount,
                        Math.min(capacity, configuredCap)));
            } else {
                // Shrinking never raises the count. One item at 0.5 becomes 0 or 1, and at 0 the
                // stack is left out of the result.
                targetCount = Math.min(targetCount, originalCount);
            }

            if (targetCount <= 0L) {
                continue;
            }

            // The input stack is resized in place, so anything holding it sees the new count.
            stack.m_41764_((int) Math.min(maxStack, targetCount));
            result.add(stack);

            long remaining = targetCount - stack.m_41613_();
            // The capacity bound above keeps these copies within extraLimit, and the total guard
            // stops at 256 extras across the whole call.
            while (remaining > 0L && extraStacks < MAX_EXTRA_DROP_STACKS_TOTAL) {
                int count = (int) Math.min(maxStack, remaining);
                result.add(stack.m_255036_(count));
                remaining -= count;
                extraStacks++;
            }
        }

        return result;
    }

    /**
     * Rounds down, then adds 1 with probability equal to the fraction, so 7.3 gives 8 three times
     * in ten on average. Non-finite and non-positive values give 0, and huge values saturate at
     * Integer.MAX_VALUE.
     */
    private static long stochasticRound(RandomSource random, double value) {
        if (!Double.isFinite(value) || value <= 0.0D) {
            return 0L;
        }
        if (value >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        long floor = (long) Math.floor(value);
        return floor + (random.m_188500_() < value - floor ? 1L : 0L);
    }

    /**
     * Evaluates the configured bonus rules in order, each with several independent rolls. Stops
     * after 128 rules, nulls included, or once 32 stacks have been added for this death.
     */
    private static void addBonusDrops(Mob mob, Collection<ItemEntity> drops, int level, double lootMultiplier,
                                      Config cfg) {
        if (cfg.bonus_drops == null || cfg.bonus_drops.isEmpty()) {
            return;
        }

        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        // An unregistered type gets an empty key, which only matches rules with no entity_ids
        // filter.
        String entityKey = entityId == null ? "" : entityId.toString();
        String mobType = mobTypeKey(mob.m_6336_());
        int rulesChecked = 0;
        int stacksAdded = 0;

        for (BonusDrop rule : cfg.bonus_drops) {
            if (++rulesChecked > MAX_BONUS_RULES || stacksAdded >= MAX_BONUS_STACKS) {
                break;
            }

            if (rule == null) {
                continue;
            }

            // A rule's unlock level is clamped to the level range; a mob below it gets nothing
            // from the rule.
            int unlockLevel = Mth.m_14045_(rule.min_level, MIN_LEVEL, HARD_MAX_LEVEL);
            if (level < unlockLevel || !rule.matches(mobType, entityKey)) {
                continue;
            }

            Item item = configuredItem(rule.item);
            if (item == null) {
                continue;
            }

            int rolls = Mth.m_14045_(rule.rolls, 1, MAX_BONUS_ROLLS_PER_RULE);
            double baseChance = Double.isFinite(rule.chance) ? rule.chance : 0.0D;
            double perLevel = Double.isFinite(rule.chance_per_level) ? rule.chance_per_level : 0.0D;
            // Chance grows with each level above the unlock level: the bone rule at level 60 gives
            // 0.12 + 50*0.001 = 0.17. The result is clamped to 0..1, and non-finite config values
            // count as 0.
            double chance = Mth.m_14008_(baseChance + Math.max(0, level - unlockLevel) * perLevel, 0.0D, 1.0D);
            int minimum = Mth.m_14045_(rule.min_count, 1, 64);
            // Counts are held to 1..64, and max never drops below min.
            int maximum = Mth.m_14045_(rule.max_count, minimum, 64);
            int maxStack = Math.max(1, new ItemStack(item).m_41741_());

            for (int roll = 0; roll < rolls && stacksAdded < MAX_BONUS_STACKS; roll++) {
                if (mob.m_217043_().m_188500_() >= chance) {
                    continue;
                }

                double countMultiplier = rule.scale_with_loot ? lootMultiplier : 1.0D;
                // Draws a base count between min and max and multiplies it by the loot multiplier
                // for scaling rules. The result is stochastically rounded, then capped by
                // max_bonus_items_per_rule for each roll.
                long total = stochasticRound(mob.m_217043_(), Mth.m_216271_(mob.m_217043_(), minimum, maximum) * countMultiplier);
                total = Math.min(total, Math.max(1, cfg.max_bonus_items_per_rule));
                // Large totals are split into full stacks placed at the mob's position.
                while (total > 0L && stacksAdded < MAX_BONUS_STACKS) {
                    int count = (int) Math.min(maxStack, total);
                    ItemEntity bonus = new ItemEntity(mob.m_9236_(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                            new ItemStack(item, count));
                    bonus.m_32010_(10);
                    drops.add(bonus);
                    total -= count;
                    stacksAdded++;
                }
            }
        }
    }

    @Nullable
    private static Item configuredItem(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }

        ResourceLocation rl = ResourceLocation.m_135820_(id.trim());
        if (rl == null) {
            return null;
        }

        Item item = ForgeRegistries.ITEMS.getValue(rl);
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /**
     * Maps the mob's type to the strings that bonus rules list in mob_types; every other type
     * becomes UNDEFINED.
     */
    private static String mobTypeKey(MobType type) {
        if (type == MobType.f_21641_) return "UNDEAD";
        if (type == MobType.f_21642_) return "ARTHROPOD";
        if (type == MobType.f_21643_) return "ILLAGER";
        if (type == MobType.f_21644_) return "WATER";
        return "UNDEFINED";
    }

    /**
     * Current death penalty (0 if the player never died recently).
     */
    public static double getDeathPenalty(Player player) {
        // Missing, non-finite or negative stored values read as no penalty.
        double value = PlayerData.getDouble(player, PLAYER_DEATH_PENALTY);
        return Double.isFinite(value) && value > 0.0D ? value : 0.0D;
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        Config cfg = config;
        if (!cfg.enabled || cfg.death_penalty_levels <= 0.0D) {
            return;
        }

        double total = Math.min(cfg.max_death_penalty_levels, getDeathPenalty(player) + cfg.death_penalty_levels);
        PlayerData.putDouble(player, PLAYER_DEATH_PENALTY, total);
    }

    /**
     * Decays by one sixtieth of the hourly rate per call, which is once per online minute. At 4
     * per hour, a full penalty of 10 is gone after 150 minutes; reaching 0 removes the key.
     */
    private static void decayDeathPenalty(ServerPlayer player, Config cfg) {
        double penalty = getDeathPenalty(player);
        if (penalty <= 0.0D || cfg.death_penalty_decay_per_hour <= 0.0D) {
            return;
        }

        double next = penalty - cfg.death_penalty_decay_per_hour / 60.0D;
        if (next <= 0.0D) {
            PlayerData.remove(player, PLAYER_DEATH_PENALTY);
        } else {
            PlayerData.putDouble(player, PLAYER_DEATH_PENALTY, next);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("horyzenmoblevel")
                .then(Commands.m_82127_("info")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            Config cfg = config;
                            double own = playerMobLevel(player, cfg);
                            double penalty = getDeathPenalty(player);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Mobs near you: about level ")
                                    .m_130940_(ChatFormatting.GRAY)
                                    .m_7220_(Component.m_237113_(String.valueOf(Math.round(own)))
                                            .m_130940_(colorForLevel((int) Math.round(own))))
                                    .m_7220_(Component.m_237113_(penalty > 0.0D
                                            ? String.format(Locale.ROOT, " (death penalty -%.1f)", penalty) : "")
                                            .m_130940_(ChatFormatting.DARK_RED)), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("reload")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> {
                            loadConfig();
                            int refreshed = 0;

                            for (ServerLevel level : ctx.getSource().m_81377_().m_129785_()) {
                                for (Entity entity : level.m_8583_()) {
                                    if (entity instanceof Mob mob && hasLevel(mob)) {
                                        // Existing levels and elite flags are kept. Only
                                        // multipliers, modifiers and client flags are recomputed,
                                        // and health fractions are preserved.
                                        refreshScaling(mob, false);
                                        refreshed++;
                                    }
                                }
                            }

                            int count = refreshed;
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "Mob level config reloaded, " + count + " loaded mobs rescaled."), true);
                            return 1;
                        })));
    }

    /**
     * Tier colors by level threshold, checked from the highest down; anything below 10 is white.
     */
    public static ChatFormatting colorForLevel(int level) {
        if (level >= 100) return ChatFormatting.DARK_RED;
        if (level >= 75) return ChatFormatting.RED;
        if (level >= 50) return ChatFormatting.GOLD;
        if (level >= 40) return ChatFormatting.LIGHT_PURPLE;
        if (level >= 30) return ChatFormatting.BLUE;
        if (level >= 20) return ChatFormatting.DARK_GREEN;
        if (level >= 10) return ChatFormatting.GREEN;
        return ChatFormatting.WHITE;
    }

    /**
     * Synchronized so overlapping reloads don't interleave. A missing file is created from the
     * defaults, and a read or parse failure is logged and falls back to defaults. Gson starts from
     * a Config built by its constructor, so keys absent from the file keep their defaults, while
     * explicit nulls are replaced by validate.
     */
    private static synchronized void loadConfig() {
        Config loaded = new Config();
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    GSON.toJson(loaded, writer);
                }
            } else {
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    Config parsed = GSON.fromJson(reader, Config.class);
                    if (parsed != null) {
                        loaded = parsed;
                    }
                }
            }
        } catch (Exception exception) {
            Horyzencore.LOGGER.error("Could not load {}; using defaults", CONFIG_PATH, exception);
        }

        loaded.validate();
        // The config is published before the derived sets and map below.
        config = loaded;
        bossIds = normalizedIds(loaded.boss_entity_ids);
        excludedEntityIds = normalizedIds(loaded.excluded_entity_ids);
        excludedDimensions = normalizedIds(loaded.excluded_dimensions);

        Map<String, Integer> bonus = new HashMap<>();
        if (loaded.dimension_level_bonus != null) {
            for (Map.Entry<String, Integer> e : loaded.dimension_level_bonus.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }

                // Dimension keys get the same normalization as normalizedIds, and bonuses are
                // clamped to plus or minus 125.
                ResourceLocation id = ResourceLocation.m_135820_(e.getKey().trim().toLowerCase(Locale.ROOT));
                if (id != null) {
                    bonus.put(id.toString(), Mth.m_14045_(e.getValue(), -HARD_MAX_LEVEL, HARD_MAX_LEVEL));
                }
            }
        }

        dimensionBonus = Map.copyOf(bonus);
        // bonus_drops is non-null here because validate replaced any null list.
        Horyzencore.LOGGER.info("Mob levels: source={}, mode={}, {} bosses, {} bonus drop rules",
                loaded.levelSource(), loaded.aggregationMode(), bossIds.size(), loaded.bonus_drops.size());
    }

    /**
     * Trims, lowercases and parses each id, dropping nulls and unparseable entries. This makes
     * config entries match the string form of registry and dimension keys, and the returned set is
     * immutable.
     */
    private static Set<String> normalizedIds(@Nullable List<String> values) {
        if (values == null) {
            return Set.of();
        }

        Set<String> result = new HashSet<>();
        for (String value : values) {
            if (value == null) {
                continue;
            }

            ResourceLocation id = ResourceLocation.m_135820_(value.trim().toLowerCase(Locale.ROOT));
            if (id != null) {
                result.add(id.toString());
            }
        }

        return Set.copyOf(result);
    }

    public enum LevelSource {
        CHARACTER_LEVEL,
        PLAY_TIME
    }

    public enum AggregationMode {
        NEAREST,
        HIGHEST,
        AVERAGE
    }

    /**
     * Gson writes and reads this class to and from the JSON file, using the field names as keys.
     * The documentation array is written into the file and ignored when read. validate must run
     * after parsing, because it clamps every numeric option and fills null lists.
     */
    public static final class Config {
        String[] documentation = {
                "Hostile mobs (or mobs targeting a player) get a fixed level when they first appear near a player.",
                "level_source: CHARACTER_LEVEL (Horyzen stat level * mob_levels_per_character_level)",
                "              or PLAY_TIME (1 level per minutes_per_level of play time, like AscendraCore).",
                "player_level_mode: NEAREST player, HIGHEST or AVERAGE of all players within nearby_player_radius.",
                "Final level = player level + dimension_level_bonus + distance bonus +/- level_variance (+ boss/elite bonus).",
                "Elites: rare stronger mobs with more health, damage, loot, XP and coins.",
                "Each death lowers the level of NEW mobs around you by death_penalty_levels (capped);",
                "the penalty wears off by death_penalty_decay_per_hour of online time.",
                "bonus_drops: mob_types / entity_ids are AND filters, leave a list empty as wildcard.",
                "Changes apply after a restart or with /horyzenmoblevel reload."
        };
        boolean enabled = true;
        String level_source = "CHARACTER_LEVEL";
        String player_level_mode = "NEAREST";
        double mob_levels_per_character_level = 0.17D;
        double minutes_per_level = 30.0D;
        double nearby_player_radius = 128.0D;
        int level_variance = 2;
        int max_level = 125;
        Map<String, Integer> dimension_level_bonus = new LinkedHashMap<>(Map.of(
                "minecraft:the_nether", 5,
                "minecraft:the_end", 10));
        double distance_levels_per_1000_blocks = 0.0D;
        List<String> excluded_dimensions = new ArrayList<>(List.of(
                "horyzencore:horyzen_lobby",
                "horyzencore:horyzen_void"));
        List<String> excluded_entity_ids = new ArrayList<>();
        double health_per_level = 0.02D;
        double damage_per_level = 0.008D;
        double loot_per_level = 0.0125D;
        double xp_per_level = 0.02D;
        double coins_per_level = 0.015D;
        double max_health_multiplier = 4.0D;
        double max_damage_multiplier = 2.5D;
        double max_loot_multiplier = 4.0D;
        double max_xp_multiplier = 4.0D;
        double max_coin_multiplier = 3.0D;
        double boss_multiplier = 1.35D;
        int boss_level_bonus = 5;
        List<String> boss_entity_ids = new ArrayList<>(List.of(
                "minecraft:ender_dragon",
                "minecraft:wither",
                "minecraft:warden",
                "irons_spellbooks:dead_king",
                "legendary_monsters:overgrown_colossus",
                "legendary_monsters:ancient_guardian",
                "legendary_monsters:cloud_golem",
                "fdbosses:malkuth",
                "nightfall_invade:arterius",
                "epicfight_leonidas:leonidas"));
        /**
         * Chance of the elite roll in assignLevel for each non-boss mob; 0.04 means about 4 in
         * 100.
         */
        double elite_chance = 0.04D;
        int elite_level_bonus = 3;
        double elite_health_multiplier = 1.6D;
        double elite_damage_multiplier = 1.25D;
        double elite_loot_multiplier = 2.0D;
        double elite_reward_multiplier = 2.5D;
        double death_penalty_levels = 2.0D;
        double max_death_penalty_levels = 10.0D;
        double death_penalty_decay_per_hour = 4.0D;
        int max_extra_stacks_per_drop = 8;
        int max_items_per_original_drop = 512;
        int max_bonus_items_per_rule = 128;
        List<BonusDrop> bonus_drops = defaultBonusDrops();

        /**
         * Case-insensitive; any other string, including null, means CHARACTER_LEVEL.
         */
        LevelSource levelSource() {
            return "PLAY_TIME".equalsIgnoreCase(level_source) ? LevelSource.PLAY_TIME : LevelSource.CHARACTER_LEVEL;
        }

        /**
         * Case-insensitive; any other string, including null, means NEAREST.
         */
        AggregationMode aggregationMode() {
            if ("HIGHEST".equalsIgnoreCase(player_level_mode)) {
                return AggregationMode.HIGHEST;
            }

            if ("AVERAGE".equalsIgnoreCase(player_level_mode)) {
                return AggregationMode.AVERAGE;
            }

            return AggregationMode.NEAREST;
        }

        /**
         * Example: a nearby_player_radius of 1000 becomes 512, and NaN becomes 128. Integer
         * options are clamped with no fallback.
         */
        void validate() {
            mob_levels_per_character_level = clamp(mob_levels_per_character_level, 0.0D, 10.0D, 0.17D);
            minutes_per_level = clamp(minutes_per_level, 0.25D, 10_080.0D, 30.0D);
            nearby_player_radius = clamp(nearby_player_radius, 8.0D, 512.0D, 128.0D);
            level_variance = Mth.m_14045_(level_variance, 0, 20);
            max_level = Mth.m_14045_(max_level, MIN_LEVEL, HARD_MAX_LEVEL);
            distance_levels_per_1000_blocks = clamp(distance_levels_per_1000_blocks, 0.0D, 100.0D, 0.0D);
            health_per_level = clamp(health_per_level, 0.0D, 1.0D, 0.02D);
            damage_per_level = clamp(damage_per_level, 0.0D, 1.0D, 0.008D);
            loot_per_level = clamp(loot_per_level, 0.0D, 1.0D, 0.0125D);
            xp_per_level = clamp(xp_per_level, 0.0D, 1.0D, 0.02D);
            coins_per_level = clamp(coins_per_level, 0.0D, 1.0D, 0.015D);
            max_health_multiplier = clamp(max_health_multiplier, 1.0D, 100.0D, 4.0D);
            max_damage_multiplier = clamp(max_damage_multiplier, 1.0D, 100.0D, 2.5D);
            max_loot_multiplier = clamp(max_loot_multiplier, 1.0D, 64.0D, 4.0D);
            max_xp_multiplier = clamp(max_xp_multiplier, 1.0D, 100.0D, 4.0D);
            max_coin_multiplier = clamp(max_coin_multiplier, 1.0D, 100.0D, 3.0D);
            boss_multiplier = clamp(boss_multiplier, 1.0D, 10.0D, 1.35D);
            boss_level_bonus = Mth.m_14045_(boss_level_bonus, 0, HARD_MAX_LEVEL);
            elite_chance = clamp(elite_chance, 0.0D, 1.0D, 0.04D);
            elite_level_bonus = Mth.m_14045_(elite_level_bonus, 0, HARD_MAX_LEVEL);
            elite_health_multiplier = clamp(elite_health_multiplier, 1.0D, 20.0D, 1.6D);
            elite_damage_multiplier = clamp(elite_damage_multiplier, 1.0D, 20.0D, 1.25D);
            elite_loot_multiplier = clamp(elite_loot_multiplier, 1.0D, 20.0D, 2.0D);
            elite_reward_multiplier = clamp(elite_reward_multiplier, 1.0D, 20.0D, 2.5D);
            death_penalty_levels = clamp(death_penalty_levels, 0.0D, 50.0D, 2.0D);
            max_death_penalty_levels = clamp(max_death_penalty_levels, 0.0D, HARD_MAX_LEVEL, 10.0D);
            death_penalty_decay_per_hour = clamp(death_penalty_decay_per_hour, 0.0D, 1000.0D, 4.0D);
            max_extra_stacks_per_drop = Mth.m_14045_(max_extra_stacks_per_drop, 0, MAX_EXTRA_STACKS_PER_DROP);
            max_items_per_original_drop = Mth.m_14045_(max_items_per_original_drop, 1, 4096);
            max_bonus_items_per_rule = Mth.m_14045_(max_bonus_items_per_rule, 1, 1024);
            if (dimension_level_bonus == null) {
                dimension_level_bonus = new LinkedHashMap<>();
            }

            if (excluded_dimensions == null) {
                excluded_dimensions = new ArrayList<>();
            }

            if (excluded_entity_ids == null) {
                excluded_entity_ids = new ArrayList<>();
            }

            if (boss_entity_ids == null) {
                boss_entity_ids = new ArrayList<>();
            }

            if (bonus_drops == null) {
                bonus_drops = new ArrayList<>();
            }
        }

        /**
         * Non-finite values take the fallback instead of a bound.
         */
        private static double clamp(double value, double min, double max, double fallback) {
            return Double.isFinite(value) ? Mth.m_14008_(value, min, max) : fallback;
        }

        /**
         * The mob-type and entity rules scale with loot. The three stone rules have no filters, so
         * they apply to every levelled mob at or above their level, and their counts don't scale.
         */
        private static List<BonusDrop> defaultBonusDrops() {
            List<BonusDrop> list = new ArrayList<>();
            list.add(BonusDrop.forMobType("UNDEAD", "minecraft:bone", 10, 0.12D, 0.001D, 1, 2));
            list.add(BonusDrop.forMobType("ARTHROPOD", "minecraft:string", 10, 0.12D, 0.001D, 1, 2));
            list.add(BonusDrop.forMobType("WATER", "minecraft:prismarine_shard", 20, 0.09D, 0.001D, 1, 2));
            list.add(BonusDrop.forMobType("ILLAGER", "minecraft:emerald", 20, 0.07D, 0.0008D, 1, 1));
            list.add(BonusDrop.forEntity("minecraft:creeper", "minecraft:gunpowder", 20, 0.10D, 0.001D, 1, 2));
            list.add(BonusDrop.forEntity("minecraft:blaze", "minecraft:blaze_powder", 20, 0.10D, 0.001D, 1, 2));
            list.add(BonusDrop.forEntity("minecraft:enderman", "minecraft:ender_pearl", 30, 0.07D, 0.0008D, 1, 1));
            list.add(BonusDrop.forEntity("minecraft:piglin", "minecraft:gold_nugget", 20, 0.10D, 0.001D, 1, 3));
            list.add(BonusDrop.forEntity("minecraft:piglin_brute", "minecraft:gold_nugget", 20, 0.13D, 0.001D, 2, 4));
            list.add(BonusDrop.stone("horyzencore:reforge_stone", 15, 0.010D, 0.0002D));
            list.add(BonusDrop.stone("horyzencore:greater_reforge_stone", 40, 0.004D, 0.0001D));
            list.add(BonusDrop.stone("horyzencore:masterwork_reforge_stone", 75, 0.0015D, 0.00005D));
            return list;
        }
    }

    /**
     * One bonus drop rule as it appears in the JSON. addBonusDrops reads these fields and clamps
     * them itself.
     */
    public static final class BonusDrop {
        String item = "minecraft:air";
        int min_level = 1;
        double chance = 0.0D;
        double chance_per_level = 0.0D;
        int min_count = 1;
        int max_count = 1;
        int rolls = 1;
        boolean scale_with_loot = true;
        List<String> mob_types = new ArrayList<>();
        List<String> entity_ids = new ArrayList<>();

        static BonusDrop forMobType(String mobType, String item, int level, double chance, double perLevel, int min, int max) {
            BonusDrop drop = base(item, level, chance, perLevel, min, max);
            drop.mob_types.add(mobType);
            return drop;
        }

        static BonusDrop forEntity(String entityId, String item, int level, double chance, double perLevel, int min, int max) {
            BonusDrop drop = base(item, level, chance, perLevel, min, max);
            drop.entity_ids.add(entityId);
            return drop;
        }

        static BonusDrop stone(String item, int level, double chance, double perLevel) {
            BonusDrop drop = base(item, level, chance, perLevel, 1, 1);
            drop.scale_with_loot = false;
            return drop;
        }

        private static BonusDrop base(String item, int level, double chance, double perLevel, int min, int max) {
            BonusDrop drop = new BonusDrop();
            drop.item = item;
            drop.min_level = level;
            drop.chance = chance;
            drop.chance_per_level = perLevel;
            drop.min_count = min;
            drop.max_count = max;
            return drop;
        }

        /**
         * Both filters must pass. Within a list any case-insensitive match passes, and an empty or
         * null list matches everything.
         */
        boolean matches(String mobType, String entityId) {
            return matchesAny(mob_types, mobType) && matchesAny(entity_ids, entityId);
        }

        private static boolean matchesAny(@Nullable List<String> filters, String actual) {
            if (filters == null || filters.isEmpty()) {
                return true;
            }

            for (String filter : filters) {
                if (filter != null && filter.equalsIgnoreCase(actual)) {
                    return true;
                }
            }

            return false;
        }
    }
}
