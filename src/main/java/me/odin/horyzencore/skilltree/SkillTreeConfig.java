/*
 * Loads the skill-tree settings from a JSON file in the Forge config directory, creates that file
 * from built-in defaults when it is absent, and rewrites it when its config_version is older than
 * CONFIG_VERSION. load reads the JSON and migrates it if needed, then parse turns it into an
 * immutable SkillTreeConfig. That config is kept in the shared volatile field current, which get
 * returns, loading it first if nothing has been loaded yet. parse walks the trees, parseTree walks
 * labels and nodes, and parseNode reads bonuses, specials and requirements. The lenient helpers
 * intOr, doubleOr, color and strings fall back to defaults on bad values, or let a single bad node
 * be skipped. An exception anywhere in reading or parsing replaces the whole config with the one
 * built from defaultJson.
 */
package me.odin.horyzencore.skilltree;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.odin.horyzencore.Horyzencore;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reads <code>horyzencore_skill_trees.json</code>: the XP curve and every skill tree. The file
 * holds one <code>default</code> tree (shared by all classes) and can hold an extra tree named
 * after a class id, which only that class gets.
 */
public final class SkillTreeConfig {

    /**
     * Fixed location inside the Forge config directory; load, migrate and write all use this one
     * path, and the migration backup is written beside it.
     */
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_skill_trees.json");
    /** Resource path of the default tree shipped in the mod jar. */
    private static final String BUNDLED_TREE = "/horyzencore/default_skill_tree.json";
    /**
     * Pretty printing keeps the written file readable by hand. With HTML escaping off, characters
     * such as '=' and the quote in the documentation strings are written literally instead of as
     * unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    public static final String DEFAULT_TREE = "default";

    /** Current layout version of the config file; older files are migrated on load. */
    public static final int CONFIG_VERSION = 2;

    /** Top-level settings copied over when the config file is updated to a new version. */
    private static final String[] SETTINGS = {
            "max_level", "starting_points", "points_per_level", "xp_curve_base", "xp_curve_exponent",
            "xp_per_kill", "xp_per_mob_level", "elite_multiplier", "boss_multiplier"
    };

    /** Positions are clamped to this many grid steps in each direction. */
    private static final int MAX_POS = 2000;
    /**
     * Upper bound on each id list read by strings, such as requires or start_classes; entries
     * after the 32nd are dropped.
     */
    private static final int MAX_LIST = 32;

    /**
     * Written only by load, and volatile so a config published by one thread is seen whole by
     * readers in other threads.
     */
    private static volatile SkillTreeConfig current;

    /**
     * Tuning values are read once in parse, each bounded there, and never change afterwards; a
     * reload builds a new instance.
     */
    public final int maxLevel;
    public final int startingPoints;
    public final int pointsPerLevel;
    public final double curveBase;
    public final double curveExponent;
    public final double xpPerKill;
    public final double xpPerMobLevel;
    public final double eliteMultiplier;
    public final double bossMultiplier;

    /**
     * Keyed by lowercase tree id. parse always adds a default entry, so treeFor's fallback lookup
     * finds a tree.
     */
    public final Map<String, SkillTree> trees;

    private SkillTreeConfig(int maxLevel, int startingPoints, int pointsPerLevel,
                            double curveBase, double curveExponent,
                            double xpPerKill, double xpPerMobLevel,
                            double eliteMultiplier, double bossMultiplier,
                            Map<String, SkillTree> trees) {
        this.maxLevel = maxLevel;
        this.startingPoints = startingPoints;
        this.pointsPerLevel = pointsPerLevel;
        this.curveBase = curveBase;
        this.curveExponent = curveExponent;
        this.xpPerKill = xpPerKill;
        this.xpPerMobLevel = xpPerMobLevel;
        this.eliteMultiplier = eliteMultiplier;
        this.bossMultiplier = bossMultiplier;
        // Stores an unmodifiable copy, so callers cannot change the trees after loading.
        this.trees = Map.copyOf(trees);
    }

    public static SkillTreeConfig get() {
        // Reads the volatile field once into a local so the null check and the return use the same
        // instance.
        SkillTreeConfig config = current;
        if (config == null) {
            load();
            config = current;
        }
        return config;
    }

