/*
 * Loads character class definitions from a JSON file in the Forge config directory and keeps them
 * in one shared CharacterClassConfig. If the file is absent, the three built-in classes are
 * written to it first. Each class is applied to a player when a ChooseClassC2SPacket arrives. On
 * the server thread, the handler looks up the class by id and falls back to Wanderer for an
 * unknown id. It then writes the eight stats onto the player's stats capability, marks the class
 * as chosen, runs the dodge-skill command and places the gear into armor, hand and inventory
 * slots. Until loadConfig has run, the class list is empty, so every lookup misses and falls back
 * to Wanderer.
 */
package me.odin.horyzencore.origin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import me.odin.horyzencore.npc.DialogueSessions;
import me.odin.horyzencore.progression.ClassResetSystem;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Character class selection system, stats, equipment, and config loading.
 */
public class OriginClassSystem {
    /**
     * Only static members and nested types live here, so instances are never needed.
     */
    private OriginClassSystem() {}

    /**
     * MIN_STAT and MAX_STAT bound every stat read from the config file or the text format, through
     * clampStat.
     */
    public static final int MIN_STAT = 1;
    public static final int BASE_STAT = 8; // baseline for every stat
    public static final int MAX_STAT = 99;

    /**
     * Example: clampStat(0) gives max(1, min(99, 0)) = 1, clampStat(150) gives 99, and
     * clampStat(12) stays 12.
     */
    public static int clampStat(int v) { return Math.max(MIN_STAT, Math.min(MAX_STAT, v)); }

    /**
     * One shared instance: load replaces its class list, and findById, classBaseStats and the
     * packet handler all read from it.
     */
    public static final CharacterClassConfig CLASS_CONFIG = new CharacterClassConfig();

    // ===== Helper =====
    public static HoryzenStatsSystem.PlayerStats getStats(Player player) {
        // When the player has no stats capability, orElseGet returns a newly built PlayerStats
        // that is not stored anywhere, so changes made to it are not kept on the player.
        return player.getCapability(HoryzenStatsSystem.PLAYER_STATS).orElseGet(HoryzenStatsSystem.PlayerStats::new);
    }

    /**
     * Must run before class lookups can find anything, because CharacterClassConfig starts with an
     * empty list.
     */
    public static void loadConfig() {
        CLASS_CONFIG.load();
    }

    // ===== Stat arrays =====
    /** The eight stats in one fixed order; every stat array uses this order. */
    public static final String[] STAT_KEYS = {
        "vitality", "strength", "endurance", "intelligence", "dexterity", "mind", "agility", "constitution"
    };
    /**
     * Display labels that share their index with STAT_KEYS, so STAT_NAMES[i] labels STAT_KEYS[i].
     */
    public static final String[] STAT_NAMES = {
        "Vitality", "Strength", "Endurance", "Intelligence", "Dexterity", "Mind", "Agility", "Constitution"
    };

    /** The player's current stat values, in STAT_KEYS order. */
    public static int[] statsArray(HoryzenStatsSystem.PlayerStats s) {
        // The getter order matches STAT_KEYS: index 0 (getKraft) is vitality, 1 (getStaerke)
        // strength, 2 (getRuestung) endurance and 3 (getIntelligenz) intelligence; the rest follow
        // by name.
        return new int[] { s.getKraft(), s.getStaerke(), s.getRuestung(), s.getIntelligenz(),
            s.getDexterity(), s.getMind(), s.getAgility(), s.getConstitution() };
    }

    /** A new array each call: the class's base stats, or the fallback's for an unknown id. */
    public static int[] classBaseStats(String classId) {
        // findById matches ids exactly and case-sensitively, and when ids repeat in the file the
        // first entry wins.
        CharacterClassData c = CLASS_CONFIG.findById(classId);
        if (c == null) c = CharacterClassData.fallback();
        int[] base = new int[STAT_KEYS.length];
        // A key missing from the class's map yields BASE_STAT, so every slot of the result is
        // filled.
        for (int i = 0; i < base.length; i++) base[i] = c.getStat(STAT_KEYS[i], BASE_STAT);
        return base;
    }

    /** Writes an array in STAT_KEYS order through the setters, which clamp each value. */
    public static void applyStatsArray(HoryzenStatsSystem.PlayerStats s, int[] v) {
        // The array needs at least eight entries; a shorter one throws
        // ArrayIndexOutOfBoundsException partway through, leaving the earlier setters already
        // applied.
        s.setKraft(v[0]); s.setStaerke(v[1]); s.setRuestung(v[2]); s.setIntelligenz(v[3]);
        s.setDexterity(v[4]); s.setMind(v[5]); s.setAgility(v[6]); s.setConstitution(v[7]);
    }

