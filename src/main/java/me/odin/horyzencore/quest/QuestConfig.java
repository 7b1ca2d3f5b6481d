/*
 * Holds the quest settings and the daily and weekly template pools as one immutable snapshot, read
 * from horyzencore_quests.json in the Forge config directory. load writes the defaults file if it
 * is absent, parses the file, then swaps the volatile current reference, so readers through get
 * see either the old snapshot or the new one whole. parse falls back field by field to the values
 * of defaults, while any exception during reading replaces the whole snapshot with defaults.
 * Templates are kept both as ordered lists and in a map keyed by pool prefix and id, which find
 * uses.
 */
package me.odin.horyzencore.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.util.RewardBundle;

import net.minecraft.util.Mth;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * File-backed quest model. {@code config/horyzencore_quests.json} holds
 * two template pools, daily and weekly.
 */
public final class QuestConfig {
    /**
     * Resolved once from the config directory when the class loads.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_quests.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as the built-in defaults, so get returns a usable snapshot before load runs; volatile
     * makes a replaced snapshot visible to other threads.
     */
    private static volatile QuestConfig current = defaults();

    public final boolean enabled;
    public final int dailyCount;
    public final int weeklyCount;
    public final int dailyRerolls;
    /**
     * Zone for the daily midnight and Monday 00:00 resets described in the written documentation.
     */
    public final ZoneId zone;
    public final double claimRange;
    public final RewardBundle dailyBonus;
    public final RewardBundle weeklyBonus;
    public final List<Template> daily;
    public final List<Template> weekly;
    /**
     * Keys are "d:" or "w:" plus the template id, so the same id can exist in both pools.
     */
    private final Map<String, Template> byId = new LinkedHashMap<>();

    private QuestConfig(boolean enabled, int dailyCount, int weeklyCount, int dailyRerolls, ZoneId zone,
                       double claimRange, RewardBundle dailyBonus, RewardBundle weeklyBonus,
                       List<Template> daily, List<Template> weekly) {
        this.enabled = enabled;
        this.dailyCount = dailyCount;
        this.weeklyCount = weeklyCount;
        this.dailyRerolls = dailyRerolls;
        this.zone = zone;
        this.claimRange = claimRange;
        this.dailyBonus = dailyBonus;
        this.weeklyBonus = weeklyBonus;
        // Unmodifiable copies, so the pools can't be changed through these lists.
        this.daily = List.copyOf(daily);
        this.weekly = List.copyOf(weekly);
        // A duplicate id within one pool stays twice in the list, but the map keeps the later
        // template; e.g. two daily "explore" entries map "d:explore" to the second one.
        for (Template t : this.daily) byId.put("d:" + t.id(), t);
        for (Template t : this.weekly) byId.put("w:" + t.id(), t);
    }

    public static QuestConfig get() {
        return current;
    }

    /** Template lookup in the weekly pool if {@code weeklyPool}, else in the daily pool. */
    public Template find(boolean weeklyPool, String id) {
        // Returns null when the id is not in the chosen pool.
        return byId.get((weeklyPool ? "w:" : "d:") + id);
    }

