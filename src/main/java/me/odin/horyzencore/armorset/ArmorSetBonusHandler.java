/*
 * Grants armor set bonuses to server players and describes them in armor tooltips on the client.
 * Every few ticks, and on login, respawn and clone, each player's worn armor is grouped by
 * material key. Each key is resolved to a set definition from a JSON config, and the resulting
 * attribute amounts and effects are reconciled against what the player already has. The config is
 * parsed once into an immutable snapshot held in a volatile field and replaced whole by
 * reloadConfig; both the server sync and the tooltip read it through getConfig, which loads it on
 * first use. Modifier identities come from BonusKey's name-based UUIDs, and granted effects are
 * tracked per player UUID so revocation considers only effects from the previous sync.
 */
package me.odin.horyzencore.armorset;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.tooltip.TooltipParts;
import me.odin.horyzencore.util.AttributeText;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorSetBonusHandler {

    /**
     * Pretty-printing Gson used only by writeDefaultConfig when it writes the built-in defaults to
     * disk.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved against the Forge config directory in loadConfig.
     */
    private static final String CONFIG_FILE_NAME = "horyzencore_armor_sets.json";
    /**
     * Shared name of every modifier this class adds; modifiers are found and removed by their
     * BonusKey UUID, never by this name.
     */
    private static final String MODIFIER_NAME = "horyzencore_armor_set";
    /**
     * The slot order fixes the scan order in countMaterials, and with it the order of the counted
     * material keys.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    // Immutable snapshot so a reload is a single atomic reference swap.
    private static final Object CONFIG_LOCK = new Object();
    /**
     * Null until the first getConfig or reloadConfig call; volatile so a tick thread sees a
     * replaced snapshot without taking CONFIG_LOCK.
     */
    private static volatile ArmorSetConfig config;

    // Cache of armor item -> material key.
    private static final Map<ArmorItem, String> MATERIAL_KEYS = new ConcurrentHashMap<>();
    /**
     * Item classes already warned about in materialKey, so a failing material read is logged once
     * per class rather than on every scan.
     */
    private static final Set<Class<?>> WARNED_ITEMS = ConcurrentHashMap.newKeySet();

    // Per-player snapshot of the effects we granted last sync, for safe revocation.
    private static final Map<UUID, Set<MobEffect>> GRANTED_EFFECTS = new ConcurrentHashMap<>();

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private ArmorSetBonusHandler() {}

    // ===========================
    // Live sync
    // ===========================

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Loads the config, creating the file first if it is missing, when the server starts;
        // without this call, the first getConfig from a tick or tooltip would do the load.
        reloadConfig();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server side is handled, so each server player is checked at
        // most once per tick and client-side ticks return at once.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ArmorSetConfig current = getConfig();
        // Runs updateBonuses only when f_19797_ is a multiple of checkIntervalTicks, e.g. with the
        // default 20 on values 0, 20, 40 and so on; parseConfig clamps the interval to 5..200, so
        // the modulus never divides by zero.
        if (player.f_19797_ % current.checkIntervalTicks != 0) {
            return;
        }
        updateBonuses(player, current);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Syncs at once on login instead of waiting for the next interval tick.
            updateBonuses(player, getConfig());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Brings the respawned player in line at once rather than on the next interval tick.
            updateBonuses(player, getConfig());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer replacement) {
            updateBonuses(replacement, getConfig());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops only the tracking record; effects still on the player are left to run out on their
        // own, and after the next login the empty record means syncEffects will not revoke them
        // early.
        GRANTED_EFFECTS.remove(event.getEntity().m_20148_());
    }

    /**
     * Adds up the bonuses owed for the worn armor, then brings every known modifier and the
     * granted effects in line with that total. Worked case: four chainmail pieces give two_piece
     * armor 1.0 plus full_set armor 2.0, merged under the same ADDITION key into one modifier of
     * 3.0.
     */
    private static void updateBonuses(ServerPlayer player, ArmorSetConfig current) {
        Map<String, Integer> counts = countMaterials(player);

        Map<BonusKey, Double> wanted = new HashMap<>();
        Map<MobEffect, Integer> effects = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            int pieces = entry.getValue();
            // A single piece of a material never earns anything, so such materials are skipped
            // before resolving.
            if (pieces < 2) {
                continue;
            }
            SetDefinition definition = current.resolve(entry.getKey());
            if (definition == null) {
                continue;
            }
            // Each material with two or more pieces adds its two_piece amounts, so different half
            // sets stack; with the defaults, two chainmail plus two netherite give armor 1.0 and
            // knockback_resistance 0.1 together.
            definition.twoPiece.forEach((key, amount) -> wanted.merge(key, amount, Double::sum));
            // Four pieces of one material fill every slot in ARMOR_SLOTS, so at most one material
            // per player reaches its full set and effects.
            if (pieces >= 4) {
                definition.fullSet.forEach((key, amount) -> wanted.merge(key, amount, Double::sum));
                definition.effects.forEach((effect, amplifier) -> effects.merge(effect, amplifier, Math::max));
            }
        }

        // Reconcile every bonus the current config knows about, so bonuses that
        // no longer apply are removed.
        for (BonusKey known : current.knownBonuses) {
            // Keys missing from wanted get 0.0, which syncModifier treats as a request to remove
            // any modifier with that UUID.
            syncModifier(player, known, wanted.getOrDefault(known, 0.0));
        }
        // Effects use the same interval as the tick check, so their duration can outlast the gap
        // to the next sync.
        syncEffects(player, effects, current.checkIntervalTicks);

        // Runs after all modifiers are changed, so m_21223_ is compared with the updated m_21233_
        // and lowered to it when it now exceeds it.
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Makes the modifier under the key's UUID match wantedAmount: removes it for zero, keeps it
     * untouched when operation and amount already match, and otherwise replaces it. A player with
     * no instance of the attribute is skipped.
     */
    private static void syncModifier(Player player, BonusKey key, double wantedAmount) {
        Attribute attribute = key.attribute;
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        UUID id = key.modifierId;
        AttributeModifier existing = instance.m_22111_(id);

        // Amounts within 1.0e-9 of zero count as zero, so sums that cancel out, such as 0.5 and
        // -0.5, remove the modifier rather than leave a zero one behind.
        if (Math.abs(wantedAmount) < 1.0e-9) {
            if (existing != null) {
                instance.m_22120_(id);
            }
            return;
        }
        // Skipping an unchanged modifier keeps the periodic sync from removing and re-adding the
        // same modifier on every interval.
        if (existing != null
                && existing.m_22217_() == key.operation
                && Math.abs(existing.m_22218_() - wantedAmount) < 1.0e-9) {
            return;
        }
        // Reached when the operation or amount differs; the stale modifier is removed so the
        // replacement can take its UUID.
        if (existing != null) {
            instance.m_22120_(id);
        }
        AttributeModifier modifier = new AttributeModifier(id, MODIFIER_NAME, wantedAmount, key.operation);
        // Max health is added as a permanent modifier; all other bonuses are transient.
        if (attribute == Attributes.f_22276_) {
            instance.m_22125_(modifier);
        } else {
            instance.m_22118_(modifier);
        }
    }

    /**
     * Revokes effects granted at the last sync that are no longer wanted, then grants or refreshes
     * each wanted one, and finally records the wanted effects as this player's granted set.
     */
    private static void syncEffects(ServerPlayer player, Map<MobEffect, Integer> wanted, int interval) {
        Set<MobEffect> previous = GRANTED_EFFECTS.getOrDefault(player.m_20148_(), Set.of());
        // Effects last a little longer than one check interval, so they stay
        // active between refreshes.
        int duration = interval + 60;

        for (MobEffect effect : previous) {
            if (wanted.containsKey(effect)) {
                continue;
            }
            // Only effects from the previous grant record are removed, and only when the active
            // instance passes m_19571_ and has no more than duration left; any other instance of
            // that effect stays.
            MobEffectInstance active = player.m_21124_(effect);
            if (active == null || !active.m_19571_() || active.m_19557_() > duration) {
                continue; // not an ambient effect we granted: leave it alone
            }
            player.m_21195_(effect);
        }

        for (Map.Entry<MobEffect, Integer> entry : wanted.entrySet()) {
            MobEffectInstance active = player.m_21124_(entry.getKey());
            // A wanted effect is skipped when the active instance has a higher m_19564_ than the
            // wanted amplifier, or fails m_19571_ with more than duration left; otherwise a fresh
            // instance is passed to m_7292_.
            if (active != null && (active.m_19564_() > entry.getValue()
                    || (!active.m_19571_() && active.m_19557_() > duration))) {
                continue; // stronger or not ours: leave it alone
            }
            // Ambient and without particles; refreshed every sync and runs out
            // once the set is no longer worn.
            player.m_7292_(new MobEffectInstance(
                    entry.getKey(), duration, entry.getValue(), true, false, true));
        }

        // An empty wanted map removes the entry rather than storing an empty set, so the map holds
        // only players with set effects.
        if (wanted.isEmpty()) {
            GRANTED_EFFECTS.remove(player.m_20148_());
        } else {
            // Set.copyOf stores an immutable snapshot of the keys for the next sync to compare
            // against.
            GRANTED_EFFECTS.put(player.m_20148_(), Set.copyOf(wanted.keySet()));
        }
    }

    // ===========================
    // Armor scanning
    // ===========================

    private static Map<String, Integer> countMaterials(Player player) {
        // Materials keep the order in which they were first seen in ARMOR_SLOTS.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = player.m_6844_(slot);
            // Empty slots and non-armor items fail the instanceof check here.
            if (!(stack.m_41720_() instanceof ArmorItem armorItem) || armorItem.m_40402_() != slot) {
                continue; // only armor worn in its own slot counts
            }
            String key = materialKey(armorItem);
            // Items with no material key, such as ones missing from the item registry, are not
            // counted.
            if (key != null) {
                counts.merge(key, 1, Integer::sum);
            }
        }
        return counts;
    }

    /** Number of pieces the player currently wears of the given material key. */
    private static int equippedPieceCount(Player player, String wantedMaterial) {
        // Rescans all four slots on every call; a material not worn gives 0.
        Integer count = countMaterials(player).get(wantedMaterial);
        return count == null ? 0 : count;
    }

    /**
     * Returns the cached key for this item, or reads its material and builds the key through
     * ArmorMaterialCompat. A null return means the item has no registry id; nothing is cached, so
     * the lookup is retried next time.
     */
    private static String materialKey(ArmorItem representative) {
        String cached = MATERIAL_KEYS.get(representative);
        if (cached != null) {
            return cached;
        }
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(representative);
        if (itemId == null) {
            return null;
        }
        ArmorMaterial material;
        try {
            // The read is guarded because it can throw; any RuntimeException or LinkageError
            // leaves material null, and null is what ArmorMaterialCompat.key then receives.
            material = representative.m_40401_();
        } catch (RuntimeException | LinkageError failure) {
            // Set.add returns true only the first time a class is seen, which limits the warning
            // to one per item class.
            if (WARNED_ITEMS.add(representative.getClass())) {
                Horyzencore.LOGGER.warn(
                        "Could not read armor material for {}; using item family", itemId, failure);
            }
            material = null;
        }
        // Effectively final copy of material, needed because the lambda below cannot capture the
        // reassigned variable.
        ArmorMaterial resolved = material;
        // Vanilla materials are keyed under "minecraft"; others take the
        // namespace of their item.
        String namespace = material instanceof ArmorMaterials ? "minecraft" : itemId.m_135827_();
        String key = ArmorMaterialCompat.key(material,
                () -> resolved == null ? "" : resolved.m_6082_(),
                namespace, itemId.m_135815_());
        // Cached per item instance; reloadConfig leaves this cache untouched.
        MATERIAL_KEYS.put(representative, key);
        return key;
    }

    // ===========================
    // Configuration
    // ===========================

    private record SetDefinition(boolean enabled,
                                 String displayName,
                                 List<String> lore,
                                 Map<BonusKey, Double> twoPiece,
                                 Map<BonusKey, Double> fullSet,
                                 Map<MobEffect, Integer> effects) {

        /**
         * Defensive copies make the record immutable while keeping the insertion order of each
         * map, which the tooltip uses to list bonuses in config order.
         */
        private SetDefinition {
            lore = List.copyOf(lore);
            twoPiece = Collections.unmodifiableMap(new LinkedHashMap<>(twoPiece));
            fullSet = Collections.unmodifiableMap(new LinkedHashMap<>(fullSet));
            effects = Collections.unmodifiableMap(new LinkedHashMap<>(effects));
        }

        /**
         * False for a set with only a display name or lore; the tooltip then shows nothing for it.
         */
        boolean hasBonuses() {
            return !twoPiece.isEmpty() || !fullSet.isEmpty() || !effects.isEmpty();
        }
    }

    /**
     * knownBonuses holds every BonusKey of any set, including disabled ones, and of the fallback,
     * so modifiers left by a set that is now disabled or unworn are still found and removed.
     */
    private record ArmorSetConfig(int checkIntervalTicks,
                                  Map<String, SetDefinition> sets,
                                  SetDefinition moddedFallback,
                                  List<BonusKey> knownBonuses) {

        private ArmorSetConfig {
            // Only sets is copied here; parseConfig already passes knownBonuses as an immutable
            // copy.
            sets = Collections.unmodifiableMap(new LinkedHashMap<>(sets));
        }

        /** Explicit entries beat the fallback; disabled entries never re-fall back. */
        private SetDefinition resolve(String materialKey) {
            // Worked cases: "minecraft:iron" finds its exact entry; "mymod:cobalt" with no entry
            // tries "cobalt", then falls to moddedFallback because its namespace is not minecraft;
            // "minecraft:copper" with no entry gets null.
            SetDefinition exact = sets.get(normalizeKey(materialKey));
            if (exact != null) {
                return exact.enabled ? exact : null;
            }
            // Also accept a config key without the namespace.
            int separator = materialKey.indexOf(':');
            // A separator at the last character leaves no short key to try.
            if (separator >= 0 && separator + 1 < materialKey.length()) {
                SetDefinition shortKey = sets.get(materialKey.substring(separator + 1));
                if (shortKey != null) {
                    return shortKey.enabled ? shortKey : null;
                }
            }
            // A key with no namespace, or an empty one such as ":x", is never treated as modded.
            boolean isModded = separator > 0 && !materialKey.startsWith("minecraft:");
            return isModded && moddedFallback != null && moddedFallback.enabled ? moddedFallback : null;
        }
    }

    // ===========================
    // Reload
    // ===========================

    public static void reloadConfig() {
        // The lock serializes reloads with the lazy load in getConfig so two loads cannot
        // interleave; readers keep the old snapshot until the assignment.
        synchronized (CONFIG_LOCK) {
            config = loadConfig();
        }
    }

    /**
     * Double-checked lazy load: the volatile read serves every call after the first, and the
     * second null check under the lock stops two threads from both loading.
     */
    private static ArmorSetConfig getConfig() {
        ArmorSetConfig current = config;
        if (current != null) {
            return current;
        }
        synchronized (CONFIG_LOCK) {
            if (config == null) {
                config = loadConfig();
            }
            return config;
        }
    }

    private static ArmorSetConfig loadConfig() {
        Path path = FMLPaths.CONFIGDIR.get().resolve(CONFIG_FILE_NAME);
        // A missing file is written with defaults and then read back; if writing fails, the read
        // below fails too and the in-memory defaults are used.
        if (Files.notExists(path)) {
            writeDefaultConfig(path);
        }

        JsonObject root;
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            // A file holding a JSON array, a bare value or nothing at all is rejected here and
            // handled like any other parse failure.
            if (!parsed.isJsonObject()) {
                throw new IllegalArgumentException("root must be a JSON object");
            }
            root = parsed.getAsJsonObject();
        } catch (Exception exception) {
            // A broken file is never rewritten; the built-in defaults are used instead.
            Horyzencore.LOGGER.error("Could not load {}. Defaults are used; the broken file was left untouched.",
                    path, exception);
            root = defaultJson();
        }

        // parseConfig tolerates missing or malformed keys, so even a partly valid file yields a
        // usable config.
        ArmorSetConfig loaded = parseConfig(root);
        Horyzencore.LOGGER.info("Loaded {} armor sets from {}", loaded.sets.size(), path.getFileName());
        return loaded;
    }

    private static void writeDefaultConfig(Path path) {
        try {
            // Creates the config directory if needed; any IO failure is logged and loadConfig
            // carries on.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(defaultJson(), writer);
            }
        } catch (Exception exception) {
            Horyzencore.LOGGER.error("Could not create default armor set config at {}", path, exception);
        }
    }

    /**
     * Builds the snapshot from the JSON tree; top-level keys it does not read, such as "_comment",
     * are ignored.
     */
    private static ArmorSetConfig parseConfig(JsonObject root) {
        int interval = 20;
        try {
            if (root.has("check_interval_ticks")) {
                // Clamped to 5..200: a value of 1 becomes 5, 1000 becomes 200, and a non-numeric
                // value throws and leaves the default of 20.
                interval = Math.max(5, Math.min(200, root.get("check_interval_ticks").getAsInt()));
            }
        } catch (RuntimeException ignored) {
        }

        SetDefinition fallback = null;
        // A fallback that is missing or not an object stays null, and modded materials without
        // their own entry then get no bonuses.
        if (root.has("modded_fallback") && root.get("modded_fallback").isJsonObject()) {
            fallback = parseSet(root.getAsJsonObject("modded_fallback"));
        }

        Map<String, SetDefinition> sets = new LinkedHashMap<>();
        if (root.has("sets") && root.get("sets").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("sets").entrySet()) {
                if (!entry.getValue().isJsonObject()) {
                    continue;
                }
                // Keys are normalized so "Minecraft:Iron" matches the "minecraft:iron" key that
                // resolve looks up; two spellings that normalize alike keep the later entry.
                String key = normalizeKey(entry.getKey());
                if (!key.isBlank()) {
                    sets.put(key, parseSet(entry.getValue().getAsJsonObject()));
                }
            }
        }

        // The LinkedHashSet drops duplicates by modifierId, since BonusKey equality uses only that
        // UUID.
        Set<BonusKey> known = new LinkedHashSet<>();
        // These entries are seeded first so a saved max-health modifier is always reconciled, even
        // after a config drops every health bonus.
        known.add(BonusKey.of(Attributes.f_22276_,
                ForgeRegistries.ATTRIBUTES.getKey(Attributes.f_22276_), AttributeModifier.Operation.ADDITION));
        known.add(BonusKey.of(Attributes.f_22276_,
                ForgeRegistries.ATTRIBUTES.getKey(Attributes.f_22276_), AttributeModifier.Operation.MULTIPLY_BASE));
        // Disabled sets still contribute their keys here.
        for (SetDefinition definition : sets.values()) {
            known.addAll(definition.twoPiece.keySet());
            known.addAll(definition.fullSet.keySet());
        }
        if (fallback != null) {
            known.addAll(fallback.twoPiece.keySet());
            known.addAll(fallback.fullSet.keySet());
        }

        return new ArmorSetConfig(interval, sets, fallback, List.copyOf(known));
    }

    private static SetDefinition parseSet(JsonObject object) {
        // "enabled" defaults to true when the key is missing or when getAsBoolean throws.
        boolean enabled = !object.has("enabled") || safeBoolean(object.get("enabled"), true);
        String displayName = object.has("display_name")
                ? sanitizeText(safeString(object.get("display_name")), 64) : "";

        List<String> lore = new ArrayList<>();
        if (object.has("lore") && object.get("lore").isJsonArray()) {
            for (JsonElement line : object.getAsJsonArray("lore")) {
                // Stops at the sixth kept line or at the first non-primitive entry; lines that
                // sanitize to blank are dropped without counting toward the six.
                if (lore.size() >= 6 || !line.isJsonPrimitive()) {
                    break;
                }
                String clean = sanitizeText(line.getAsString(), 160);
                if (!clean.isBlank()) {
                    lore.add(clean);
                }
            }
        }

        Map<BonusKey, Double> twoPiece = new LinkedHashMap<>();
        // two_piece and full_set amounts use ADDITION; full_set_percent goes into the same fullSet
        // map under MULTIPLY_BASE keys, so one attribute can have both a flat and a percent entry.
        readBonuses(object, "two_piece", AttributeModifier.Operation.ADDITION, twoPiece);

        Map<BonusKey, Double> fullSet = new LinkedHashMap<>();
        readBonuses(object, "full_set", AttributeModifier.Operation.ADDITION, fullSet);
        readBonuses(object, "full_set_percent", AttributeModifier.Operation.MULTIPLY_BASE, fullSet);

        Map<MobEffect, Integer> effects = new LinkedHashMap<>();
        if (object.has("full_set_effects") && object.get("full_set_effects").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject("full_set_effects").entrySet()) {
                // Entries whose key yields null from m_135820_, or names no registered effect, are
                // skipped.
                ResourceLocation id = ResourceLocation.m_135820_(entry.getKey().trim());
                MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
                if (effect == null) {
                    continue; // unknown effect from an uninstalled mod
                }
                int amplifier = 0;
                try {
                    // Amplifier is clamped to 0..4, and a non-numeric value leaves 0; e.g. 9
                    // becomes 4 and -1 becomes 0.
                    amplifier = Math.max(0, Math.min(4, entry.getValue().getAsInt()));
                } catch (RuntimeException ignored) {
                }
                effects.put(effect, amplifier);
            }
        }

        return new SetDefinition(enabled, displayName, lore, twoPiece, fullSet, effects);
    }

    /**
     * Adds each valid amount under a BonusKey built from the attribute, its parsed id and the
     * given operation; merge sums amounts that land on the same key.
     */
    private static void readBonuses(JsonObject object, String key,
                                    AttributeModifier.Operation operation, Map<BonusKey, Double> out) {
        if (!object.has(key) || !object.get(key).isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : object.getAsJsonObject(key).entrySet()) {
            ResourceLocation id = ResourceLocation.m_135820_(entry.getKey().trim());
            Attribute attribute = id == null ? null : ForgeRegistries.ATTRIBUTES.getValue(id);
            if (attribute == null) {
                continue; // unknown attribute from an uninstalled mod
            }
            double amount;
            try {
                amount = entry.getValue().getAsDouble();
            } catch (RuntimeException ignored) {
                continue;
            }
            // Zero, NaN, infinite values and amounts beyond ±1000 are dropped, so 1500 is skipped
            // entirely rather than clamped.
            if (Double.isFinite(amount) && amount != 0.0 && Math.abs(amount) <= 1000.0) {
                out.merge(BonusKey.of(attribute, id, operation), amount, Double::sum);
            }
        }
    }

    /**
     * Built-in defaults, used both to create the file and as the fallback when the file cannot be
     * read. The "_comment" array only documents the format.
     */
    private static JsonObject defaultJson() {
        JsonObject root = new JsonObject();
        JsonArray comment = new JsonArray();
        comment.add("Armor pieces are grouped by material key (namespace:material). Unknown modded materials use modded_fallback.");
        comment.add("two_piece: active with 2+ pieces (two different 2-piece sets stack). full_set: active with all 4 pieces.");
        comment.add("Bonuses are attribute id -> amount (ADDITION). full_set_percent uses MULTIPLY_BASE (0.1 = +10%).");
        comment.add("movement_speed 0.01 is about +10% walking speed. full_set_effects: effect id -> amplifier (0 = level I).");
        comment.add("Attributes or effects from mods that are not installed are skipped silently.");
        root.add("_comment", comment);
        root.addProperty("check_interval_ticks", 20);

        // An empty display name makes the tooltip derive a name from the material key through
        // materialDisplayName.
        root.add("modded_fallback", set(
                "", "A complete set resonates with its shared material.",
                bonuses("minecraft:generic.max_health", 2.0),
                bonuses("minecraft:generic.max_health", 2.0,
                        "minecraft:generic.attack_damage", 0.75,
                        "minecraft:generic.armor", 1.5,
                        "irons_spellbooks:spell_power", 0.05),
                new JsonObject()));

        JsonObject sets = new JsonObject();
        sets.add("minecraft:leather", set("Leather", "Light on your feet.",
                bonuses("minecraft:generic.movement_speed", 0.005),
                bonuses("minecraft:generic.max_health", 2.0,
                        "minecraft:generic.movement_speed", 0.01),
                effects()));
        sets.add("minecraft:chainmail", set("Chainmail", "Linked rings turn aside the sharpest blows.",
                bonuses("minecraft:generic.armor", 1.0),
                bonuses("minecraft:generic.max_health", 4.0,
                        "minecraft:generic.armor", 2.0,
                        "minecraft:generic.knockback_resistance", 0.1),
                effects()));
        sets.add("minecraft:iron", set("Iron", "Reliable steel for a seasoned adventurer.",
                bonuses("minecraft:generic.max_health", 2.0),
                bonuses("minecraft:generic.max_health", 2.0,
                        "minecraft:generic.attack_damage", 1.0,
                        "minecraft:generic.armor", 2.0),
                effects()));
        // Attributes of other mods, such as irons_spellbooks:spell_power, are dropped by
        // readBonuses when not registered.
        sets.add("minecraft:gold", set("Golden", "Ancient magic hums through every piece.",
                bonuses("irons_spellbooks:spell_power", 0.04),
                bonuses("minecraft:generic.max_health", 2.0,
                        "minecraft:generic.luck", 1.0,
                        "irons_spellbooks:spell_power", 0.08),
                effects("minecraft:luck", 0)));
        sets.add("minecraft:diamond", set("Diamond", "Unyielding focus, honed to a brilliant edge.",
                bonuses("minecraft:generic.armor_toughness", 1.0),
                bonuses("minecraft:generic.max_health", 6.0,
                        "minecraft:generic.attack_damage", 1.5,
                        "minecraft:generic.armor", 3.0),
                effects()));
        sets.add("minecraft:netherite", set("Netherite", "Forged beyond fire. Built to conquer.",
                bonuses("minecraft:generic.knockback_resistance", 0.1),
                bonuses("minecraft:generic.max_health", 8.0,
                        "minecraft:generic.attack_damage", 2.0,
                        "minecraft:generic.armor", 4.0),
                effects("minecraft:fire_resistance", 0)));
        // Turtle has no two_piece bonus, so its tooltip shows only the (4) section.
        sets.add("minecraft:turtle", set("Turtle", "Born of the tides.",
                new JsonObject(),
                bonuses("minecraft:generic.armor", 2.0),
                effects("minecraft:water_breathing", 0, "minecraft:dolphins_grace", 0)));

        root.add("sets", sets);
        return root;
    }

    private static JsonObject set(String displayName, String loreLine,
                                  JsonObject twoPiece, JsonObject fullSet, JsonObject fullSetEffects) {
        JsonObject object = new JsonObject();
        object.addProperty("enabled", true);
        object.addProperty("display_name", displayName);
        JsonArray lore = new JsonArray();
        lore.add(loreLine);
        object.add("lore", lore);
        object.add("two_piece", twoPiece);
        object.add("full_set", fullSet);
        // Every default set gets an empty full_set_percent object; no default uses percent
        // bonuses.
        object.add("full_set_percent", bonuses());
        object.add("full_set_effects", fullSetEffects);
        return object;
    }

    /**
     * Reads pairs as id then amount; amounts must be Double values such as 2.0, since an Integer
     * would fail the cast, and an odd trailing element is ignored.
     */
    private static JsonObject bonuses(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.addProperty((String) pairs[i], (Double) pairs[i + 1]);
        }
        return object;
    }

    /**
     * Same pairing as bonuses, but amplifiers must be Integer values.
     */
    private static JsonObject effects(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.addProperty((String) pairs[i], (Integer) pairs[i + 1]);
        }
        return object;
    }

    /**
     * Returns fallback when getAsBoolean throws, e.g. for an array or object.
     */
    private static boolean safeBoolean(JsonElement element, boolean fallback) {
        try {
            return element.getAsBoolean();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Non-string elements such as arrays give an empty string, which parseSet stores as a blank
     * display name.
     */
    private static String safeString(JsonElement element) {
        try {
            return element.getAsString();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Drops control characters, DEL and the section sign, stops once maxLength characters are
     * kept, then trims; e.g. "  §aIron  " with maxLength 64 gives "aIron".
     */
    private static String sanitizeText(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        StringBuilder clean = new StringBuilder(Math.min(value.length(), maxLength));
        for (int index = 0; index < value.length() && clean.length() < maxLength; index++) {
            char character = value.charAt(index);
            if (character < 0x20 || character == 0x7F || character == '\u00A7') {
                continue;
            }
            clean.append(character);
        }
        return clean.toString().trim();
    }

    /**
     * Trims, lowercases with Locale.ROOT and turns spaces into underscores: " Minecraft:Iron Ore "
     * becomes "minecraft:iron_ore", and null becomes "".
     */
    private static String normalizeKey(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Builds a title from the part after the colon: "mymod:dark-steel" gives "Dark Steel", and a
     * path with no words, such as "mymod:_", gives "Unknown".
     */
    private static String materialDisplayName(String materialKey) {
        int separator = materialKey.indexOf(':');
        String path = separator >= 0 ? materialKey.substring(separator + 1) : materialKey;
        StringBuilder display = new StringBuilder();
        for (String word : path.replace('-', '_').split("_")) {
            if (word.isBlank()) {
                continue;
            }
            if (!display.isEmpty()) {
                display.append(' ');
            }
            display.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return display.isEmpty() ? "Unknown" : display.toString();
    }

    // ===========================
    // Internal types
    // ===========================

    /** Stable identity of one modifier slot, so it can be updated or removed. */
    private record BonusKey(Attribute attribute, ResourceLocation id,
                            AttributeModifier.Operation operation, UUID modifierId) {

        /**
         * The UUID is name-based on the id and operation, so a bonus gets the same UUID on every
         * run and a modifier still on a player from an earlier run is matched again; armor under
         * ADDITION and under MULTIPLY_BASE get different UUIDs. A null id becomes
         * minecraft:unknown.
         */
        static BonusKey of(Attribute attribute, ResourceLocation id, AttributeModifier.Operation operation) {
            ResourceLocation safeId = id == null ? new ResourceLocation("minecraft", "unknown") : id;
            UUID uuid = UUID.nameUUIDFromBytes(
                    ("horyzencore:armor_set:" + safeId + ":" + operation.name())
                            .getBytes(StandardCharsets.UTF_8));
            return new BonusKey(attribute, safeId, operation, uuid);
        }

        @Override
        public boolean equals(Object other) {
            // Equality and hashing use only modifierId, so keys with the same id and operation
            // collapse in maps and sets even when built separately.
            return other instanceof BonusKey key && key.modifierId.equals(modifierId);
        }

        @Override
        public int hashCode() {
            return modifierId.hashCode();
        }
    }

    // ===========================
    // Client tooltips
    // ===========================

    @Mod.EventBusSubscriber(modid = "horyzencore", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ClientEvents {
        private ClientEvents() {}

        @SubscribeEvent
        public static void onItemTooltip(ItemTooltipEvent event) {
            // Runs on the client and reads the same config snapshot through getConfig.
            if (!(event.getItemStack().m_41720_() instanceof ArmorItem armorItem)) {
                return;
            }
            String key = materialKey(armorItem);
            if (key == null) {
                return;
            }
            SetDefinition definition = getConfig().resolve(key);
            if (definition == null || !definition.hasBonuses()) {
                return;
            }

            String name = definition.displayName.isBlank()
                    ? materialDisplayName(key) : definition.displayName;
            // event.getEntity() can be null; the set section then shows zero pieces.
            Player player = event.getEntity();
            // Counts the viewer's worn pieces of this material, so hovering iron while wearing
            // three iron pieces shows 3 / 4 with the two-piece lines active.
            int pieces = player == null ? 0 : equippedPieceCount(player, key);
            boolean twoActive = pieces >= 2;
            boolean fullActive = pieces >= 4;
            List<Component> tooltip = event.getToolTip();

            // A spacer, the set name, and a pip bar showing worn pieces ("2 / 4").
            tooltip.add(Component.m_237119_());
            // One color marks a complete set and another any lower count, including zero.
            int stateColor = fullActive ? 0x7ED957 : 0xE8B84A;
            tooltip.add(TooltipParts.header(name + " Set", stateColor));
            tooltip.add(TooltipParts.pips("Pieces", pieces, 4, stateColor, pieces + " / 4"));

            // A section header is added only when that section has content; the (4) section shows
            // for full-set attributes or effects.
            if (!definition.twoPiece.isEmpty()) {
                tooltip.add(Component.m_237113_("   (2) ")
                        .m_130940_(twoActive ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                        .m_7220_(Component.m_237113_("pieces").m_130940_(ChatFormatting.GRAY)));
                definition.twoPiece.forEach((bonus, amount) ->
                        tooltip.add(bonusLine(bonus, amount, twoActive)));
            }
            if (!definition.fullSet.isEmpty() || !definition.effects.isEmpty()) {
                tooltip.add(Component.m_237113_("   (4) ")
                        .m_130940_(fullActive ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                        .m_7220_(Component.m_237113_("pieces").m_130940_(ChatFormatting.GRAY)));
                definition.fullSet.forEach((bonus, amount) ->
                        tooltip.add(bonusLine(bonus, amount, fullActive)));
                definition.effects.forEach((effect, amplifier) -> {
                    MutableComponent effectName = Component.m_237115_(effect.m_19481_());
                    // Amplifier 0 shows the bare effect name, amplifier 1 appends " 2", and so on
                    // up to " 5" for the clamped maximum of 4.
                    if (amplifier > 0) {
                        effectName = effectName.m_130946_(" " + (amplifier + 1));
                    }
                    tooltip.add(Component.m_237113_("     ✦ ")
                            .m_130940_(fullActive ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY)
                            .m_7220_(effectName.m_130940_(fullActive ? ChatFormatting.GREEN : ChatFormatting.GRAY)));
                });
            }
            // Lore was sanitized in parseSet, so config text cannot carry section-sign formatting
            // into these lines.
            for (String line : definition.lore) {
                tooltip.add(Component.m_237113_("   " + line)
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            }
        }

        /**
         * The bullet turns gold and the text green when the section is active, both grey
         * otherwise; the text itself comes from AttributeText.describe.
         */
        private static Component bonusLine(BonusKey bonus, double amount, boolean active) {
            return Component.m_237113_("     • ")
                    .m_130940_(active ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY)
                    .m_7220_(AttributeText.describe(bonus.id(), amount, bonus.operation())
                            .m_130940_(active ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        }
    }
}