    /** Grants the dodge skill via a permission-level-4 command with suppressed output. */
    public static void grantDodgeSkill(ServerPlayer player, String dodgeSkill) {
        // A null or blank skill id returns without running any command.
        if (dodgeSkill == null || dodgeSkill.isBlank()) return;
        try {
            // The command text joins the string from player.m_7755_() with the skill id; any
            // exception is caught below, so a failed grant never stops class selection.
            player.m_20194_().m_129892_().m_230957_(
                player.m_20203_().m_81325_(4).m_81324_(),
                "epicfight skill add " + player.m_7755_().getString() + " dodge " + dodgeSkill
            );
        } catch (Exception ex) {
            // Failures only go to standard error; the player gets no message.
            System.err.println("[Horyzencore] Failed to grant dodge skill: " + ex.getMessage());
        }
    }

    // ===== Character Class Data =====
    public static class CharacterClassData {
        /**
         * The key matched by findById and stored on the player through setChosenClass.
         */
        public final String id;
        public final String displayName;
        public final String dodgeSkill;
        /**
         * Holds the very map passed to the constructor; the LinkedHashMap keeps keys in insertion
         * order, which for both parsers is STAT_KEYS order.
         */
        public final LinkedHashMap<String, Integer> stats;
        public final ItemStack mainHand;
        public final ItemStack offHand;
        public final ItemStack armorHead;
        public final ItemStack armorChest;
        public final ItemStack armorLegs;
        public final ItemStack armorBoots;
        /**
         * Holds no null entries, because safeCopyList skips null and m_41619_ stacks.
         */
        public final List<ItemStack> extras;
        // Configurable starting attributes
        public final double startHp;
        public final double startAttack;
        public final double startArmor;
        public final double startSpellPower;
        public final double startSpeed;
        public final double startMana;
        public final double startAttackSpeed;
        public final double startStamina;

        public CharacterClassData(String id, String displayName, String dodgeSkill, LinkedHashMap<String, Integer> stats,
                                  ItemStack mainHand, ItemStack offHand, ItemStack armorHead, ItemStack armorChest,
                                  ItemStack armorLegs, ItemStack armorBoots, List<ItemStack> extras,
                                  double startHp, double startAttack, double startArmor, double startSpellPower,
                                  double startSpeed, double startMana, double startAttackSpeed, double startStamina) {
            this.id = id;
            this.displayName = displayName;
            // A null or blank skill becomes epicfight:roll, so every class ends up with a
            // non-blank dodgeSkill.
            this.dodgeSkill = (dodgeSkill == null || dodgeSkill.isBlank()) ? "epicfight:roll" : dodgeSkill;
            this.stats = stats;
            // safeCopy turns a null argument into ItemStack.f_41583_, so none of the six gear
            // fields is ever null.
            this.mainHand = safeCopy(mainHand);
            this.offHand = safeCopy(offHand);
            this.armorHead = safeCopy(armorHead);
            this.armorChest = safeCopy(armorChest);
            this.armorLegs = safeCopy(armorLegs);
            this.armorBoots = safeCopy(armorBoots);
            this.extras = safeCopyList(extras);
            this.startHp = startHp;
            this.startAttack = startAttack;
            this.startArmor = startArmor;
            this.startSpellPower = startSpellPower;
            this.startSpeed = startSpeed;
            this.startMana = startMana;
            this.startAttackSpeed = startAttackSpeed;
            this.startStamina = startStamina;
        }

        /**
         * Example: for the Prisoner class built by defaultClasses, getStat("intelligence", 8)
         * gives 14, and an unknown key such as "luck" gives the fallback 8.
         */
        public int getStat(String key, int fallback) { return stats.getOrDefault(key, fallback); }

        // Fallback class (all stats BASE_STAT, empty gear)
        public static CharacterClassData fallback() {
            // Builds a new instance on every call, so callers never share its map or lists.
            LinkedHashMap<String, Integer> stats = new LinkedHashMap<>();
            stats.put("vitality", BASE_STAT); stats.put("strength", BASE_STAT); stats.put("endurance", BASE_STAT);
            stats.put("intelligence", BASE_STAT); stats.put("dexterity", BASE_STAT); stats.put("mind", BASE_STAT);
            stats.put("agility", BASE_STAT); stats.put("constitution", BASE_STAT);
            // The id "wanderer" is what gets stored as the chosen class whenever a lookup misses.
            return new CharacterClassData("wanderer", "Wanderer", "epicfight:roll",
                stats, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_,
                new ArrayList<>(), 20.0, 1.0, 0.0, 1.0, 0.1, 100.0, 1.0, 15.0);
        }

