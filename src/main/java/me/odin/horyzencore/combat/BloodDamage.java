/*
 * Gives configured weapons a special attack. Each player's hits with a listed item are counted,
 * and on every Nth hit a chance roll decides whether it fires. When it fires, the hit gains bonus
 * damage equal to a fraction of the target's max health, the target is marked to skip the damage
 * cap, and the attacker hurts themself by a fraction of their own max health. Weapon settings come
 * from a JSON file in the config folder, which is written with defaults when missing. init loads
 * that file and then registers the listener.
 */
package me.odin.horyzencore.combat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import me.odin.horyzencore.Horyzencore;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = Horyzencore.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BloodDamage {

    /**
     * One shared instance. reloadConfig refills it in place, so the listener picks up new values
     * on the next hit.
     */
    private static final WeaponSpecialConfig CONFIG = new WeaponSpecialConfig();
    /**
     * Maps player UUID to item id to hit count. A player's counts stay until clearPlayer removes
     * them.
     */
    private static final Map<UUID, Map<String, Integer>> HIT_COUNTERS = new ConcurrentHashMap<>();
    // Players currently taking their own self-damage; guards against re-entering the handler.
    private static final Set<UUID> PROCESSING = ConcurrentHashMap.newKeySet();

    // Entities whose current hit should bypass the damage cap.
    // Populated in CombatListener when the special attack triggers.
    public static final Set<UUID> BYPASS_CAP = ConcurrentHashMap.newKeySet();

    /**
     * The config loads before the listener is registered, so the first hit already sees the
     * configured weapons.
     */
    public static void init() {
        CONFIG.load();
        MinecraftForge.EVENT_BUS.register(new CombatListener());
    }

    public static void reloadConfig() {
        CONFIG.load();
    }

    // -------------------------------------------------------------------------
    // Event handler — HIGHEST so the bonus is added before lower-priority
    // LivingHurtEvent listeners run.
    // -------------------------------------------------------------------------

    public static class CombatListener {

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onLivingHurt(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().m_5776_()) return;

            DamageSource src = event.getSource();
            // Only damage whose m_7639_ is a ServerPlayer counts. The pattern binds that player
            // for the rest of the method.
            if (!(src.m_7639_() instanceof ServerPlayer player)) return;

            LivingEntity target = event.getEntity();
            if (target == player) return;

            if (PROCESSING.contains(player.m_20148_())) return;

            ItemStack held = player.m_21205_();
            if (held.m_41619_()) return;

            // The full registry key string, such as minecraft:diamond_sword, is what the config
            // and the hit counters are keyed by.
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
            if (itemId == null) return;
            String itemKey = itemId.toString();

            WeaponSpecialConfig.WeaponEntry entry = CONFIG.getEntry(itemKey);
            if (entry == null) return;

            // Every hit with a configured weapon counts, whether or not it triggers. With
            // hitsRequired 10, hits 1 to 9 return here, and the 10th passes on.
            int hits = incrementHits(player.m_20148_(), itemKey);
            if (hits < entry.hitsRequired) return;

            // The count resets before the roll, so a failed roll also starts a new run of hits.
            // With 10 hits and a 0.5 chance, a trigger comes about every 20 hits on average.
            resetHits(player.m_20148_(), itemKey);

            double roll = ThreadLocalRandom.current().nextDouble();
            // nextDouble is in [0, 1), so a chance of 1.0 always triggers and 0.0 never does.
            if (roll >= entry.triggerChance) return;

            // Triggered — mark the target to bypass the damage cap
            BYPASS_CAP.add(target.m_20148_());

            // Both values use max health, not current health. For example, a 40-health target with
            // 0.10 gets 4 bonus damage, and a 20-health attacker with 0.15 takes 3.
            float targetBonusDamage = (float)(target.m_21233_() * entry.targetDamagePercent);
            float selfDamage        = (float)(player.m_21233_() * entry.selfDamagePercent);

            // Bonus damage is added on top of the base hit
            event.setAmount(event.getAmount() + targetBonusDamage);

            // With a self-damage fraction of 0, no self-hit is dealt. The finally block clears the
            // guard even when the hurt call throws, so later hits by this player are not ignored
            // for good.
            if (selfDamage > 0.0f) {
                PROCESSING.add(player.m_20148_());
                try {
                    player.m_6469_(player.m_269291_().m_269264_(), selfDamage);
                } finally {
                    PROCESSING.remove(player.m_20148_());
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Hit counter helpers
    // -------------------------------------------------------------------------

    private static int incrementHits(UUID playerId, String weaponId) {
        // merge with Integer::sum stores 1 on the first hit and adds 1 after that. Because of the
        // reset at hitsRequired, the count stays small.
        return HIT_COUNTERS
                .computeIfAbsent(playerId, k -> new ConcurrentHashMap<>())
                .merge(weaponId, 1, Integer::sum);
    }

    /**
     * Stores 0 rather than removing the key. It does nothing if the player has no counters yet.
     */
    private static void resetHits(UUID playerId, String weaponId) {
        Map<String, Integer> map = HIT_COUNTERS.get(playerId);
        if (map != null) map.put(weaponId, 0);
    }

    /**
     * Removes only the hit counters. BYPASS_CAP and PROCESSING are left as they are.
     */
    public static void clearPlayer(UUID playerId) {
        HIT_COUNTERS.remove(playerId);
    }

    // -------------------------------------------------------------------------
    // Config
    // -------------------------------------------------------------------------

    public static class WeaponSpecialConfig {

        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        private static final Path CONFIG_PATH =
                FMLPaths.CONFIGDIR.get().resolve("horyzencore_weapon_blood.json");

        /**
         * Keyed by the full item id, in the order the JSON lists the weapons.
         */
        private final Map<String, WeaponEntry> entries = new java.util.LinkedHashMap<>();

        /**
         * Synchronized, so two reloads cannot fill the map at once. If parsing fails, the previous
         * entries survive, because the clear comes only after a non-null root is read. A failure
         * part-way through the weapons leaves only the entries read so far.
         */
        public synchronized void load() {
            if (!Files.exists(CONFIG_PATH)) writeDefaults();
            try (Reader r = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(r, JsonObject.class);
                if (root == null) throw new IllegalStateException("empty JSON");
                entries.clear();
                // With no weapons object, the map stays empty and no weapon can trigger.
                if (root.has("weapons")) {
                    for (Map.Entry<String, JsonElement> e :
                            root.getAsJsonObject("weapons").entrySet()) {
                        JsonObject o = e.getValue().getAsJsonObject();
                        // Missing keys take the defaults 10, 1.0, 0.10 and 0.15. hits_required is
                        // raised to at least 1, so 0 or -5 becomes 1. The fractions are clamped to
                        // 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
                        WeaponEntry we = new WeaponEntry(
                            o.has("hits_required") ? Math.max(1, o.get("hits_required").getAsInt()) : 10,
                            o.has("trigger_chance") ? clampPercent(o.get("trigger_chance").getAsDouble()) : 1.0,
                            o.has("target_damage_percent") ? clampPercent(o.get("target_damage_percent").getAsDouble()) : 0.10,
                            o.has("self_damage_percent") ? clampPercent(o.get("self_damage_percent").getAsDouble()) : 0.15
                        );
                        entries.put(e.getKey(), we);
                    }
                }
            } catch (Exception e) {
                // Load errors go to standard error, not the mod logger.
                System.err.println("[WeaponSpecialAttack] Failed to load config: " + e.getMessage());
            }
        }

        /**
         * Returns null for an item with no entry, which the listener treats as a weapon without a
         * special attack.
         */
        public WeaponEntry getEntry(String itemId) { return entries.get(itemId); }

        /**
         * If writing fails, the message is printed, and the read in load then fails and is caught
         * there too.
         */
        private void writeDefaults() {
            JsonObject root = new JsonObject();
            root.addProperty("_comment", "hits_required = every N hits check the chance. trigger_chance = 0.0-1.0 (1.0 = 100%). target_damage_percent = bonus damage as fraction of target max HP. self_damage_percent = self damage as fraction of attacker max HP.");
            JsonObject weapons = new JsonObject();
            addWeapon(weapons, "minecraft:netherite_sword", 10, 1.0, 0.10, 0.15);
            addWeapon(weapons, "minecraft:diamond_sword",   10, 0.50, 0.08, 0.10);
            root.add("weapons", weapons);
            try {
                Files.createDirectories(CONFIG_PATH.getParent());
                try (Writer w = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    GSON.toJson(root, w);
                }
            } catch (Exception e) {
                System.err.println("[WeaponSpecialAttack] Could not write default config: " + e.getMessage());
            }
        }

        private static void addWeapon(JsonObject parent, String id, int hitsRequired,
                                       double triggerChance, double targetDmgPct, double selfDmgPct) {
            JsonObject o = new JsonObject();
            o.addProperty("hits_required", hitsRequired);
            o.addProperty("trigger_chance", triggerChance);
            o.addProperty("target_damage_percent", targetDmgPct);
            o.addProperty("self_damage_percent", selfDmgPct);
            parent.add(id, o);
        }

        /**
         * Keeps a value within 0.0 to 1.0. For example, 2.0 becomes 1.0 and -1.0 becomes 0.0.
         */
        private static double clampPercent(double v) {
            return Math.max(0.0, Math.min(1.0, v));
        }

        /**
         * Holds a weapon's settings after load has defaulted and clamped them. The values never
         * change after construction.
         */
        public static class WeaponEntry {
            public final int    hitsRequired;
            public final double triggerChance;
            public final double targetDamagePercent;
            public final double selfDamagePercent;

            WeaponEntry(int hitsRequired, double triggerChance,
                         double targetDamagePercent, double selfDamagePercent) {
                this.hitsRequired          = hitsRequired;
                this.triggerChance         = triggerChance;
                this.targetDamagePercent   = targetDamagePercent;
                this.selfDamagePercent     = selfDamagePercent;
            }
        }
    }
}