    /** The tree of a class, falling back to the shared <code>default</code> tree. */
    public SkillTree treeFor(String classId) {
        // Class ids are lowercased because parse stores tree keys in lowercase; a null id or an
        // unknown class falls through to the default tree.
        SkillTree tree = classId == null ? null : trees.get(classId.toLowerCase(Locale.ROOT));
        return tree != null ? tree : trees.get(DEFAULT_TREE);
    }

    /** Total XP needed to go from <code>level</code> to the next one. 0 at the cap. */
    public long xpToNext(int level) {
        if (level >= maxLevel) {
            return 0L;
        }
        // With the defaults (base 50, exponent 1.35), level 1 needs 50 and level 10 needs round(50
        // * 10^1.35) = round(1119.4) = 1119. Level 0 is treated as level 1, and the result is
        // never below 1 unless the cap is reached.
        return Math.max(1L, Math.round(curveBase * Math.pow(Math.max(1, level), curveExponent)));
    }

    /** Skill points earned once a player has reached this level. */
    public int pointsForLevel(int level) {
        // Level 1 grants only the starting points. With the defaults (1 and 1), level 10 gives 1 +
        // 9 * 1 = 10; level 0 or below also gives the starting points.
        return startingPoints + Math.max(0, level - 1) * pointsPerLevel;
    }