        // Parse from simple text format
        public static CharacterClassData parse(String raw) {
            try {
                // The format is id|display|field|field..., with the pipe escaped because split
                // takes a regex; every field after the second is a key=value entry or a
                // comma-separated stats list.
                String[] parts = raw.split("\\|");
                // A line with fewer than two fields yields the Wanderer fallback rather than a
                // class with an empty id.
                if (parts.length < 2) return fallback();

                String id = parts[0];
                String display = parts[1];
                String dodgeSkill = "epicfight:roll";
                LinkedHashMap<String, Integer> stats = new LinkedHashMap<>();
                // Pre-filling keeps unmentioned stats at BASE_STAT; the built-in text lines name
                // no agility, so their agility stays 8.
                stats.put("vitality", BASE_STAT); stats.put("strength", BASE_STAT); stats.put("endurance", BASE_STAT);
                stats.put("intelligence", BASE_STAT); stats.put("dexterity", BASE_STAT); stats.put("mind", BASE_STAT);
                stats.put("agility", BASE_STAT); stats.put("constitution", BASE_STAT);

                ItemStack main = ItemStack.f_41583_, off = ItemStack.f_41583_;
                ItemStack head = ItemStack.f_41583_, chest = ItemStack.f_41583_, legs = ItemStack.f_41583_, boots = ItemStack.f_41583_;
                List<ItemStack> extras = new ArrayList<>();
                double hp = 20.0, atk = 1.0, armor = 0.0, spellPower = 1.0, speed = 0.1, mana = 100.0, attackSpeed = 1.0, stamina = 15.0;

                // Each field is matched by prefix, and a repeated key overwrites the earlier
                // value; "attack=" cannot capture "attack_speed=" because the sixth character
                // differs.
                for (int i = 2; i < parts.length; i++) {
                    String part = parts[i];
                    // Each substring offset equals its prefix length, e.g. "main=" is five
                    // characters, "spell_power=" twelve and "attack_speed=" thirteen.
                    if (part.startsWith("dodge_skill=")) dodgeSkill = part.substring("dodge_skill=".length());
                    else if (part.startsWith("main=")) main = parseStack(part.substring(5));
                    else if (part.startsWith("off=")) off = parseStack(part.substring(4));
                    else if (part.startsWith("head=")) head = parseStack(part.substring(5));
                    else if (part.startsWith("chest=")) chest = parseStack(part.substring(6));
                    else if (part.startsWith("legs=")) legs = parseStack(part.substring(5));
                    else if (part.startsWith("boots=")) boots = parseStack(part.substring(6));
                    else if (part.startsWith("extras=")) {
                        // Example: "extras=minecraft:bow,minecraft:arrow*32" yields a bow with
                        // count 1 and arrows with count 32; entries that parse to m_41619_ stacks
                        // are dropped.
                        String[] arr = part.substring("extras=".length()).split(",");
                        for (String s : arr) { ItemStack st = parseStack(s.trim()); if (!st.m_41619_()) extras.add(st); }
                    } else if (part.startsWith("hp=")) hp = Double.parseDouble(part.substring(3));
                    else if (part.startsWith("attack=")) atk = Double.parseDouble(part.substring(7));
                    else if (part.startsWith("armor=")) armor = Double.parseDouble(part.substring(6));
                    else if (part.startsWith("spell_power=")) spellPower = Double.parseDouble(part.substring(12));
                    else if (part.startsWith("speed=")) speed = Double.parseDouble(part.substring(6));
                    else if (part.startsWith("mana=")) mana = Double.parseDouble(part.substring(5));
                    else if (part.startsWith("attack_speed=")) attackSpeed = Double.parseDouble(part.substring(13));
                    else if (part.startsWith("stamina=")) stamina = Double.parseDouble(part.substring(8));
                    else {
                        // Stats line: "vitality=10,strength=13,..."
                        String[] statParts = part.split(",");
                        // Example: "vitality=10,strength=13" sets vitality 10 and strength 13.
                        // Pieces without exactly one '=' are skipped, and keys outside the eight
                        // are stored but never read through STAT_KEYS.
                        for (String statPart : statParts) {
                            String[] kv = statPart.split("=");
                            // A non-numeric value throws NumberFormatException, which sends the
                            // whole line to the fallback below instead of keeping a partial class.
                            if (kv.length == 2) stats.put(kv[0].trim(), clampStat(Integer.parseInt(kv[1].trim())));
                        }
                    }
                }
                // Any exception from a number parse anywhere in the line discards the line and
                // returns Wanderer, not a partly filled class.
                return new CharacterClassData(id, display, dodgeSkill, stats, main, off, head, chest, legs, boots,
                    extras, hp, atk, armor, spellPower, speed, mana, attackSpeed, stamina);
            } catch (Exception e) { return fallback(); }
        }

