/*
 * Holds two separate reforge configurations, each read from its own file in the Forge config
 * directory. The first, filled by load, is a list of entries. Each entry ties an item tag to a
 * material, a material count per target level and attribute bonuses per level, and ReforgeMenu and
 * HoryzenReforge look entries up through findEntry. The second, the Data object, is read lazily by
 * get and mapped field by field with Gson. Both write defaults when their file is missing and log
 * parse errors instead of throwing them.
 */
package me.odin.horyzencore.reforge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReforgeConfig {

    private static final Logger LOG = LoggerFactory.getLogger("HoryzenReforge");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Reset to 3 on each parse when the file has no maxLevel key; ReforgeMenu offers no reforge
     * past it.
     */
    private static int maxLevel = 3;
    /**
     * Cleared and refilled by parse. getEntries returns a read-only view of this same list, so
     * holders of that view see later reloads.
     */
    private static final List<ReforgeEntry> entries = new ArrayList<>();

    // ── Data classes ──────────────────────────────────────────────────────────

    public static class AttrBonus {
        public final ResourceLocation attribute;
        public final double amount;
        public final AttributeModifier.Operation operation;

        public AttrBonus(ResourceLocation attribute, double amount, AttributeModifier.Operation op) {
            this.attribute = attribute;
            this.amount = amount;
            this.operation = op;
        }
    }

    /**
     * Per-level lists are indexed from level 1, so index 0 of materialCounts and
     * attributesPerLevel belongs to the first reforge.
     */
    public static class ReforgeEntry {
        public final TagKey<Item> tag;
        public final String slotType;
        public final ResourceLocation material;
        public final int[] materialCounts;
        public final List<List<AttrBonus>> attributesPerLevel;

        public ReforgeEntry(TagKey<Item> tag, String slotType, ResourceLocation material,
                            int[] materialCounts, List<List<AttrBonus>> attributesPerLevel) {
            this.tag = tag;
            this.slotType = slotType;
            this.material = material;
            this.materialCounts = materialCounts;
            this.attributesPerLevel = attributesPerLevel;
        }

        public boolean matches(ItemStack stack) {
            return !stack.m_41619_() && stack.m_204117_(tag);
        }

        /**
         * Returns Integer.MAX_VALUE for a level with no configured count, so the stack-count check
         * in ReforgeMenu fails for it. With counts [1, 2, 3], target level 2 needs 2.
         */
        public int getMaterialCount(int targetLevel) {
            int idx = targetLevel - 1;
            if (idx < 0 || idx >= materialCounts.length) return Integer.MAX_VALUE;
            return materialCounts[idx];
        }

        public List<AttrBonus> getBonuses(int level) {
            int idx = level - 1;
            // Levels outside the configured list give an empty list, so callers add no bonuses for
            // them.
            if (idx < 0 || idx >= attributesPerLevel.size()) return Collections.emptyList();
            return attributesPerLevel.get(idx);
        }

        public EquipmentSlot[] getSlots() {
            // Slot names compare without regard to case. ARMOR covers the four armor slots,
            // OFFHAND the off hand, and any other value falls back to the main hand.
            if ("ARMOR".equalsIgnoreCase(slotType)) {
                return new EquipmentSlot[]{
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                    EquipmentSlot.LEGS, EquipmentSlot.FEET
                };
            }
            if ("OFFHAND".equalsIgnoreCase(slotType)) {
                return new EquipmentSlot[]{EquipmentSlot.OFFHAND};
            }
            return new EquipmentSlot[]{EquipmentSlot.MAINHAND};
        }
    }

    /**
     * Upgrade, affinity and stone settings, mapped by Gson from config/horyzencore_reforge.json:
     * the field names are the file's keys, and a key missing from the file keeps its default.
     */
    public static class Data {
        public int max_level = 10;
        public boolean chest_loot_enabled = true;
        public boolean chest_loot_only = true;
        public double ranged_bonus_per_level = 0.05;
        public double buildup_decay_per_second = 8.0;
        public double bleed_flat_damage = 4.0;
        public double bleed_max_health_percent = 0.10;
        public double bleed_max_damage = 40.0;
        public double frostbite_flat_damage = 3.0;
        public double frostbite_max_health_percent = 0.06;
        public double frostbite_max_damage = 25.0;
        public double frostbite_damage_taken_bonus = 0.20;
        public int frostbite_seconds = 5;
        public int poison_seconds = 6;

        /** The upgrade ceiling; never below 1. */
        public int maxLevel() { return Math.max(1, max_level); }
    }

    /**
     * Volatile so that a Data object stored on one thread is seen by others; null until get first
     * runs.
     */
    private static volatile Data data;

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Loaded on first use, on either side; the file is written with the defaults when missing and
     * a broken file leaves the defaults in use.
     */
    public static Data get() {
        // The field is read once into a local, so the null check and the return use the same
        // object. Two threads arriving while it is null may both load the file.
        Data current = data;
        if (current == null) data = current = loadData();
        return current;
    }

    public static int getMaxLevel() { return maxLevel; }
    public static List<ReforgeEntry> getEntries() { return Collections.unmodifiableList(entries); }

    /**
     * Scans in file order, so an item carrying several matching tags gets the first listed entry;
     * returns null when none match.
     */
    public static ReforgeEntry findEntry(ItemStack stack) {
        for (ReforgeEntry e : entries) {
            if (e.matches(stack)) return e;
        }
        return null;
    }

    // ── Loading ───────────────────────────────────────────────────────────────

    public static void load() {
        // This reads horyzen_reforge.json, not the file loadData uses. A missing file is written
        // from the default first.
        Path cfgDir = FMLPaths.CONFIGDIR.get();
        Path file = cfgDir.resolve("horyzen_reforge.json");

        if (!Files.exists(file)) {
            writeDefault(file);
        }

        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            parse(root);
            LOG.info("[HoryzenReforge] Loaded {} reforge entries (maxLevel={})", entries.size(), maxLevel);
        } catch (Exception ex) {
            // Any failure is logged and not rethrown, including a missing key inside an entry.
            // Entries parsed before the failure stay in the list, and maxLevel keeps what parse
            // set.
            LOG.error("[HoryzenReforge] Failed to load config", ex);
        }
    }

    private static void parse(JsonObject root) {
        // Clearing first makes a reload replace the list instead of appending to it.
        entries.clear();
        maxLevel = root.has("maxLevel") ? root.get("maxLevel").getAsInt() : 3;

        JsonArray arr = root.getAsJsonArray("entries");
        // Without an entries array the list stays empty and findEntry matches nothing.
        if (arr == null) return;

        for (JsonElement el : arr) {
            // tag, material, materialCounts and attributesPerLevel are required; a missing one
            // throws and ends parsing through load's catch.
            JsonObject obj = el.getAsJsonObject();

            String tagStr = obj.get("tag").getAsString();
            TagKey<Item> tag = ItemTags.create(new ResourceLocation(tagStr));
            String slot = obj.has("slot") ? obj.get("slot").getAsString() : "MAINHAND";
            ResourceLocation mat = new ResourceLocation(obj.get("material").getAsString());

            JsonArray countsArr = obj.getAsJsonArray("materialCounts");
            int[] counts = new int[countsArr.size()];
            for (int i = 0; i < countsArr.size(); i++) counts[i] = countsArr.get(i).getAsInt();

            // Each inner array is one level, in order, so the first array holds the level-1
            // bonuses.
            List<List<AttrBonus>> perLevel = new ArrayList<>();
            JsonArray levelsArr = obj.getAsJsonArray("attributesPerLevel");
            for (JsonElement lvlEl : levelsArr) {
                List<AttrBonus> bonuses = new ArrayList<>();
                for (JsonElement bEl : lvlEl.getAsJsonArray()) {
                    JsonObject bObj = bEl.getAsJsonObject();
                    ResourceLocation attr = new ResourceLocation(bObj.get("attribute").getAsString());
                    double amt = bObj.get("amount").getAsDouble();
                    // A missing operation means ADDITION, and parseOp also turns unknown names
                    // into ADDITION.
                    AttributeModifier.Operation op = parseOp(
                        bObj.has("operation") ? bObj.get("operation").getAsString() : "ADDITION");
                    bonuses.add(new AttrBonus(attr, amt, op));
                }
                perLevel.add(bonuses);
            }

            entries.add(new ReforgeEntry(tag, slot, mat, counts, perLevel));
        }
    }

    /**
     * A missing file is created from a default Data object, so it lists every key with its default
     * value.
     */
    private static Data loadData() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("horyzencore_reforge.json");
        try {
            if (Files.notExists(file)) {
                try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                    GSON.toJson(new Data(), w);
                }
            }
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                Data loaded = GSON.fromJson(r, Data.class);
                // An empty file reads as null and keeps the defaults.
                if (loaded != null) return loaded;
            }
        } catch (Exception ex) {
            // Read, write and JSON errors are logged and fall through to fresh defaults, which get
            // then keeps for later calls.
            LOG.error("[HoryzenReforge] Failed to load {}, using defaults", file, ex);
        }
        return new Data();
    }

    private static AttributeModifier.Operation parseOp(String s) {
        // Upper-casing with Locale.ROOT makes matching ignore case in the same way in every
        // locale.
        return switch (s.toUpperCase(Locale.ROOT)) {
            case "MULTIPLY_BASE"  -> AttributeModifier.Operation.MULTIPLY_BASE;
            case "MULTIPLY_TOTAL" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
            default               -> AttributeModifier.Operation.ADDITION;
        };
    }

    private static void writeDefault(Path file) {
        // Copy resource
        try (InputStream in = ReforgeConfig.class.getResourceAsStream("/reforge_config.json")) {
            // The bundled resource is preferred. If it is absent, or copying throws, the inline
            // JSON below is written instead.
            if (in != null) {
                Files.copy(in, file);
                return;
            }
        } catch (Exception ignored) {}

        // Fallback: write minimal default inline
        String json = """
            {
              "maxLevel": 3,
              "entries": [
                {
                  "tag": "horyzen:reforgeable_sword",
                  "slot": "MAINHAND",
                  "material": "minecraft:diamond",
                  "materialCounts": [1, 2, 3],
                  "attributesPerLevel": [
                    [{ "attribute": "minecraft:generic.attack_damage", "amount": 2.0, "operation": "ADDITION" }],
                    [{ "attribute": "minecraft:generic.attack_damage", "amount": 5.0, "operation": "ADDITION" }],
                    [{ "attribute": "minecraft:generic.attack_damage", "amount": 10.0, "operation": "ADDITION" }]
                  ]
                }
              ]
            }
            """;
        // If this write fails it is only logged, and the read in load then fails and is logged as
        // well.
        try {
            Files.writeString(file, json, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOG.error("[HoryzenReforge] Could not write default config", ex);
        }
    }
}