    public static synchronized void load() {
        // A missing file is first written from defaults. If that write fails, the read below
        // throws and the catch falls back to defaults.
        if (Files.notExists(PATH)) {
            write(defaultJson());
        }
        try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A file without config_version counts as version 1 and is therefore migrated.
            int version = intOr(root, "config_version", 1);
            if (version < CONFIG_VERSION) {
                root = migrate(root, version);
            }
            // current is replaced only after parse succeeds, so a failed reload never leaves a
            // half-built config behind.
            current = parse(root);
            int nodes = 0;
            for (SkillTree tree : current.trees.values()) {
                nodes += tree.nodes.size();
            }
            Horyzencore.LOGGER.info("Loaded {} skill trees with {} nodes", current.trees.size(), nodes);
        } catch (Exception e) {
            Horyzencore.LOGGER.error("Could not read {}, using defaults", PATH, e);
            // Any exception while reading or parsing, including a root that is not a JSON object,
            // discards the file's contents for this session; the file itself is left unchanged.
            current = parse(defaultJson());
        }
    }

    /**
     * Updates an old config file to the current layout: the old file is kept as
     * <code>horyzencore_skill_trees.v&lt;version&gt;.bak.json</code>, simple top-level
     * numbers carry over, and the skill trees come from the new bundled version.
     */
    private static JsonObject migrate(JsonObject old, int version) {
        // The backup name includes the old version, so a later migration from another version does
        // not overwrite it.
        Path backup = PATH.resolveSibling("horyzencore_skill_trees.v" + version + ".bak.json");
        try {
            Files.copy(PATH, backup, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // A failed backup only logs; the migration still rewrites the config file.
            Horyzencore.LOGGER.warn("Could not back up {} before updating it", PATH, e);
        }
        JsonObject fresh = defaultJson();
        for (String key : SETTINGS) {
            if (old.has(key)) {
                // Settings are copied as raw JSON elements, unchecked here; parse applies
                // fallbacks and bounds to them later.
                fresh.add(key, old.get(key));
            }
        }
        // The written copy carries config_version CONFIG_VERSION, so the next load does not
        // migrate again. If the write fails, the migrated object is still used for this load.
        write(fresh);
        Horyzencore.LOGGER.info("Skill tree config updated to version {}. The old file was saved as {}",
                CONFIG_VERSION, backup.getFileName());
        return fresh;
    }

    private static SkillTreeConfig parse(JsonObject root) {
        Map<String, SkillTree> trees = new LinkedHashMap<>();
        // A missing trees entry, or one that is not an object, falls back to the bundled trees.
        JsonObject treesJson = root.has("trees") && root.get("trees").isJsonObject()
                ? root.getAsJsonObject("trees") : defaultJson().getAsJsonObject("trees");
        for (Map.Entry<String, JsonElement> entry : treesJson.entrySet()) {
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            // Tree keys are trimmed and lowercased, so "Mage " and "mage" end up under the same
            // key and the later entry replaces the earlier one.
            SkillTree tree = parseTree(entry.getKey().trim().toLowerCase(Locale.ROOT),
                    entry.getValue().getAsJsonObject());
            // Trees with no valid nodes are dropped entirely.
            if (!tree.nodes.isEmpty()) {
                trees.put(tree.id, tree);
            }
        }
        if (!trees.containsKey(DEFAULT_TREE)) {
            // Guarantees a default tree even when the file's default entry is missing or has no
            // valid nodes.
            trees.put(DEFAULT_TREE, parseTree(DEFAULT_TREE, bundledTree()));
        }
        return new SkillTreeConfig(
                Mth.m_14045_(intOr(root, "max_level", 50), 2, 500),
                Mth.m_14045_(intOr(root, "starting_points", 1), 0, 100),
                Mth.m_14045_(intOr(root, "points_per_level", 1), 1, 10),
                Mth.m_14008_(doubleOr(root, "xp_curve_base", 50.0), 1.0, 100000.0),
                Mth.m_14008_(doubleOr(root, "xp_curve_exponent", 1.35), 0.5, 4.0),
                Mth.m_14008_(doubleOr(root, "xp_per_kill", 5.0), 0.0, 10000.0),
                Mth.m_14008_(doubleOr(root, "xp_per_mob_level", 1.0), 0.0, 1000.0),
                Mth.m_14008_(doubleOr(root, "elite_multiplier", 3.0), 1.0, 100.0),
                Mth.m_14008_(doubleOr(root, "boss_multiplier", 15.0), 1.0, 1000.0),
                trees);
    }

    private static SkillTree parseTree(String id, JsonObject json) {
        // A title that cannot be read as a string throws out of parse, which makes load fall back
        // to defaults.
        String title = json.has("title") ? json.get("title").getAsString() : id;
        int unit = Mth.m_14045_(intOr(json, "unit", 4), 1, 64);

        List<SkillTree.Label> labels = new ArrayList<>();
        if (json.has("labels") && json.get("labels").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("labels")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject o = element.getAsJsonObject();
                // Labels without text are skipped; x, y and color are optional.
                if (!o.has("text")) {
                    continue;
                }
                labels.add(new SkillTree.Label(o.get("text").getAsString(),
                        Mth.m_14045_(intOr(o, "x", 0), -MAX_POS, MAX_POS),
                        Mth.m_14045_(intOr(o, "y", 0), -MAX_POS, MAX_POS),
                        color(o, 0xA0A8B4)));
            }
        }

        List<SkillNode> nodes = new ArrayList<>();
        if (json.has("nodes") && json.get("nodes").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("nodes")) {
                if (!element.isJsonObject()) {
                    continue;
                }
                // At most 512 nodes are kept per tree; the warning is logged once and the
                // remaining entries are not read.
                if (nodes.size() >= 512) {
                    Horyzencore.LOGGER.warn("Skill tree {} has more than {} nodes, the rest is ignored",
                            id, 512);
                    break;
                }
                try {
                    // Any runtime error while reading one node, such as a missing id or a bonus
                    // value that is not a number, skips just that node.
                    nodes.add(parseNode(element.getAsJsonObject()));
                } catch (RuntimeException e) {
                    Horyzencore.LOGGER.warn("Skipping invalid skill node in tree {}: {}", id, element);
                }
            }
        }
        return new SkillTree(id, title, unit, labels, nodes);
    }

    private static SkillNode parseNode(JsonObject o) {
        // A missing id makes o.get return null and throws, which parseTree catches to skip the
        // node.
        String id = o.get("id").getAsString().trim().toLowerCase(Locale.ROOT);

        List<SkillNode.Bonus> bonuses = new ArrayList<>();
        // Flat bonuses are read before percentage bonuses, and both fill the same list, so the
        // shared limit of 16 in readBonuses is filled by per_rank entries first.
        readBonuses(o, "per_rank", AttributeModifier.Operation.ADDITION, bonuses);
        readBonuses(o, "percent_per_rank", AttributeModifier.Operation.MULTIPLY_BASE, bonuses);

        List<SkillNode.Special> specials = new ArrayList<>();
        if (o.has("special_per_rank") && o.get("special_per_rank").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : o.getAsJsonObject("special_per_rank").entrySet()) {
                try {
                    // Special names are matched case-insensitively against SpecialType constants;
                    // an unknown name or a non-numeric value logs a warning and skips only that
                    // entry.
                    SpecialType type = SpecialType.valueOf(entry.getKey().trim().toUpperCase(Locale.ROOT));
                    specials.add(new SkillNode.Special(type, entry.getValue().getAsDouble()));
                } catch (RuntimeException e) {
                    Horyzencore.LOGGER.warn("Unknown special '{}' on skill node {}", entry.getKey(), id);
                }
            }
        }

        int maxRank = Mth.m_14045_(intOr(o, "max_rank", 1), 1, 10);
        int cost = Mth.m_14045_(intOr(o, "cost", 1), 1, 20);
        // Used when kind is absent or not recognised by NodeKind.parse. For example, cost 4 gives
        // KEYSTONE, cost 2 with max_rank 1 gives NOTABLE, and cost 2 with max_rank 3 gives MINOR.
        NodeKind fallbackKind = cost >= 4 ? NodeKind.KEYSTONE
                : (maxRank == 1 && cost >= 2 ? NodeKind.NOTABLE : NodeKind.MINOR);
        NodeKind kind = NodeKind.parse(o.has("kind") ? o.get("kind").getAsString() : null, fallbackKind);

        return new SkillNode(id,
                o.has("name") ? o.get("name").getAsString() : id,
                o.has("description") ? o.get("description").getAsString() : "",
                o.has("icon") ? o.get("icon").getAsString().trim() : "book",
                kind,
                Mth.m_14045_(intOr(o, "x", 0), -MAX_POS, MAX_POS),
                Mth.m_14045_(intOr(o, "y", 0), -MAX_POS, MAX_POS),
                color(o, kind == NodeKind.ORIGIN ? 0xE8C060 : 0xC8A050),
                maxRank, cost,
                Mth.m_14045_(intOr(o, "min_spent", 0), 0, 1000),
                strings(o, "requires"),
                strings(o, "requires_any"),
                Math.max(1, intOr(o, "requires_any_count", 1)),
                strings(o, "start_classes"),
                bonuses, specials);
    }

    private static void readBonuses(JsonObject o, String key,
                                    AttributeModifier.Operation operation,
                                    List<SkillNode.Bonus> out) {
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : o.getAsJsonObject(key).entrySet()) {
            // Keys must be attribute ids present in the Forge attribute registry; others are
            // skipped without a warning.
            ResourceLocation id = ResourceLocation.m_135820_(entry.getKey().trim());
            if (id == null || !ForgeRegistries.ATTRIBUTES.containsKey(id)) {
                continue; // unknown attributes are skipped
            }
            // A value that is not a number throws here and causes parseNode's caller to skip the
            // whole node.
            double amount = entry.getValue().getAsDouble();
            // NaN, infinite and zero amounts add nothing. Once 16 bonuses are in the list, further
            // entries are ignored.
            if (Double.isFinite(amount) && amount != 0.0 && out.size() < 16) {
                out.add(new SkillNode.Bonus(id, operation, amount));
            }
        }
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            // Missing or non-array keys yield an empty, modifiable list rather than null.
            return list;
        }
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (list.size() >= MAX_LIST) {
                break;
            }
            // Entries are trimmed and lowercased to match the normalised node and class ids. An
            // element that is not a string throws, and the node is skipped.
            list.add(e.getAsString().trim().toLowerCase(Locale.ROOT));
        }
        return list;
    }

    private static int color(JsonObject o, int fallback) {
        if (!o.has("color")) {
            return fallback;
        }
        try {
            JsonElement element = o.get("color");
            if (element.getAsJsonPrimitive().isNumber()) {
                // Numeric colours keep only the low 24 bits, so -1 becomes 0xFFFFFF.
                return element.getAsInt() & 0xFFFFFF;
            }
            String text = element.getAsString().trim();
            if (text.startsWith("#")) {
                text = text.substring(1);
            }
            // Strings are read as hex with an optional leading '#', so "#40C0FF" gives 0x40C0FF. A
            // "0x" prefix, or a value too large for an int such as "FFFFFFFF", fails parsing and
            // returns the fallback.
            return Integer.parseInt(text, 16) & 0xFFFFFF;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        try {
            // Null, non-numeric text, arrays and objects all make getAsInt throw, which returns
            // the fallback.
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double doubleOr(JsonObject o, String key, double fallback) {
        try {
            double value = o.has(key) ? o.get(key).getAsDouble() : fallback;
            // Rejects NaN and infinities so that later bounds and the XP curve only see finite
            // numbers.
            return Double.isFinite(value) ? value : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static void write(JsonObject root) {
        try {
            // Creates the config directory if it is missing. Every failure here is logged and
            // swallowed, so callers continue with their in-memory JSON.
            Files.createDirectories(PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            Horyzencore.LOGGER.error("Could not write {}", PATH, e);
        }
    }

    private static JsonObject defaultJson() {
        JsonObject root = new JsonObject();

        JsonArray doc = new JsonArray();
        doc.add("Skill XP comes from killing hostile mobs: xp_per_kill + mob level * xp_per_mob_level (x elite/boss multiplier).");
        doc.add("XP needed for the next level: xp_curve_base * level ^ xp_curve_exponent. Each level grants points_per_level.");
        doc.add("trees: 'default' is used by every class. Add a tree named after a class id (see horyzencore_classes.json) to give that class its own.");
        doc.add("Position: x/y in grid steps, multiplied by the tree's 'unit' to get pixels. 0/0 is the centre, negative y is up.");
        doc.add("kind: origin, minor, notable or keystone (size of the node). color: hex colour used once the node is learned.");
        doc.add("icon: name of a texture in assets/horyzencore/textures/gui/skill_icons/ (resource packs can replace them) or an item id like minecraft:apple.");
        doc.add("requires = all listed, requires_any = requires_any_count of the list. start_classes may learn the node without its requirements.");
        doc.add("min_spent: points that must already be spent in the tree. per_rank: flat attribute bonus. percent_per_rank: MULTIPLY_BASE (0.03 = +3%).");
        doc.add("special_per_rank (0.05 = 5%): lifesteal, execute, coin_bonus, xp_bonus, damage_reduction, thorns, kill_heal, first_strike, giant_slayer, last_stand.");
        doc.add("Unknown attributes are skipped. Changing the layout refunds every player's points once. A Respec Tome resets the tree.");
        // The _documentation array is written for people editing the file; parse never reads it.
        root.add("_documentation", doc);

        // New files are stamped with the current version so they are not migrated on their first
        // load.
        root.addProperty("config_version", CONFIG_VERSION);
        root.addProperty("max_level", 50);
        root.addProperty("starting_points", 1);
        root.addProperty("points_per_level", 1);
        root.addProperty("xp_curve_base", 50.0);
        root.addProperty("xp_curve_exponent", 1.35);
        root.addProperty("xp_per_kill", 5.0);
        root.addProperty("xp_per_mob_level", 1.0);
        root.addProperty("elite_multiplier", 3.0);
        root.addProperty("boss_multiplier", 15.0);

        JsonObject trees = new JsonObject();
        // Each call reads the bundled resource again and returns a fresh object, so callers may
        // change the result freely.
        trees.add(DEFAULT_TREE, bundledTree());
        root.add("trees", trees);
        return root;
    }

    /**
     * Loads the default tree shipped in the mod jar. If that file is missing or unreadable, a
     * single starter node is used instead.
     */
    private static JsonObject bundledTree() {
        try (InputStream in = SkillTreeConfig.class.getResourceAsStream(BUNDLED_TREE)) {
            if (in != null) {
                try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    // A resource whose top level is not a JSON object throws here and is handled
                    // like an unreadable resource.
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
            Horyzencore.LOGGER.error("Missing {} in the mod jar", BUNDLED_TREE);
        } catch (Exception e) {
            Horyzencore.LOGGER.error("Could not read the bundled skill tree", e);
        }

        // Fallback tree with one origin node that gives flat max health per rank; readBonuses
        // still checks the attribute id against the registry.
        JsonObject tree = new JsonObject();
        tree.addProperty("title", "Skill Tree");
        JsonArray nodes = new JsonArray();
        JsonObject origin = new JsonObject();
        origin.addProperty("id", "awakening");
        origin.addProperty("name", "Awakening");
        origin.addProperty("kind", "origin");
        origin.addProperty("icon", "star");
        JsonObject bonus = new JsonObject();
        bonus.addProperty("minecraft:generic.max_health", 2.0);
        origin.add("per_rank", bonus);
        nodes.add(origin);
        tree.add("nodes", nodes);
        return tree;
    }
}