        /**
         * The accepted form is item_id, optionally followed by *count, optionally followed by an
         * NBT compound; the NBT is cut off at the first '{' before the count is looked for.
         */
        public static ItemStack parseStack(String raw) {
            // Null, blank and "air" in any letter case all give ItemStack.f_41583_ without
            // touching the registry.
            if (raw == null || raw.isBlank() || raw.equalsIgnoreCase("air")) return ItemStack.f_41583_;
            try {
                String itemId = raw;
                int count = 1;
                String nbtStr = null;
                int braceIdx = raw.indexOf('{');
                // Splitting at the brace first means a '*' inside the NBT text is never mistaken
                // for a count.
                if (braceIdx >= 0) {
                    nbtStr = raw.substring(braceIdx);
                    itemId = raw.substring(0, braceIdx);
                }

                if (itemId.contains("*")) {
                    String[] split = itemId.split("\\*", 2);
                    itemId = split[0];
                    // Example: "minecraft:arrow*32" gives id minecraft:arrow and count 32; a
                    // non-numeric count throws and the outer catch returns the empty constant.
                    count = Integer.parseInt(split[1].trim());
                }
                ResourceLocation id = ResourceLocation.m_135820_(itemId.trim());
                // A null location returns ItemStack.f_41583_ before the registry lookup.
                if (id == null) return ItemStack.f_41583_;
                Item item = ForgeRegistries.ITEMS.getValue(id);
                // A registry miss and Items.f_41852_ both return ItemStack.f_41583_, so an unknown
                // id never produces a real stack.
                if (item == null || item == Items.f_41852_) return ItemStack.f_41583_;
                // A count of zero or less becomes 1, e.g. "minecraft:book*0" gives one book.
                ItemStack stack = new ItemStack(item, Math.max(1, count));
                // Bad NBT is logged and the stack is still returned, just without that tag.
                if (nbtStr != null && !nbtStr.isBlank()) {
                    try {
                        CompoundTag tag = TagParser.m_129359_(nbtStr);
                        stack.m_41751_(tag);
                    } catch (Exception nbtEx) {
                        System.err.println("[Horyzencore] Failed to parse NBT for '" + itemId + "': " + nbtEx.getMessage());
                    }
                }
                return stack;
            } catch (Exception e) {
                return ItemStack.f_41583_;
            }
        }

        /**
         * Gear fields hold the result of m_41777_ on the given stack, or ItemStack.f_41583_ for
         * null.
         */
        private static ItemStack safeCopy(ItemStack stack) { return stack == null ? ItemStack.f_41583_ : stack.m_41777_(); }

        /**
         * A null list gives an empty list, and null or m_41619_ entries are left out.
         */
        private static List<ItemStack> safeCopyList(List<ItemStack> list) {
            List<ItemStack> out = new ArrayList<>();
            if (list != null) for (ItemStack stack : list) if (stack != null && !stack.m_41619_()) out.add(stack.m_41777_());
            return out;
        }
    }

    // ===== Config Loading =====
    public static class CharacterClassConfig {
        /**
         * Pretty printing applies only to the default file written by writeDefaults.
         */
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        /**
         * Resolved once when the class initializes, inside the Forge config directory.
         */
        private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_classes.json");

        /**
         * Starts empty and is replaced as a whole by load, never edited in place.
         */
        private List<CharacterClassData> loaded = new ArrayList<>();
        /**
         * Only load sets this, and only when the file has the key, so a later file without it
         * keeps the earlier value.
         */
        private String defaultDodgeSkill = "epicfight:roll";

        /**
         * default_dodge_skill is read before parseRoot, because classes without their own
         * dodge_skill take that value. If writing the defaults fails, the reader throws and the
         * catch uses defaultClasses.
         */
        public synchronized void load() {
            if (!Files.exists(CONFIG_PATH)) writeDefaults();
            try (Reader r = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(r, JsonObject.class);
                // root is null when Gson reads an empty file, and parseRoot then returns an empty
                // list.
                if (root != null && root.has("default_dodge_skill")) {
                    defaultDodgeSkill = root.get("default_dodge_skill").getAsString();
                }
                loaded = parseRoot(root, defaultDodgeSkill);
            } catch (Exception e) {
                System.err.println("[Horyzencore] Failed to load class config: " + e.getMessage());
                // A read or JSON syntax error replaces the list with the built-in classes instead
                // of keeping the previous one.
                loaded = defaultClasses();
            }
            // Covers a file with no "classes" array or with only broken entries, so the list is
            // never left empty after load.
            if (loaded.isEmpty()) loaded = defaultClasses();
        }