    public static void load() {
        // Write defaults on first start.
        if (Files.notExists(PATH)) write(defaults());
        // If writing the defaults failed, opening the file throws here and the catch below falls
        // back to defaults.
        try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
            // A root that is not a JSON object throws here and also ends in the catch.
            current = parse(JsonParser.parseReader(reader).getAsJsonObject());
            Horyzencore.LOGGER.info("Loaded {} daily and {} weekly quest templates",
                    current.daily.size(), current.weekly.size());
        } catch (Exception e) {
            Horyzencore.LOGGER.error("Could not read {}, using defaults", PATH, e);
            // Any read or parse failure also discards a previously loaded snapshot, not only the
            // new file's contents.
            current = defaults();
        }
    }

    private static QuestConfig parse(JsonObject root) {
        QuestConfig d = defaults();
        // An unknown or malformed zone id only logs a warning and keeps the default zone.
        ZoneId zone = d.zone;
        try {
            if (root.has("reset_timezone")) zone = ZoneId.of(root.get("reset_timezone").getAsString());
        } catch (Exception e) {
            Horyzencore.LOGGER.warn("Invalid reset_timezone, using {}", zone);
        }
        List<Template> daily = root.has("daily") ? parseTemplates(root.get("daily")) : d.daily;
        List<Template> weekly = root.has("weekly") ? parseTemplates(root.get("weekly")) : d.weekly;
        // An empty pool, whether from a missing array, a non-array or only invalid entries, is
        // replaced by the default pool, so both pools always hold at least one template.
        if (daily.isEmpty()) daily = d.daily;
        if (weekly.isEmpty()) weekly = d.weekly;
        // A missing "enabled" counts as true. Each count and claim_range is passed with fixed
        // bounds: 1 and 6, 1 and 4, 0 and 10, and 2 and 32. An "enabled" or "claim_range" value of
        // the wrong type throws out of parse, so load falls back to defaults for the whole file.
        return new QuestConfig(
                !root.has("enabled") || root.get("enabled").getAsBoolean(),
                Mth.m_14045_(intOr(root, "daily_quest_count", d.dailyCount), 1, 6),
                Mth.m_14045_(intOr(root, "weekly_quest_count", d.weeklyCount), 1, 4),
                Mth.m_14045_(intOr(root, "daily_rerolls", d.dailyRerolls), 0, 10),
                zone,
                root.has("claim_range") ? Mth.m_14008_(root.get("claim_range").getAsDouble(), 2, 32) : d.claimRange,
                RewardBundle.fromJson(root.get("daily_completion_bonus"), d.dailyBonus),
                RewardBundle.fromJson(root.get("weekly_completion_bonus"), d.weeklyBonus),
                daily, weekly);
    }

    /**
     * Returns the default both when the key is absent and when the value can't be read as an int,
     * e.g. "daily_rerolls": "two".
     */
    private static int intOr(JsonObject o, String key, int def) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Returns an empty list for a missing or non-array element; parse then substitutes the default
     * pool.
     */
    private static List<Template> parseTemplates(JsonElement el) {
        List<Template> out = new ArrayList<>();
        if (el == null || !el.isJsonArray()) return out;
        for (JsonElement e : el.getAsJsonArray()) {
            // Non-object entries are skipped without a warning.
            if (!e.isJsonObject()) continue;
            JsonObject t = e.getAsJsonObject();
            try {
                // A missing id, type or target makes get return null and the call throw; the catch
                // turns that into a skipped entry with a warning.
                String id = t.get("id").getAsString().trim().toLowerCase(Locale.ROOT);
                // Type names match regardless of case, so "kill_mobs" becomes KILL_MOBS; an
                // unknown name throws and the entry is skipped.
                QuestType type = QuestType.valueOf(t.get("type").getAsString().trim().toUpperCase(Locale.ROOT));
                int target = Mth.m_14045_(t.get("target").getAsInt(), 1, 1_000_000);
                String title = t.has("title") ? t.get("title").getAsString() : id;
                String entity = t.has("entity") ? t.get("entity").getAsString().trim() : "";
                // A negative min_level becomes 0, which templatesToJson then leaves out.
                int minLevel = t.has("min_level") ? Math.max(0, t.get("min_level").getAsInt()) : 0;
                // Weight defaults to 10 when absent.
                int weight = t.has("weight") ? Mth.m_14045_(t.get("weight").getAsInt(), 0, 1000) : 10;
                RewardBundle reward = RewardBundle.fromJson(t.get("reward"), RewardBundle.EMPTY);
                // Keeps an entry only if it has a non-empty id, a positive weight and, for
                // KILL_ENTITY, a non-empty entity; e.g. "weight": 0 drops the template entirely.
                if (!id.isEmpty() && weight > 0 && (type != QuestType.KILL_ENTITY || !entity.isEmpty())) {
                    out.add(new Template(id, type, target, title, entity, minLevel, weight, reward));
                }
            } catch (RuntimeException ex) {
                Horyzencore.LOGGER.warn("Skipping invalid quest template {}", t);
            }
        }
        return out;
    }

    /**
     * Writes the given snapshot with a _documentation array first; failures are only logged, which
     * leaves no file for load to read.
     */
    private static void write(QuestConfig c) {
        JsonObject root = new JsonObject();
        JsonArray doc = new JsonArray();
        doc.add("Daily quests reset at midnight, weekly quests on Monday 00:00 (reset_timezone).");
        doc.add("Types: KILL_MOBS (hostile, optional min_level), KILL_ENTITY (entity: id or #tag), KILL_ELITES, KILL_BOSSES,");
        doc.add("       DISCOVER_BIOMES, REFORGE_ITEMS, OPEN_LOOTBOXES, EARN_COINS, COMPLETE_DAILIES (weekly only).");
        doc.add("{n} in a title is replaced with the target. weight = how often a template is picked.");
        doc.add("Rewards are claimed at the Questmaster in the lobby. /quests shows your board anywhere.");
        root.add("_documentation", doc);
        root.addProperty("enabled", c.enabled);
        root.addProperty("daily_quest_count", c.dailyCount);
        root.addProperty("weekly_quest_count", c.weeklyCount);
        root.addProperty("daily_rerolls", c.dailyRerolls);
        root.addProperty("reset_timezone", c.zone.getId());
        root.addProperty("claim_range", c.claimRange);
        root.add("daily_completion_bonus", c.dailyBonus.toJson());
        root.add("weekly_completion_bonus", c.weeklyBonus.toJson());
        root.add("daily", templatesToJson(c.daily));
        root.add("weekly", templatesToJson(c.weekly));
        try {
            // Creates the config directory if needed before the file is opened.
            Files.createDirectories(PATH.getParent());
            try (Writer w = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
        } catch (Exception e) {
            Horyzencore.LOGGER.error("Could not write {}", PATH, e);
        }
    }

    /**
     * entity and min_level are written only when set; parseTemplates reads their absence back as
     * "" and 0, so a written pool parses back to the same templates.
     */
    private static JsonArray templatesToJson(List<Template> list) {
        JsonArray arr = new JsonArray();
        for (Template t : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id());
            o.addProperty("type", t.type().name());
            o.addProperty("target", t.target());
            o.addProperty("title", t.title());
            if (!t.entity().isEmpty()) o.addProperty("entity", t.entity());
            if (t.minLevel() > 0) o.addProperty("min_level", t.minLevel());
            o.addProperty("weight", t.weight());
            o.add("reward", t.reward().toJson());
            arr.add(o);
        }
        return arr;
    }

    /**
     * Shorthand for templates with no entity and no minimum level.
     */
    private static Template t(String id, QuestType type, int target, String title, int weight, RewardBundle r) {
        return new Template(id, type, target, title, "", 0, weight, r);
    }

    /**
     * Built-in snapshot: 3 daily and 2 weekly quests, 1 daily reroll, Europe/Berlin resets and an
     * 8.0 claim range. Daily weights sum to 14+8+8+6+6+5+8+4+5+3 = 67.
     */
    private static QuestConfig defaults() {
        List<Template> daily = List.of(
                t("slay_monsters", QuestType.KILL_MOBS, 40, "Slay {n} monsters", 14, RewardBundle.coins(150)),
                new Template("slay_strong", QuestType.KILL_MOBS, 15, "Slay {n} monsters of level 10+", "", 10, 8,
                        RewardBundle.coins(220).withItem("horyzencore:reforge_stone", 1)),
                t("hunt_elites", QuestType.KILL_ELITES, 2, "Defeat {n} elite monsters", 8,
                        RewardBundle.coins(300).withItem("horyzencore:reforge_stone", 1)),
                new Template("hunt_zombies", QuestType.KILL_ENTITY, 20, "Hunt {n} zombies", "#horyzencore:quest_zombies", 0, 6,
                        RewardBundle.coins(160)),
                new Template("hunt_skeletons", QuestType.KILL_ENTITY, 15, "Shatter {n} skeletons", "#minecraft:skeletons", 0, 6,
                        RewardBundle.coins(170)),
                new Template("hunt_creepers", QuestType.KILL_ENTITY, 8, "Defuse {n} creepers", "minecraft:creeper", 0, 5,
                        RewardBundle.coins(180)),
                t("earn_coins", QuestType.EARN_COINS, 500, "Earn {n} coins from hunting and exploring", 8,
                        RewardBundle.coins(100).withItem("horyzencore:reforge_stone", 2)),
                t("explore", QuestType.DISCOVER_BIOMES, 1, "Discover a new biome", 4, RewardBundle.coins(200)),
                t("smith", QuestType.REFORGE_ITEMS, 2, "Smith {n} items at an anvil", 5, RewardBundle.coins(200)),
                t("gamble", QuestType.OPEN_LOOTBOXES, 1, "Open a lootbox at Dennis", 3, RewardBundle.coins(150)));
        // COMPLETE_DAILIES appears only in this pool, as the written documentation requires.
        // Weekly weights sum to 10+8+5+8+5+5+10 = 51.
        List<Template> weekly = List.of(
                t("weekly_slayer", QuestType.KILL_MOBS, 400, "Slay {n} monsters", 10,
                        RewardBundle.coins(1500).withItem("horyzencore:greater_reforge_stone", 1)),
                t("weekly_elites", QuestType.KILL_ELITES, 15, "Defeat {n} elite monsters", 8,
                        RewardBundle.coins(2000).withItem("horyzencore:greater_reforge_stone", 1)),
                t("weekly_bosses", QuestType.KILL_BOSSES, 3, "Defeat {n} bosses", 5,
                        RewardBundle.coins(4000).withItem("horyzencore:masterwork_reforge_stone", 1)),
                t("weekly_wealth", QuestType.EARN_COINS, 5000, "Earn {n} coins", 8, RewardBundle.coins(2500)),
                t("weekly_explorer", QuestType.DISCOVER_BIOMES, 6, "Discover {n} new biomes", 5,
                        RewardBundle.coins(2500).withItem("horyzencore:greater_reforge_stone", 1)),
                t("weekly_smith", QuestType.REFORGE_ITEMS, 10, "Smith {n} items at an anvil", 5,
                        RewardBundle.coins(1500).withItem("horyzencore:masterwork_reforge_stone", 1)),
                t("weekly_dedication", QuestType.COMPLETE_DAILIES, 12, "Complete {n} daily quests", 10,
                        RewardBundle.coins(2000).withItem("horyzencore:respec_tome", 1)));
        return new QuestConfig(true, 3, 2, 1, ZoneId.of("Europe/Berlin"), 8.0,
                RewardBundle.coins(250).withItem("horyzencore:reforge_stone", 1),
                RewardBundle.coins(3000).withItem("horyzencore:respec_tome", 1),
                daily, weekly);
    }

    /** One weightable quest template. {@code entity} is an id or "#tag". */
    public record Template(String id, QuestType type, int target, String title, String entity,
                           int minLevel, int weight, RewardBundle reward) {
        /**
         * Substitutes the target for every "{n}"; e.g. "Slay {n} monsters" with target 40 gives
         * "Slay 40 monsters".
         */
        public String displayTitle() {
            return title.replace("{n}", Integer.toString(target));
        }
    }
}
