/*
 * Turns eight per-player stat numbers into live attribute values and pays coins for kills, storing
 * the numbers in a Forge capability that persists to NBT and is copied when a player is cloned.
 * Kills are credited to every player who hit the victim within the share window, using rewards
 * from a JSON config scaled by mob and skill multipliers. Spending coins arrives as a client
 * request that the server checks, charges, applies and syncs back. Attribute values come from a
 * power curve over the stat range, re-anchored at the chosen class's start values when one is set.
 * A client HUD draws the coin total and short-lived gain popups.
 */
package me.odin.horyzencore.stats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.moblevel.MobLevelSystem;
import me.odin.horyzencore.origin.HoryzenStatsSystemClient;
import me.odin.horyzencore.origin.OriginClassSystem;
import me.odin.horyzencore.quest.QuestSystem;
import me.odin.horyzencore.skilltree.SkillTreeSystem;
import me.odin.horyzencore.skilltree.SpecialType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HoryzenCore stats-system — origin-aware.
 *
 * If a player has chosen a character class via OriginClassSystem, the
 * attribute values derived from their stats are anchored at the class's
 * start values instead of the generic curve.
 *
 * End point scaling formula (example for HP):
 *   hpEnd   = HP_MAX + (classStartHp - HP_MIN)
 *
 * The curve shape (x^1.5) is unchanged — only the endpoints shift.
 */
public class HoryzenStatsSystem {

    /**
     * Only static members and nested types are used, so the outer class is never instantiated.
     */
    private HoryzenStatsSystem() {}

    // -------------------------------------------------------------------------
    // Limits & base constants
    // -------------------------------------------------------------------------

    public static final int MIN_STAT  = 1;
    /**
     * Every stat starts here, and the level formula measures each stat's offset from this value.
     */
    public static final int BASE_STAT = 8;
    /**
     * Upper bound enforced by clampStat and by the purchase handler's per-stat room check.
     */
    public static final int MAX_STAT  = 99;

    /**
     * Coin balance for a fresh capability and for NBT that lacks the coins key.
     */
    public static final int START_COINS         = 0;
    /**
     * Per-kill fallback used when the config file lacks default_coins or fails to load.
     */
    public static final int DEFAULT_KILL_COINS  = 10;

    /**
     * Generic HP curve endpoints. With a chosen class the upper end shifts by the class start
     * value's offset from this minimum.
     */
    public static final double HP_MIN    = 20.0;
    public static final double HP_MAX    = 60.0;
    public static final double ATK_MIN   = 1.0;
    public static final double ATK_MAX   = 10.0;
    public static final double ARMOR_MIN = 0.0;
    public static final double ARMOR_MAX = 20.0;
    /**
     * Movement-speed endpoints are small fractions, which is why fmtSpeed prints three decimals
     * for them.
     */
    public static final double MOVE_SPEED_MIN = 0.100;
    public static final double MOVE_SPEED_MAX = 0.150;

    // -------------------------------------------------------------------------
    // Initialisation
    // -------------------------------------------------------------------------

    public static void initCommon(FMLCommonSetupEvent event) {
        // Reads (or first creates) the coin JSON once at common setup, before any kill can ask for
        // a reward.
        COIN_REWARD_CONFIG.load();
    }