        public String getDefaultDodgeSkill() { return defaultDodgeSkill; }
        /**
         * Each call returns a new list, so callers can add or remove entries without affecting
         * loaded; the class objects inside are shared.
         */
        public List<CharacterClassData> parse() { return new ArrayList<>(loaded); }

        public @Nullable CharacterClassData findById(String id) {
            // A null id never matches, because equals(null) is false, so the result is null.
            for (CharacterClassData d : loaded) if (d.id.equals(id)) return d;
            return null;
        }

        private static List<CharacterClassData> parseRoot(JsonObject root, String defaultDodgeSkill) {
            List<CharacterClassData> out = new ArrayList<>();
            // A missing "classes" key yields an empty list, which load then replaces with the
            // defaults.
            if (root == null || !root.has("classes")) return out;
            for (JsonElement el : root.getAsJsonArray("classes")) {
                // Each entry is parsed on its own: a broken entry, for example one without an id
                // or one that is not an object, is skipped and the others are kept.
                try {
                    CharacterClassData d = parseClass(el.getAsJsonObject(), defaultDodgeSkill);
                    if (d != null) out.add(d);
                } catch (Exception ignored) {}
            }
            return out;
        }

        private static CharacterClassData parseClass(JsonObject o, String defaultDodgeSkill) {
            // id and display_name are required; when either is absent, get returns null and the
            // call throws, so parseRoot skips the class.
            String id = o.get("id").getAsString();
            String display = o.get("display_name").getAsString();
            // A class without its own dodge_skill takes the file-wide default_dodge_skill.
            String dodgeSkill = o.has("dodge_skill") ? o.get("dodge_skill").getAsString() : defaultDodgeSkill;

            LinkedHashMap<String, Integer> stats = new LinkedHashMap<>();
            for (String k : new String[]{"vitality","strength","endurance","intelligence","dexterity","mind","agility","constitution"})
                stats.put(k, BASE_STAT);
            if (o.has("stats")) {
                JsonObject s = o.getAsJsonObject("stats");
                // Only the eight known keys are read, and values are clamped, e.g. "strength": 150
                // becomes 99; other keys in the object are ignored.
                for (String k : new ArrayList<>(stats.keySet())) if (s.has(k)) stats.put(k, clampStat(s.get(k).getAsInt()));
            }

            ItemStack main = ItemStack.f_41583_, off = ItemStack.f_41583_;
            ItemStack head = ItemStack.f_41583_, chest = ItemStack.f_41583_, legs = ItemStack.f_41583_, boots = ItemStack.f_41583_;
            List<ItemStack> extras = new ArrayList<>();
            // Without an "equipment" object, all six gear slots stay empty and there are no
            // extras.
            if (o.has("equipment")) {
                JsonObject eq = o.getAsJsonObject("equipment");
                main = stackFromJson(eq, "main_hand");
                off = stackFromJson(eq, "off_hand");
                head = stackFromJson(eq, "head");
                chest = stackFromJson(eq, "chest");
                legs = stackFromJson(eq, "legs");
                boots = stackFromJson(eq, "boots");
                // extras must be an array of strings; entries that parse to m_41619_ stacks are
                // dropped.
                if (eq.has("extras")) for (JsonElement ex : eq.getAsJsonArray("extras")) {
                    ItemStack st = CharacterClassData.parseStack(ex.getAsString());
                    if (!st.m_41619_()) extras.add(st);
                }
            }

            // Starting attributes
            double hp = 20.0, atk = 1.0, armor = 0.0, spellPower = 1.0, speed = 0.1, mana = 100.0, attackSpeed = 1.0, stamina = 15.0;
            // Keys may be given partly: {"hp": 30} sets hp to 30 and leaves attack at 1.0 and all
            // other defaults as they are.
            if (o.has("attributes")) {
                JsonObject at = o.getAsJsonObject("attributes");
                hp = getDouble(at, "hp", hp);
                atk = getDouble(at, "attack", atk);
                armor = getDouble(at, "armor", armor);
                spellPower = getDouble(at, "spell_power", spellPower);
                speed = getDouble(at, "speed", speed);
                mana = getDouble(at, "mana", mana);
                attackSpeed = getDouble(at, "attack_speed", attackSpeed);
                stamina = getDouble(at, "stamina", stamina);
            }

            return new CharacterClassData(id, display, dodgeSkill, stats, main, off, head, chest, legs, boots,
                extras, hp, atk, armor, spellPower, speed, mana, attackSpeed, stamina);
        }

        /**
         * An absent key or a JSON null gives ItemStack.f_41583_; a non-string value throws from
         * getAsString, which drops the whole class in parseRoot.
         */
        private static ItemStack stackFromJson(JsonObject eq, String key) {
            if (!eq.has(key)) return ItemStack.f_41583_;
            JsonElement el = eq.get(key);
            if (el == null || el.isJsonNull()) return ItemStack.f_41583_;
            return CharacterClassData.parseStack(el.getAsString());
        }

        private static double getDouble(JsonObject o, String key, double def) {
            // A value that is not numeric throws, which drops the whole class in parseRoot.
            return o.has(key) ? o.get(key).getAsDouble() : def;
        }

        /**
         * Used when the file cannot be read or yields no classes. Each text line matches its
         * writeDefaults entry: the lines name no agility, and the pre-fill gives 8, the same as
         * the seventh array entry (e.g. Samurai {10,13,11,8,12,8,8,10}).
         */
        private static List<CharacterClassData> defaultClasses() {
            List<CharacterClassData> list = new ArrayList<>();
            list.add(CharacterClassData.parse("samurai|Samurai|dodge_skill=epicfight:roll|vitality=10,strength=13,endurance=11,intelligence=8,dexterity=12,mind=8,constitution=10|main=minecraft:iron_sword|off=minecraft:shield|head=minecraft:chainmail_helmet|chest=minecraft:chainmail_chestplate|legs=minecraft:chainmail_leggings|boots=minecraft:chainmail_boots|extras=minecraft:bow,minecraft:arrow*32|hp=20.0|attack=6.0|armor=4.0|spell_power=1.0|speed=0.12|mana=100.0|attack_speed=1.1|stamina=20.0"));
            list.add(CharacterClassData.parse("prisoner|Prisoner|dodge_skill=epicfight:step|vitality=8,strength=10,endurance=8,intelligence=14,dexterity=12,mind=11,constitution=8|main=minecraft:stone_sword|off=air|head=air|chest=air|legs=air|boots=air|extras=minecraft:book|hp=18.0|attack=4.0|armor=0.0|spell_power=6.0|speed=0.13|mana=300.0|attack_speed=1.0|stamina=15.0"));
            list.add(CharacterClassData.parse("confessor|Confessor|dodge_skill=epicfight:roll|vitality=11,strength=12,endurance=10,intelligence=10,dexterity=10,mind=11,constitution=10|main=minecraft:iron_sword|off=minecraft:shield|head=minecraft:leather_helmet|chest=minecraft:leather_chestplate|legs=minecraft:leather_leggings|boots=minecraft:leather_boots|extras=minecraft:golden_apple|hp=22.0|attack=5.0|armor=2.0|spell_power=3.0|speed=0.11|mana=200.0|attack_speed=0.95|stamina=18.0"));
            list.removeIf(Objects::isNull);
            return list;
        }

        /**
         * Runs only when the file is missing, and a write failure is only logged, leaving load to
         * fall back.
         */
        private void writeDefaults() {
            JsonObject root = new JsonObject();
            root.addProperty("default_dodge_skill", "epicfight:roll");
            JsonArray arr = new JsonArray();
            // Each stats array lists values in STAT_KEYS order, as makeClassJson expects.
            arr.add(makeClassJson("samurai", "Samurai", "epicfight:roll",
                new int[]{10,13,11,8,12,8,8,10},
                "minecraft:iron_sword", "minecraft:shield",
                "minecraft:chainmail_helmet", "minecraft:chainmail_chestplate", "minecraft:chainmail_leggings", "minecraft:chainmail_boots",
                new String[]{"minecraft:bow","minecraft:arrow*32"},
                20.0, 6.0, 4.0, 1.0, 0.12, 100.0, 1.1, 20.0));
            // The null gear slots are left out of the JSON, and they load back as empty stacks.
            arr.add(makeClassJson("prisoner", "Prisoner", "epicfight:step",
                new int[]{8,10,8,14,12,11,8,8},
                "minecraft:stone_sword", null, null, null, null, null,
                new String[]{"minecraft:book"},
                18.0, 4.0, 0.0, 6.0, 0.13, 300.0, 1.0, 15.0));
            arr.add(makeClassJson("confessor", "Confessor", "epicfight:roll",
                new int[]{11,12,10,10,10,11,8,10},
                "minecraft:iron_sword", "minecraft:shield",
                "minecraft:leather_helmet", "minecraft:leather_chestplate", "minecraft:leather_leggings", "minecraft:leather_boots",
                new String[]{"minecraft:golden_apple"},
                22.0, 5.0, 2.0, 3.0, 0.11, 200.0, 0.95, 18.0));
            root.add("classes", arr);
            try (Writer w = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) { GSON.toJson(root, w); }
            catch (Exception e) { System.err.println("[Horyzencore] Failed to write default class config: " + e.getMessage()); }
        }