    /**
     * Registers the server-side event listener on the Forge bus, and runs the client initialiser
     * only when the client distribution is loaded.
     */
    public static void initForge() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.register(new ForgeEvents());
        // The runnable is built lazily inside DistExecutor so the client-only class is never
        // touched on a dedicated server.
        net.minecraftforge.fml.DistExecutor.safeRunWhenOn(
            net.minecraftforge.api.distmarker.Dist.CLIENT,
            () -> (net.minecraftforge.fml.DistExecutor.SafeRunnable & java.io.Serializable)
                       HoryzenStatsSystemClient::initClient);
    }

    /**
     * Both packets take sequential ids from the shared channel, so registration order must match
     * on client and server.
     */
    public static void registerPackets() {
        Horyzencore.CHANNEL.registerMessage(
            Horyzencore.nextPacketId(), BuyLevelsC2SPacket.class,
            BuyLevelsC2SPacket::encode, BuyLevelsC2SPacket::decode, BuyLevelsC2SPacket::handle
        );
        // The sync packet is limited to server-to-client play direction; the purchase packet has
        // no direction restriction.
        Horyzencore.CHANNEL.registerMessage(
            Horyzencore.nextPacketId(), SyncStatsS2CPacket.class,
            SyncStatsS2CPacket::encode, SyncStatsS2CPacket::decode, SyncStatsS2CPacket::handle,
            java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT)
        );
    }

    /**
     * Clamps into 1..99, e.g. 0 becomes 1 and 120 becomes 99.
     */
    public static int clampStat(int v) { return Math.max(MIN_STAT, Math.min(MAX_STAT, v)); }

    /**
     * Falls back to a fresh default object when the capability is absent, so reads still work but
     * writes to that fallback are not kept anywhere.
     */
    public static PlayerStats getStats(Player player) {
        return player.getCapability(PLAYER_STATS).orElseGet(PlayerStats::new);
    }

    // =========================================================================
    // PlayerStats capability
    // =========================================================================

    public static final Capability<PlayerStats> PLAYER_STATS = CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Per-player stat holder: coins, eight stats, a derived level, class choice and per-entity
     * kill counts. Every stat setter clamps and then recomputes the level, so level never needs
     * setting directly.
     */
    public static class PlayerStats {
        private int coins = START_COINS;
        private int kraft        = BASE_STAT;
        private int staerke      = BASE_STAT;
        private int ruestung     = BASE_STAT;
        private int intelligenz  = BASE_STAT;
        private int dexterity    = BASE_STAT;
        private int agility      = BASE_STAT;
        private int mind         = BASE_STAT;
        private int constitution = BASE_STAT;
        /**
         * Derived value; recalcLevel overwrites it whenever a stat changes or NBT is loaded.
         */
        private int level        = 1;

        // ── Origin integration ────────────────────────────────────────────────
        /** Whether the player has chosen a character class. */
        private boolean  classChosen  = false;
        /** Class id as it can be resolved via OriginClassSystem.CLASS_CONFIG. */
        private String   chosenClass  = "";

        /**
         * Keys are entity registry ids as strings; a count decides first-kill versus repeat-kill
         * coin rewards.
         */
        private final Map<String, Integer> killedEntities = new HashMap<>();

        public int     getCoins()         { return coins; }
        public int     getKraft()         { return kraft; }
        public int     getStaerke()       { return staerke; }
        public int     getRuestung()      { return ruestung; }
        public int     getIntelligenz()   { return intelligenz; }
        public int     getDexterity()     { return dexterity; }
        public int     getAgility()       { return agility; }
        public int     getMind()          { return mind; }
        public int     getConstitution()  { return constitution; }
        public int     getLevel()         { return level; }

        public boolean isClassChosen()    { return classChosen; }
        public String  getChosenClass()   { return chosenClass; }

        public void setClassChosen(boolean v)  { classChosen  = v; }
        /**
         * Null is stored as an empty string, which getChosenClass then treats the same as no
         * class.
         */
        public void setChosenClass(String v)   { chosenClass  = v == null ? "" : v; }

        /**
         * Coins never go below zero; removing more than the balance leaves 0.
         */
        public void setCoins(int v)            { coins = Math.max(0, v); }
        public void addCoins(int v)            { coins = Math.max(0, coins + v); }
        public void removeCoins(int v)         { coins = Math.max(0, coins - v); }

        /**
         * Clamping happens before the level recalculation, so an over-range request still yields a
         * consistent level.
         */
        public void setKraft(int v)            { kraft = clampStat(v); recalcLevel(); }
        public void setStaerke(int v)          { staerke = clampStat(v); recalcLevel(); }
        public void setRuestung(int v)         { ruestung = clampStat(v); recalcLevel(); }
        public void setIntelligenz(int v)      { intelligenz = clampStat(v); recalcLevel(); }
        public void setAgility(int v)          { agility = clampStat(v); recalcLevel(); }
        public void setDexterity(int v)        { dexterity = clampStat(v); recalcLevel(); }
        public void setMind(int v)             { mind = clampStat(v); recalcLevel(); }
        public void setConstitution(int v)     { constitution = clampStat(v); recalcLevel(); }

        /**
         * Entities never killed report 0, which getCoinReward treats as a first kill.
         */
        public int  getKillCount(String id)    { return killedEntities.getOrDefault(id, 0); }
        public void addKill(String id)         { killedEntities.put(id, getKillCount(id) + 1); }

        /**
         * Level is 1 plus the summed offsets of all eight stats from BASE_STAT. With kraft 12,
         * staerke 10 and the rest at 8 the level is 1 + 4 + 2 = 7.
         */
        public void recalcLevel() {
            level = 1
                + (kraft - BASE_STAT)       + (staerke - BASE_STAT)
                + (ruestung - BASE_STAT)    + (intelligenz - BASE_STAT)
                + (dexterity - BASE_STAT)   + (agility - BASE_STAT)
                + (mind - BASE_STAT)        + (constitution - BASE_STAT);
            // Stats can fall below BASE_STAT down to 1, which would push the sum negative (all
            // eight at 1 gives 1 - 56 = -55); the floor keeps level at least 1.
            if (level < 1) level = 1;
        }

        /**
         * Used on player clone; the kill map is cleared and refilled rather than shared, so the
         * two objects stay independent.
         */
        public void copyFrom(PlayerStats o) {
            coins = o.coins;
            kraft = o.kraft; staerke = o.staerke; ruestung = o.ruestung;
            intelligenz = o.intelligenz; dexterity = o.dexterity;
            agility = o.agility; mind = o.mind; constitution = o.constitution;
            level = o.level;
            classChosen = o.classChosen; chosenClass = o.chosenClass;
            killedEntities.clear(); killedEntities.putAll(o.killedEntities);
        }

        /**
         * Every field is written under its own key, with kill counts nested in a child compound
         * keyed by entity id.
         */
        public CompoundTag saveNBT() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("coins",        coins);
            t.m_128405_("kraft",        kraft);
            t.m_128405_("staerke",      staerke);
            t.m_128405_("ruestung",     ruestung);
            t.m_128405_("intelligenz",  intelligenz);
            t.m_128405_("dexterity",    dexterity);
            t.m_128405_("agility",      agility);
            t.m_128405_("mind",         mind);
            t.m_128405_("constitution", constitution);
            // Level is saved for completeness but loadNBT recomputes it from the stats instead of
            // reading it back.
            t.m_128405_("level",        level);
            t.m_128379_("classChosen",  classChosen);
            t.m_128359_("chosenClass",   chosenClass);

            CompoundTag killTag = new CompoundTag();
            for (var e : killedEntities.entrySet()) killTag.m_128405_(e.getKey(), e.getValue());
            t.m_128365_("killed_entities", killTag);
            return t;
        }

        public void loadNBT(CompoundTag t) {
            // Each key is checked for presence first, so missing fields fall back to defaults and
            // present values are clamped to their valid range.
            coins        = t.m_128441_("coins")        ? Math.max(0, t.m_128451_("coins"))        : START_COINS;
            kraft        = t.m_128441_("kraft")        ? clampStat(t.m_128451_("kraft"))          : BASE_STAT;
            staerke      = t.m_128441_("staerke")      ? clampStat(t.m_128451_("staerke"))        : BASE_STAT;
            ruestung     = t.m_128441_("ruestung")     ? clampStat(t.m_128451_("ruestung"))       : BASE_STAT;
            intelligenz  = t.m_128441_("intelligenz")  ? clampStat(t.m_128451_("intelligenz"))    : BASE_STAT;
            dexterity    = t.m_128441_("dexterity")    ? clampStat(t.m_128451_("dexterity"))      : BASE_STAT;
            agility      = t.m_128441_("agility")      ? clampStat(t.m_128451_("agility"))        : BASE_STAT;
            mind         = t.m_128441_("mind")         ? clampStat(t.m_128451_("mind"))           : BASE_STAT;
            constitution = t.m_128441_("constitution") ? clampStat(t.m_128451_("constitution"))   : BASE_STAT;
            // A missing classChosen key reads as false.
            classChosen  = t.m_128471_("classChosen");
            chosenClass  = t.m_128441_("chosenClass") ? t.m_128461_("chosenClass") : "";

            // Recomputed after all stats are loaded so it always matches them, whatever level was
            // stored.
            recalcLevel();
            killedEntities.clear();
            if (t.m_128441_("killed_entities")) {
                CompoundTag killTag = t.m_128469_("killed_entities");
                for (String key : killTag.m_128431_())
                    killedEntities.put(key, Math.max(0, killTag.m_128451_(key)));
            }
        }
    }

    /**
     * Attaches one PlayerStats per player and hands NBT save and load through to it.
     */
    public static class PlayerStatsProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        public static final ResourceLocation ID =
            new ResourceLocation("horyzencore", "player_stats");
        private final PlayerStats stats = new PlayerStats();
        /**
         * The lazy optional always resolves to the same stats instance, so every capability lookup
         * sees the same object.
         */
        private final LazyOptional<PlayerStats> opt = LazyOptional.of(() -> stats);

        @NotNull @Override
        public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
            // Only this mod's capability is answered; any other capability gets an empty optional.
            return cap == PLAYER_STATS ? opt.cast() : LazyOptional.empty();
        }
        @Override public CompoundTag serializeNBT()              { return stats.saveNBT(); }
        @Override public void deserializeNBT(CompoundTag nbt)    { stats.loadNBT(nbt); }
    }

    // =========================================================================
    // Coin-Reward-Config
    // =========================================================================

    public static final CoinRewardConfig COIN_REWARD_CONFIG = new CoinRewardConfig();

    /**
     * Loads per-entity first-kill and repeat-kill coin amounts from a JSON file in the config
     * directory, writing a default file when none exists.
     */
    public static class CoinRewardConfig {
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        private static final Path CONFIG_PATH =
            FMLPaths.CONFIGDIR.get().resolve("horyzencore_coins.json");

        private int defaultCoins = DEFAULT_KILL_COINS;
        /**
         * Insertion order keeps the entries in file order.
         */
        private final Map<String, CoinReward> rewards = new LinkedHashMap<>();

        /**
         * Synchronized so a reload cannot interleave with another reload on the same instance.
         */
        public synchronized void load() {
            // Default content is written to disk before reading, so a first start parses the same
            // file it just created.
            if (!Files.exists(CONFIG_PATH)) writeDefaults();
            try (Reader r = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(r, JsonObject.class);
                // An empty file parses to null; throwing sends it to the catch and keeps the
                // previously loaded values.
                if (root == null) throw new IllegalStateException("empty JSON");
                // Negative values are raised to 0.
                defaultCoins = root.has("default_coins") ? Math.max(0, root.get("default_coins").getAsInt()) : DEFAULT_KILL_COINS;
                // Rewards are cleared only after the root parsed, so a bad entry later in the loop
                // leaves the earlier entries loaded and the rest absent.
                rewards.clear();
                if (root.has("entity_rewards")) {
                    JsonObject entityRewards = root.getAsJsonObject("entity_rewards");
                    for (Map.Entry<String, JsonElement> entry : entityRewards.entrySet()) {
                        JsonObject o = entry.getValue().getAsJsonObject();
                        // A missing first_kill falls back to default_coins, and a missing
                        // repeat_kill copies first_kill, so an entry with only first_kill 30 pays
                        // 30 every time.
                        int first  = o.has("first_kill")  ? Math.max(0, o.get("first_kill").getAsInt())  : defaultCoins;
                        int repeat = o.has("repeat_kill") ? Math.max(0, o.get("repeat_kill").getAsInt()) : first;
                        rewards.put(entry.getKey(), new CoinReward(first, repeat));
                    }
                }
            } catch (Exception e) {
                // Any parse or IO failure is only logged; whatever values were already set stay in
                // use.
                System.err.println("[HoryzenStatsSystem] Failed to load coin config: " + e.getMessage());
            }
        }

        public int getDefaultCoins() { return defaultCoins; }

        @Nullable
        public CoinReward getReward(String entityId) { return rewards.get(entityId); }

        /**
         * Builds the default JSON with default_coins and a handful of entity entries, then writes
         * it pretty-printed.
         */
        private void writeDefaults() {
            JsonObject root = new JsonObject();
            root.addProperty("default_coins", DEFAULT_KILL_COINS);
            JsonObject entities = new JsonObject();
            addReward(entities, "minecraft:zombie",       20,   8);
            addReward(entities, "minecraft:skeleton",     22,   9);
            addReward(entities, "minecraft:creeper",      28,  12);
            addReward(entities, "minecraft:enderman",     45,  18);
            addReward(entities, "minecraft:ender_dragon", 5000, 1000);
            root.add("entity_rewards", entities);
            try {
                // Creates the config directory first so writing the file cannot fail on a missing
                // parent.
                Files.createDirectories(CONFIG_PATH.getParent());
                try (Writer w = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    GSON.toJson(root, w);
                }
            } catch (Exception e) {
                System.err.println("[HoryzenStatsSystem] Could not write default coin config: " + e.getMessage());
            }
        }

        private static void addReward(JsonObject parent, String id, int first, int repeat) {
            JsonObject o = new JsonObject();
            o.addProperty("first_kill", first);
            o.addProperty("repeat_kill", repeat);
            parent.add(id, o);
        }
    }

    /**
     * Coin amounts for the first kill of an entity type and for each kill after it.
     */
    private record CoinReward(int firstKill, int repeatKill) {}

    // =========================================================================
    // Curve math
    // =========================================================================

    private static final ResourceLocation SPELL_POWER_ID = new ResourceLocation("irons_spellbooks", "spell_power");
    /**
     * Registry ids of optional attributes; when an attribute isn't registered its default falls
     * back and applyStats skips writing it.
     */
    private static final ResourceLocation MAX_MANA_ID    = new ResourceLocation("irons_spellbooks", "max_mana");
    public  static final double SPELL_POWER_MAX  = 5.0;
    public  static final double MANA_MAX          = 400.0;
    private static final ResourceLocation STAMINA_ID = new ResourceLocation("epicfight", "staminar");
    public  static  final double ATK_SPEED_MAX   = 5.0;
    public  static final double STAMINA_MAX       = 150.0;

    /**
     * Exponent of the curve: growth is slow at low stats and fast near the top.
     */
    private static final double CURVE_EXP = 1.5;

    /**
     * Clamps t to 0..1 and raises it to 1.5, e.g. t 0.5 gives about 0.354.
     */
    private static double curveT(double t) {
        return Math.pow(Math.max(0.0, Math.min(1.0, t)), CURVE_EXP);
    }

    /**
     * Maps 1..99 linearly to t in 0..1, then curves it. For HP, stat 8 gives t 7/98, about 0.071,
     * curved to about 0.019, so HP is about 20 + 40 * 0.019 = 20.76; stat 50 gives about 34.14 and
     * stat 99 gives 60.
     */
    private static double curvedValue(int stat, double min, double max) {
        double t = (clampStat(stat) - MIN_STAT) / (double)(MAX_STAT - MIN_STAT); // 0..1
        return min + (max - min) * curveT(t);
    }

    /**
     * Computes a stat value that respects the player's class base.
     *
     * The class provides a base stat which maps to the class's starting
     * attribute value. Below that stat the value rises from min to the class
     * start value; above it the value rises towards the generic max shifted
     * by the class start value's offset from min.
     */
    private static double statFromClassBase(int currentStat, int classBaseStat, double classBaseValue,
                                            double min, double max) {
        // Both stats are clamped so the denominators below stay within 0..98.
        int stat = clampStat(currentStat);
        int base = clampStat(classBaseStat);

        // Class end point: the generic max shifted by the class start value's offset from min
        double classEnd = max + (classBaseValue - min);

        // Example with class base stat 10 and class start HP 26: classEnd is 60 + 6 = 66. Stat 10
        // gives 26, stat 99 gives 66, and stat 54 gives t 44/89, about 0.494, curved to about
        // 0.348, so about 39.9.
        if (stat >= base) {
            // Above class base: interpolate from classBaseValue → classEnd at 99
            int denom = MAX_STAT - base;
            // With base 99 the denominator is zero and t is forced to 1, so stat 99 returns
            // classEnd rather than the class start value.
            double t = denom == 0 ? 1.0 : (stat - base) / (double) denom;
            return classBaseValue + (classEnd - classBaseValue) * curveT(t);
        } else {
            // Below class base: interpolate from min → classBaseValue
            int denom = base - MIN_STAT;
            // Example with base 10: stat 5 gives t 4/9, curved to about 0.296, so HP is 20 + 6 *
            // 0.296, about 21.78. A base of 1 never reaches this branch, since every clamped stat
            // is at least 1.
            double t = denom == 0 ? 0.0 : (stat - MIN_STAT) / (double) denom;
            return min + (classBaseValue - min) * curveT(t);
        }
    }

    // =========================================================================
    // Attribute helpers
    // =========================================================================

    public static double getCurrentValue(Player player, String key) {
        // Stat keys use the same names as the PlayerStats fields; an unknown key yields 0.0.
        PlayerStats s = getStats(player);
        return switch (key) {
            case "kraft"        -> getHpValue(player, s.getKraft());
            case "staerke"      -> getAttackValue(player, s.getStaerke());
            case "ruestung"     -> getArmorValue(player, s.getRuestung());
            case "intelligenz"  -> getSpellPowerValue(player, s.getIntelligenz());
            case "dexterity"    -> getSpeedValue(player, s.getDexterity());
            case "agility"      -> getAttackSpeedValue(player, s.getAgility());
            case "mind"         -> getManaValue(player, s.getMind());
            case "constitution" -> getStaminaValue(player, s.getConstitution());
            default             -> 0.0;
        };
    }

    /**
     * Shows the value after adding preview points, capped at MAX_STAT, without changing any stored
     * stat.
     */
    public static double getPreviewValue(Player player, String key, int preview) {
        PlayerStats s = getStats(player);
        return switch (key) {
            case "kraft"        -> getHpValue(player, Math.min(MAX_STAT, s.getKraft() + preview));
            case "staerke"      -> getAttackValue(player, Math.min(MAX_STAT, s.getStaerke() + preview));
            case "ruestung"     -> getArmorValue(player, Math.min(MAX_STAT, s.getRuestung() + preview));
            case "intelligenz"  -> getSpellPowerValue(player, Math.min(MAX_STAT, s.getIntelligenz() + preview));
            case "dexterity"    -> getSpeedValue(player, Math.min(MAX_STAT, s.getDexterity() + preview));
            case "agility"      -> getAttackSpeedValue(player, Math.min(MAX_STAT, s.getAgility() + preview));
            case "mind"         -> getManaValue(player, Math.min(MAX_STAT, s.getMind() + preview));
            case "constitution" -> getStaminaValue(player, Math.min(MAX_STAT, s.getConstitution() + preview));
            default             -> 0.0;
        };
    }

    /**
     * Always uses a dot as decimal separator, regardless of the system locale.
     */
    public static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    public static String fmtSpeed(double v) {
        // Trims one trailing zero from the three-decimal text, e.g. 0.100 becomes 0.10 and 0.130
        // becomes 0.13, while 0.125 is kept as is.
        String s = String.format(Locale.US, "%.3f", v);
        if (s.endsWith("00")) return s.substring(0, s.length() - 1);
        else if (s.endsWith("0") && !s.endsWith(".10") && !s.endsWith(".20")) return s.substring(0, s.length() - 1);
        return s;
    }

    // -------------------------------------------------------------------------
    // Per-stat value computation — class-origin-aware
    // -------------------------------------------------------------------------

    /**
     * Returns the CharacterClassData for a player if a class is chosen, else null.
     * Uses OriginClassSystem's config so we never hard-code data here.
     */
    @Nullable
    private static OriginClassSystem.CharacterClassData getChosenClass(Player player) {
        // No class applies unless the flag is set and the id is non-blank; otherwise the generic
        // curve is used.
        PlayerStats s = getStats(player);
        if (!s.isClassChosen() || s.getChosenClass().isBlank()) return null;
        return OriginClassSystem.CLASS_CONFIG.findById(s.getChosenClass());
    }

    static net.minecraft.world.entity.ai.attributes.Attribute getAttribute(ResourceLocation id) {
        return ForgeRegistries.ATTRIBUTES.getValue(id);
    }

    /**
     * Used for mod attributes whose registered default marks the curve minimum; when the attribute
     * is not registered the given fallback is used instead.
     */
    private static double getAttributeDefault(ResourceLocation id, double fallback) {
        net.minecraft.world.entity.ai.attributes.Attribute attr = getAttribute(id);
        return attr != null ? attr.m_22082_() : fallback;
    }

    /** HP — class vitality influences. */
    private static double getHpValue(Player player, int stat) {
        // Each per-stat getter follows this pattern: read the class's matching base stat
        // (BASE_STAT if the class gives none), then anchor the curve at the class start value, or
        // use the generic curve when no class resolves.
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            // Class vitality marks the stat at which the class start HP applies
            int classBaseStat = clampStat(cls.getStat("vitality", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startHp, HP_MIN, HP_MAX);
        }
        return curvedValue(stat, HP_MIN, HP_MAX);
    }

    /** ATK — class strength influences. */
    private static double getAttackValue(Player player, int stat) {
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            int classBaseStat = clampStat(cls.getStat("strength", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startAttack, ATK_MIN, ATK_MAX);
        }
        return curvedValue(stat, ATK_MIN, ATK_MAX);
    }

    /** ARMOR — class endurance influences. */
    private static double getArmorValue(Player player, int stat) {
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            int classBaseStat = clampStat(cls.getStat("endurance", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startArmor, ARMOR_MIN, ARMOR_MAX);
        }
        return curvedValue(stat, ARMOR_MIN, ARMOR_MAX);
    }

    /** SPEED — class dexterity influences. */
    private static double getSpeedValue(Player player, int stat) {
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            int classBaseStat = clampStat(cls.getStat("dexterity", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startSpeed, MOVE_SPEED_MIN, MOVE_SPEED_MAX);
        }
        return curvedValue(stat, MOVE_SPEED_MIN, MOVE_SPEED_MAX);
    }

    /** ATK SPEED — class agility influences. */
    private static double getAttackSpeedValue(Player player, int stat) {
        // The curve minimum is the default value of the same attribute that applyStats later
        // writes the attack-speed result to.
        double min = net.minecraft.world.entity.ai.attributes.Attributes.f_22283_.m_22082_();
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            int classBaseStat = clampStat(cls.getStat("agility", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startAttackSpeed, min, ATK_SPEED_MAX);
        }
        return curvedValue(stat, min, ATK_SPEED_MAX);
    }

    /** STAMINA — class constitution influences. */
    private static double getStaminaValue(Player player, int stat) {
        // Minimum falls back to 15 when the stamina attribute is not registered.
        double min = getAttributeDefault(STAMINA_ID, 15.0);
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            int classBaseStat = clampStat(cls.getStat("constitution", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startStamina, min, STAMINA_MAX);
        }
        return curvedValue(stat, min, STAMINA_MAX);
    }

    /** SPELL POWER — class intelligence influences. */
    private static double getSpellPowerValue(Player player, int stat) {
        double min = getAttributeDefault(SPELL_POWER_ID, 1.0);
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            int classBaseStat = clampStat(cls.getStat("intelligence", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startSpellPower, min, SPELL_POWER_MAX);
        }
        return curvedValue(stat, min, SPELL_POWER_MAX);
    }

    /** MANA — class mind influences. */
    private static double getManaValue(Player player, int stat) {
        double min = getAttributeDefault(MAX_MANA_ID, 100.0);
        OriginClassSystem.CharacterClassData cls = getChosenClass(player);
        if (cls != null) {
            int classBaseStat = clampStat(cls.getStat("mind", BASE_STAT));
            return statFromClassBase(stat, classBaseStat, cls.startMana, min, MANA_MAX);
        }
        return curvedValue(stat, min, MANA_MAX);
    }

    // =========================================================================
    // applyStats
    // =========================================================================

    public static void applyStats(Player player) {
        // Does nothing when the capability is absent, unlike getStats which would return a
        // throwaway default.
        player.getCapability(PLAYER_STATS).ifPresent(cap -> {
            PlayerStats s = cap;

            // All eight values are computed before any attribute is written.
            double hp         = getHpValue(player, s.getKraft());
            double atk        = getAttackValue(player, s.getStaerke());
            double arm        = getArmorValue(player, s.getRuestung());
            double speed      = getSpeedValue(player, s.getDexterity());
            double atkSpeed   = getAttackSpeedValue(player, s.getAgility());
            double spellPower = getSpellPowerValue(player, s.getIntelligenz());
            double maxMana    = getManaValue(player, s.getMind());
            double stamina    = getStaminaValue(player, s.getConstitution());

            var hpA  = player.m_21051_(Attributes.f_22276_);
            var atkA = player.m_21051_(Attributes.f_22281_);
            var armA = player.m_21051_(Attributes.f_22284_);
            var spA  = player.m_21051_(Attributes.f_22279_);

            var spellAttr  = getAttribute(SPELL_POWER_ID);
            var manaAttr   = getAttribute(MAX_MANA_ID);
            var stamAttr   = getAttribute(STAMINA_ID);

            // Optional-mod attributes are only looked up on the player when registered; each write
            // below is skipped on null.
            var spellA  = spellAttr != null ? player.m_21051_(spellAttr) : null;
            var manaA   = manaAttr  != null ? player.m_21051_(manaAttr)  : null;
            var atkSpdA = player.m_21051_(Attributes.f_22283_);
            var stamA   = stamAttr  != null ? player.m_21051_(stamAttr)  : null;

            // Each computed value is written to its matching attribute, so repeated calls replace
            // rather than stack.
            if (hpA   != null) hpA.m_22100_(hp);
            if (atkA  != null) atkA.m_22100_(atk);
            if (armA  != null) armA.m_22100_(arm);
            if (spA   != null) spA.m_22100_(speed);
            if (spellA  != null) spellA.m_22100_(spellPower);
            if (manaA   != null) manaA.m_22100_(maxMana);
            if (atkSpdA != null) atkSpdA.m_22100_(atkSpeed);
            if (stamA   != null) stamA.m_22100_(stamina);

            // After the attributes change, a current health above the new maximum is pulled down
            // to it, e.g. when HP is lowered.
            if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
        });
    }

    // =========================================================================
    // Cost calculation
    // =========================================================================

    public static int getCostForNextCharacterLevel(int currentLevel) {
        // Cost of the next level from four growing terms. Level 1 costs ceil(79.5) = 80; level 30
        // costs 297 + 70 = 367; level 60 costs 522 + 1120 + 31.25, rounded up to 1674; level 90
        // adds the end term and costs about 5827.
        int lvl  = Math.max(1, currentLevel);
        double early = 72.0 + lvl * 7.5;
        double mid   = Math.max(0, lvl - 20);
        double late  = Math.max(0, lvl - 55);
        double end   = Math.max(0, lvl - 82);
        double cost  = early + (mid * mid * 0.70) + (late * late * 1.25) + (end * end * 1.85);
        return (int) Math.ceil(cost);
    }

    /**
     * Sums single-level costs from the current level upward, e.g. buying 2 at level 1 costs 80 +
     * 87 = 167. Zero levels cost 0.
     */
    public static int getPreviewCostByLevel(int currentLevel, int levelsBought) {
        int total = 0;
        for (int i = 0; i < levelsBought; i++)
            total += getCostForNextCharacterLevel(currentLevel + i);
        return total;
    }

    // =========================================================================
    // Coin reward
    // =========================================================================

    public static int getCoinReward(String entityId, int previousKills) {
        // Entities missing from the config pay the default amount for first and repeat kills
        // alike.
        CoinReward reward = COIN_REWARD_CONFIG.getReward(entityId);
        if (reward == null) {
            int def = COIN_REWARD_CONFIG.getDefaultCoins();
            reward = new CoinReward(def, def);
        }
        // A previous count of 0 or less pays the first-kill amount, e.g. the default zombie entry
        // gives 20 then 8 for each later kill.
        return previousKills <= 0 ? reward.firstKill() : reward.repeatKill();
    }

    // =========================================================================
    // Forge events
    // =========================================================================

    private static final long DAMAGE_SHARE_WINDOW_TICKS = 600L;
    /**
     * Outer key is the victim's UUID, inner map holds each attacking player's UUID with the game
     * time of their latest hit.
     */
    private static final Map<UUID, Map<UUID, Long>> DAMAGE_CONTRIBUTORS = new ConcurrentHashMap<>();

    private static void markDamageContributor(LivingEntity victim, ServerPlayer player) {
        // Self-damage and null inputs are ignored.
        if (victim == null || player == null || victim == player) return;
        long gameTime = victim.m_9236_().m_46467_();
        // A later hit by the same player overwrites the earlier time, so the window counts from
        // the last hit.
        DAMAGE_CONTRIBUTORS
            .computeIfAbsent(victim.m_20148_(), k -> new ConcurrentHashMap<>())
            .put(player.m_20148_(), gameTime);
    }

    /**
     * Collects contributors whose last hit is within 600 ticks of now, dropping stale entries as
     * it goes.
     */
    private static List<ServerPlayer> getEligibleDamageContributors(LivingEntity victim) {
        if (victim == null) return Collections.emptyList();
        if (!(victim.m_9236_() instanceof ServerLevel serverLevel)) return Collections.emptyList();
        Map<UUID, Long> contributors = DAMAGE_CONTRIBUTORS.get(victim.m_20148_());
        if (contributors == null || contributors.isEmpty()) return Collections.emptyList();
        long now = serverLevel.m_46467_();
        List<ServerPlayer> players = new ArrayList<>();
        Iterator<Map.Entry<UUID, Long>> it = contributors.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            long lastHit = entry.getValue();
            // Entries older than the window are removed here, so the map shrinks on every death
            // check.
            if (now - lastHit > DAMAGE_SHARE_WINDOW_TICKS) { it.remove(); continue; }
            // Contributors are resolved through the server's player list; only players still
            // online and alive are rewarded.
            ServerPlayer sp = serverLevel.m_7654_().m_6846_().m_11259_(entry.getKey());
            if (sp != null && sp.m_6084_()) players.add(sp);
        }
        // Drops the victim's entry once no contributors remain.
        if (contributors.isEmpty()) DAMAGE_CONTRIBUTORS.remove(victim.m_20148_());
        return players;
    }

    private static void clearDamageContributors(LivingEntity victim) {
        if (victim != null) DAMAGE_CONTRIBUTORS.remove(victim.m_20148_());
    }

    /**
     * Server-side listeners for capability attachment, clone copying, attribute reapplication and
     * kill rewards.
     */
    public static class ForgeEvents {

        @SubscribeEvent
        public void attachCapabilities(AttachCapabilitiesEvent<Entity> e) {
            // Only players get the stats capability.
            if (!(e.getObject() instanceof Player)) return;
            e.addCapability(PlayerStatsProvider.ID, new PlayerStatsProvider());
        }

        @SubscribeEvent
        public void clonePlayer(PlayerEvent.Clone e) {
            // The old player's capabilities must be revived to be readable during the clone, and
            // invalidated again afterwards.
            e.getOriginal().reviveCaps();
            e.getOriginal().getCapability(PLAYER_STATS).ifPresent(old ->
                e.getEntity().getCapability(PLAYER_STATS).ifPresent(nw -> nw.copyFrom(old)));
            e.getOriginal().invalidateCaps();
        }

        @SubscribeEvent
        public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            // Attributes are written before syncing, so the client receives stats that already
            // match the applied values.
            HoryzenStatsSystem.applyStats(sp);
            HoryzenStatsSystem.syncToClient(sp);
        }

        @SubscribeEvent
        public void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            // The respawned player is a new entity, so attributes are written again from the
            // copied stats.
            HoryzenStatsSystem.applyStats(sp);
            HoryzenStatsSystem.syncToClient(sp);
        }

        @SubscribeEvent
        public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
            if (!(e.getEntity() instanceof ServerPlayer sp)) return;
            HoryzenStatsSystem.applyStats(sp);
            HoryzenStatsSystem.syncToClient(sp);
        }

        @SubscribeEvent
        public void onLivingHurt(LivingHurtEvent e) {
            // Damage is recorded only on the server level.
            if (e.getEntity().m_9236_().m_5776_()) return;
            LivingEntity victim = e.getEntity();
            // Uses the source's attacking entity, so damage from a player's projectile also counts
            // when the source names that player.
            Entity attacker = e.getSource().m_7639_();
            if (attacker instanceof ServerPlayer sp) markDamageContributor(victim, sp);
        }

        /**
         * Rewards every eligible contributor the full amount instead of splitting it, and clears
         * the victim's tracking on every exit path.
         */
        @SubscribeEvent
        public void onLivingDeath(LivingDeathEvent e) {
            LivingEntity victim = e.getEntity();
            if (victim.m_9236_().m_5776_()) return;

            ResourceLocation victimId = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
            // Entity types without a registry key pay nothing.
            if (victimId == null) { clearDamageContributors(victim); return; }
            String entityKey = victimId.toString();

            List<ServerPlayer> contributors = getEligibleDamageContributors(victim);
            // When nobody is in the window, the killing player alone is credited, unless the
            // victim is that player.
            if (contributors.isEmpty()) {
                DamageSource source = e.getSource();
                Entity killer = source.m_7639_();
                if (killer instanceof ServerPlayer sp && victim != sp)
                    contributors = List.of(sp);
            }
            if (contributors.isEmpty()) { clearDamageContributors(victim); return; }

            for (ServerPlayer sp : contributors) {
                sp.getCapability(PLAYER_STATS).ifPresent(cap -> {
                    // Previous kills are counted per player, so each contributor's first kill of a
                    // type earns the first-kill amount.
                    int previousKills = cap.getKillCount(entityKey);
                    // Scaled by the mob's level coin multiplier and the player's Bounty special.
                    int fullReward    = (int) Math.round(getCoinReward(entityKey, previousKills)
                        * MobLevelSystem.coinMultiplierFor(victim) * (1.0 + SkillTreeSystem.special(sp, SpecialType.COIN_BONUS)));
                    // Example: a first zombie kill paying 20, a mob multiplier of 1.5 and a coin
                    // bonus of 0.1 give round(20 * 1.5 * 1.1) = 33.
                    cap.addCoins(fullReward);
                    cap.addKill(entityKey);
                    syncToClient(sp);
                    QuestSystem.onCoinsEarned(sp, fullReward);
                });
                // Skill and quest kill hooks run for each contributor even when the capability is
                // absent.
                SkillTreeSystem.onKill(sp, victim);
                QuestSystem.onKill(sp, victim);
            }
            // Cleared after paying so the next entity reusing tracking starts empty.
            clearDamageContributors(victim);
        }
    }

    // =========================================================================
    // Sync
    // =========================================================================

    public static void syncToClient(ServerPlayer player) {
        // Sends the full state only to this player; nothing is sent if the capability is absent.
        player.getCapability(PLAYER_STATS).ifPresent(cap ->
            Horyzencore.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncStatsS2CPacket(
                    cap.getCoins(), cap.getKraft(), cap.getStaerke(), cap.getRuestung(),
                    cap.getIntelligenz(), cap.getDexterity(), cap.getAgility(),
                    cap.getMind(), cap.getConstitution(), cap.getLevel(),
                    cap.isClassChosen(), cap.getChosenClass()
                )
            )
        );
    }

    // =========================================================================
    // Packets
    // =========================================================================

    public static class BuyLevelsC2SPacket {
        /**
         * Number of levels requested per stat; all values are non-negative after construction.
         */
        private final int kraft, staerke, ruestung, intelligenz, dexterity, agility, mind, constitution;

        public BuyLevelsC2SPacket(int kraft, int staerke, int ruestung,
                                  int intelligenz, int dexterity, int agility,
                                  int mind, int constitution) {
            // Negative amounts become 0; decode goes through this constructor, so values read from
            // the network are clamped too.
            this.kraft        = Math.max(0, kraft);
            this.staerke      = Math.max(0, staerke);
            this.ruestung     = Math.max(0, ruestung);
            this.intelligenz  = Math.max(0, intelligenz);
            this.dexterity    = Math.max(0, dexterity);
            this.agility      = Math.max(0, agility);
            this.mind         = Math.max(0, mind);
            this.constitution = Math.max(0, constitution);
        }

        /**
         * Write order must match decode's read order.
         */
        public static void encode(BuyLevelsC2SPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.kraft);    buf.writeInt(msg.staerke);  buf.writeInt(msg.ruestung);
            buf.writeInt(msg.intelligenz); buf.writeInt(msg.dexterity); buf.writeInt(msg.agility);
            buf.writeInt(msg.mind);     buf.writeInt(msg.constitution);
        }

        public static BuyLevelsC2SPacket decode(FriendlyByteBuf buf) {
            return new BuyLevelsC2SPacket(
                buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt()
            );
        }

        /**
         * Runs the purchase on the main thread through enqueueWork and rejects the whole request
         * when any check fails.
         */
        public static void handle(BuyLevelsC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer pl = c.getSender();
                if (pl == null) return;
                pl.getCapability(PLAYER_STATS).ifPresent(cap -> {
                    // Each stat must have room, e.g. kraft 95 allows at most 4 more; one failing
                    // stat cancels the whole purchase.
                    if (msg.kraft        > MAX_STAT - cap.getKraft())        return;
                    if (msg.staerke      > MAX_STAT - cap.getStaerke())      return;
                    if (msg.ruestung     > MAX_STAT - cap.getRuestung())     return;
                    if (msg.intelligenz  > MAX_STAT - cap.getIntelligenz())  return;
                    if (msg.dexterity    > MAX_STAT - cap.getDexterity())    return;
                    if (msg.agility      > MAX_STAT - cap.getAgility())      return;
                    if (msg.mind         > MAX_STAT - cap.getMind())         return;
                    if (msg.constitution > MAX_STAT - cap.getConstitution()) return;

                    int totalLevelsBought = msg.kraft + msg.staerke + msg.ruestung
                        + msg.intelligenz + msg.dexterity + msg.agility
                        + msg.mind + msg.constitution;
                    // Cost is priced from the current level for the total number of levels, e.g. 2
                    // levels at level 1 cost 167.
                    int cost = getPreviewCostByLevel(cap.getLevel(), totalLevelsBought);
                    // Requests for zero levels cost 0 and are rejected here, as are requests the
                    // balance cannot cover.
                    if (cost <= 0 || cap.getCoins() < cost) return;

                    // Coins are removed first; each setter then clamps its stat and recomputes the
                    // level.
                    cap.removeCoins(cost);
                    cap.setKraft(cap.getKraft()               + msg.kraft);
                    cap.setStaerke(cap.getStaerke()           + msg.staerke);
                    cap.setRuestung(cap.getRuestung()         + msg.ruestung);
                    cap.setIntelligenz(cap.getIntelligenz()   + msg.intelligenz);
                    cap.setDexterity(cap.getDexterity()       + msg.dexterity);
                    cap.setAgility(cap.getAgility()           + msg.agility);
                    cap.setMind(cap.getMind()                 + msg.mind);
                    cap.setConstitution(cap.getConstitution() + msg.constitution);

                    // Attributes are written and the client updated only after a successful
                    // purchase.
                    HoryzenStatsSystem.applyStats(pl);
                    HoryzenStatsSystem.syncToClient(pl);
                });
            });
            c.setPacketHandled(true);
        }
    }

    /**
     * Carries the full stat snapshot from server to client for the HUD and screens.
     */
    public static class SyncStatsS2CPacket {
        public final int coins;
        public final int kraft;
        public final int staerke;
        public final int ruestung;
        public final int intelligenz;
        public final int dexterity;
        public final int agility;
        public final int mind;
        public final int constitution;
        /** Character level: 1 plus the sum of all stat offsets from the base. */
        private final int level;
        public final boolean classChosen;
        public final String  chosenClass;

        public SyncStatsS2CPacket(int coins, int kraft, int staerke, int ruestung,
                                   int intelligenz, int dexterity, int agility,
                                   int mind, int constitution, int level,
                                   boolean classChosen, String chosenClass) {
            this.coins        = coins;
            this.kraft        = kraft;
            this.staerke      = staerke;
            this.ruestung     = ruestung;
            this.intelligenz  = intelligenz;
            this.dexterity    = dexterity;
            this.agility      = agility;
            this.mind         = mind;
            this.constitution = constitution;
            this.level        = level;
            this.classChosen  = classChosen;
            // Null becomes an empty string so encoding always has a string to write.
            this.chosenClass  = chosenClass == null ? "" : chosenClass;
        }

        /**
         * Ten ints, then the flag, then the class id; decode reads in exactly this order.
         */
        public static void encode(SyncStatsS2CPacket msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.coins);        buf.writeInt(msg.kraft);
            buf.writeInt(msg.staerke);      buf.writeInt(msg.ruestung);
            buf.writeInt(msg.intelligenz);  buf.writeInt(msg.dexterity);
            buf.writeInt(msg.agility);      buf.writeInt(msg.mind);
            buf.writeInt(msg.constitution); buf.writeInt(msg.level);
            buf.writeBoolean(msg.classChosen);
            buf.m_130070_(msg.chosenClass);
        }

        public static SyncStatsS2CPacket decode(FriendlyByteBuf buf) {
            return new SyncStatsS2CPacket(
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readBoolean(), buf.m_130277_()
            );
        }

        /**
         * Client-side callback; while it stays null, received packets are marked handled with
         * nothing applied.
         */
        @Nullable
        public static java.util.function.BiConsumer<SyncStatsS2CPacket, NetworkEvent.Context> clientHandler = null;

        /**
         * The callback is called directly from here rather than queued through enqueueWork.
         */
        public static void handle(SyncStatsS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            if (clientHandler != null) clientHandler.accept(msg, c);
            c.setPacketHandled(true);
        }
    }

    // =========================================================================
    // Client Forge events
    // =========================================================================

    @OnlyIn(Dist.CLIENT)
    public static class ClientForgeEvents {

        /**
         * Newest popup at index 0; at most six are kept and each lives one second.
         */
        private static final List<CoinPopup> COIN_POPUPS = new ArrayList<>();
        private static class CoinPopup {
            final int  amount;
            final long startTime;
            CoinPopup(int amount, long startTime) { this.amount = amount; this.startTime = startTime; }
        }

        @SubscribeEvent
        public void renderHudCoins(RenderGuiEvent.Post event) {
            // Skips drawing until a local player exists.
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            PlayerStats stats = HoryzenStatsSystem.getStats(mc.f_91074_);
            GuiGraphics g = event.getGuiGraphics();
            int sw = mc.m_91268_().m_85445_();
            int sh = mc.m_91268_().m_85446_();

            // Group separators are added using US formatting, e.g. 12345 becomes 12,345.
            String coinText = String.format(Locale.US, "%,d", stats.getCoins());

            // The pose is pushed so the scale below only affects the coin text.
            g.m_280168_().m_85836_();

            float scale  = 0.78f;
            int   textW  = mc.f_91062_.m_92895_(coinText);
            // Box size is scaled to match the text scale, e.g. text 40 wide gives a box (40 + 10)
            // * 0.78 = 39 wide and 9 tall, anchored 8 px from the right edge and 6 px from the
            // bottom.
            int   boxW   = (int)((textW + 10) * scale);
            int   boxH   = (int)(12 * scale);
            int   x      = sw - boxW - 8;
            int   y      = sh - boxH - 6;

            // Two overlapping translucent rectangles form the background, the outer one slightly
            // larger.
            g.m_280509_(x - 3, y - 2, x + boxW + 3, y + boxH + 2, 0x70303030);
            g.m_280509_(x - 2, y - 1, x + boxW + 2, y + boxH + 1, 0x40202020);

            long  t      = System.currentTimeMillis();
            // Red swings between 160 and 200 with a period of about 1.76 seconds, green stays 25
            // lower and blue is fixed, giving a shimmering colour.
            int   shimmer = 180 + (int)(Math.sin(t / 280.0) * 20);
            int   greenBlue = Math.max(0, shimmer - 25);
            int   textColor = 0xFF000000 | (shimmer << 16) | (greenBlue << 8) | 0x6E;

            g.m_280168_().m_85841_(scale, scale, 1f);
            // Coordinates are divided by the scale because the pose is already scaled, which keeps
            // the text at the intended screen position.
            int tx = (int)((x + 5) / scale);
            int ty = (int)((y + 2) / scale);
            // Drawn twice: a translucent dark copy one pixel lower as shadow, then the coloured
            // text.
            g.m_280056_(mc.f_91062_, coinText, tx, ty + 1, 0x70000000, false);
            g.m_280056_(mc.f_91062_, coinText, tx, ty,     textColor,  false);
            g.m_280168_().m_85849_();

            // Popups are anchored at the box's top-right corner.
            renderCoinPopups(g, mc, x + boxW - 2, y - 2);
        }

        private static void renderCoinPopups(GuiGraphics g, Minecraft mc, int anchorX, int anchorY) {
            long now = System.currentTimeMillis();
            // Expired popups are dropped before drawing, so every remaining one has an age between
            // 0 and 1 second.
            COIN_POPUPS.removeIf(p -> now - p.startTime > 1000L);
            for (int i = 0; i < COIN_POPUPS.size(); i++) {
                CoinPopup   popup   = COIN_POPUPS.get(i);
                float age           = (now - popup.startTime) / 1000f;
                // Over its one-second life a popup rises 18 px, fades from full to zero alpha and
                // shrinks from scale 0.80 to 0.72.
                float rise          = age * 18f;
                float alphaMul      = 1f - age;
                int   alpha         = Mth.m_14045_((int)(255 * alphaMul), 0, 255);
                String txt          = "+" + popup.amount;
                // Each older popup sits 8 px higher than the one before it, so simultaneous gains
                // stack upward.
                int   y             = anchorY - (int) rise - (i * 8);
                int   color         = (alpha << 24) | 0x00F0C860;
                int   shadow        = ((int)(alpha * 0.40f)) << 24;

                g.m_280168_().m_85836_();
                float scale = 0.72f + (1f - age) * 0.08f;
                g.m_280168_().m_85841_(scale, scale, 1f);
                // Right-aligns the text at the anchor, dividing by the scale for the scaled pose.
                int drawX = (int)((anchorX - mc.f_91062_.m_92895_(txt)) / scale);
                int drawY = (int)(y / scale);
                g.m_280056_(mc.f_91062_, txt, drawX, drawY + 1, shadow, false);
                g.m_280056_(mc.f_91062_, txt, drawX, drawY,     color,  false);
                g.m_280168_().m_85849_();
            }
        }

        /**
         * Zero and negative amounts are ignored.
         */
        public static void addCoinPopup(int amount) {
            if (amount <= 0) return;
            COIN_POPUPS.add(0, new CoinPopup(amount, System.currentTimeMillis()));
            // When a seventh popup arrives, the oldest, at the end of the list, is dropped.
            if (COIN_POPUPS.size() > 6) COIN_POPUPS.remove(COIN_POPUPS.size() - 1);
        }
    }
}