        /**
         * stats needs at least seven entries, since stats[6] is read without a length check.
         */
        private static JsonObject makeClassJson(String id, String displayName, String dodgeSkill, int[] stats,
                                                String main, String off, String head, String chest, String legs, String boots,
                                                String[] extras, double hp, double atk, double armor, double spellPower,
                                                double speed, double mana, double attackSpeed, double stamina) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id); o.addProperty("display_name", displayName); o.addProperty("dodge_skill", dodgeSkill);
            JsonObject s = new JsonObject();
            s.addProperty("vitality", stats[0]); s.addProperty("strength", stats[1]); s.addProperty("endurance", stats[2]);
            s.addProperty("intelligence", stats[3]); s.addProperty("dexterity", stats[4]); s.addProperty("mind", stats[5]);
            // Stat arrays map by position in STAT_KEYS order, so the seventh entry goes to agility
            // and the eighth to constitution. Arrays of seven leave constitution at BASE_STAT.
            s.addProperty("agility", stats[6]); s.addProperty("constitution", stats.length > 7 ? stats[7] : BASE_STAT);
            o.add("stats", s);
            JsonObject eq = new JsonObject();
            // Null slots are omitted rather than written as JSON null; stackFromJson treats both
            // the same way.
            if (main != null) eq.addProperty("main_hand", main);
            if (off != null) eq.addProperty("off_hand", off);
            if (head != null) eq.addProperty("head", head);
            if (chest != null) eq.addProperty("chest", chest);
            if (legs != null) eq.addProperty("legs", legs);
            if (boots != null) eq.addProperty("boots", boots);
            JsonArray ex = new JsonArray();
            if (extras != null) for (String e : extras) ex.add(e);
            // extras is always written, as an empty array when there are none.
            eq.add("extras", ex);
            o.add("equipment", eq);
            JsonObject at = new JsonObject();
            at.addProperty("hp", hp);
            at.addProperty("attack", atk);
            at.addProperty("armor", armor);
            at.addProperty("spell_power", spellPower);
            at.addProperty("speed", speed);
            at.addProperty("mana", mana);
            at.addProperty("attack_speed", attackSpeed);
            at.addProperty("stamina", stamina);
            o.add("attributes", at);
            return o;
        }
    }

    // ===== Gear giving =====
    public static void giveClassGearNow(ServerPlayer player, ItemStack mainHand, ItemStack offHand,
                                         ItemStack head, ItemStack chest, ItemStack legs, ItemStack boots,
                                         List<ItemStack> extras) {
        // A null player returns before any inventory is touched.
        if (player == null) return;

        // Armor
        setArmorOrGive(player, 0, boots);
        setArmorOrGive(player, 1, legs);
        setArmorOrGive(player, 2, chest);
        setArmorOrGive(player, 3, head);

        // Main hand
        if (mainHand != null && !mainHand.m_41619_()) {
            // The main-hand item goes into the f_35974_ slot at index f_35977_ only when that slot
            // is m_41619_; otherwise it goes through m_150079_ and the item already there is left
            // alone.
            int selected = player.m_150109_().f_35977_;
            ItemStack currentMain = player.m_150109_().f_35974_.get(selected);
            if (currentMain.m_41619_()) {
                player.m_150109_().f_35974_.set(selected, mainHand.m_41777_());
            } else {
                player.m_150109_().m_150079_(mainHand.m_41777_());
            }
        }

        // Off hand
        if (offHand != null && !offHand.m_41619_()) {
            // The off-hand item uses index 0 of f_35976_, with the same rule: fill it when empty,
            // otherwise go through m_150079_.
            ItemStack currentOff = player.m_150109_().f_35976_.get(0);
            if (currentOff.m_41619_()) {
                player.m_150109_().f_35976_.set(0, offHand.m_41777_());
            } else {
                player.m_150109_().m_150079_(offHand.m_41777_());
            }
        }

        // Extras
        if (extras != null) {
            // Each extra goes through m_150079_; null and m_41619_ entries are skipped.
            for (ItemStack stack : extras) {
                if (stack != null && !stack.m_41619_()) player.m_150109_().m_150079_(stack.m_41777_());
            }
        }

        // Called once, after all the slot writes above.
        player.f_36095_.m_38946_();
    }

    /**
     * Shared by the four armor calls; an occupied slot is never overwritten.
     */
    private static void setArmorOrGive(ServerPlayer player, int armorIndex, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        ItemStack current = player.m_150109_().f_35975_.get(armorIndex);
        if (current.m_41619_()) {
            player.m_150109_().f_35975_.set(armorIndex, stack.m_41777_());
        } else {
            player.m_150109_().m_150079_(stack.m_41777_());
        }
    }

    // ===== Network: Choose class =====
    public static class ChooseClassC2SPacket {
        /**
         * Never null, because the constructor swaps null for an empty string.
         */
        private final String classId;

        public ChooseClassC2SPacket(String classId) {
            this.classId = classId == null ? "" : classId;
        }

        /**
         * encode and decode must stay symmetric: one UTF string, read back with a limit of 32767
         * characters.
         */
        public static void encode(ChooseClassC2SPacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.classId); }
        public static ChooseClassC2SPacket decode(FriendlyByteBuf buf) { return new ChooseClassC2SPacket(buf.m_130136_(32767)); }

        /**
         * The capability and inventory work runs inside enqueueWork, i.e. on the server's main
         * thread, not the network thread that delivers the packet.
         */
        public static void handle(ChooseClassC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer player = c.getSender();
                // A packet without a sending server player is dropped.
                if (player == null) return;
                // A player without the stats capability gets nothing, and the packet is still
                // marked handled.
                player.getCapability(HoryzenStatsSystem.PLAYER_STATS).ifPresent(cap -> {
                    HoryzenStatsSystem.PlayerStats stats = (HoryzenStatsSystem.PlayerStats) cap;
                    // A class can be chosen only once. Later packets from the same player do
                    // nothing, unless a live class-reset grant hands the choice on to the reset.
                    if (stats.isClassChosen()) {
                        // On the reset path an unknown id also becomes the Wanderer fallback;
                        // without a class-select grant, the packet changes nothing.
                        if (DialogueSessions.consumeClassSelect(player)) ClassResetSystem.applyReset(player, stats,
                            Objects.requireNonNullElseGet(CLASS_CONFIG.findById(msg.classId), CharacterClassData::fallback));
                        return;
                    }
                    // An unknown id falls back to Wanderer, and the player is still marked as
                    // having chosen, with the id "wanderer".
                    var sel = CLASS_CONFIG.findById(msg.classId);
                    if (sel == null) sel = CharacterClassData.fallback();
                    // The following setters write the class stats in STAT_KEYS order, the same
                    // mapping as applyStatsArray, with missing keys read as BASE_STAT.
                    var chosen = sel;

                    // Apply stats
                    stats.setKraft(chosen.getStat("vitality", BASE_STAT));
                    stats.setStaerke(chosen.getStat("strength", BASE_STAT));
                    stats.setRuestung(chosen.getStat("endurance", BASE_STAT));
                    stats.setIntelligenz(chosen.getStat("intelligence", BASE_STAT));
                    stats.setDexterity(chosen.getStat("dexterity", BASE_STAT));
                    stats.setMind(chosen.getStat("mind", BASE_STAT));
                    stats.setAgility(chosen.getStat("agility", BASE_STAT));
                    stats.setConstitution(chosen.getStat("constitution", BASE_STAT));

                    // Setting the flag here sends any later packet from this player into the reset
                    // branch above.
                    stats.setChosenClass(chosen.id);
                    stats.setClassChosen(true);
                    // applyStats and syncToClient run only after all eight stats and the class
                    // fields are set; the dodge skill and the gear come after them.
                    HoryzenStatsSystem.applyStats(player);
                    HoryzenStatsSystem.syncToClient(player);

                    // Grant dodge skill via a permission-level-4 command with suppressed output
                    grantDodgeSkill(player, chosen.dodgeSkill);

                    // Hand out gear
                    OriginClassSystem.giveClassGearNow(player, chosen.mainHand, chosen.offHand, chosen.armorHead,
                        chosen.armorChest, chosen.armorLegs, chosen.armorBoots, new ArrayList<>(chosen.extras));
                });
            });
            // Marks the packet handled as soon as the work is queued, before that work has run.
            c.setPacketHandled(true);
        }
    }
}
