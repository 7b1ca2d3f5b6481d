/*
 * Awards one-time coins and client toasts when a player first stands in a biome or, when enabled,
 * first kills a mob type, and records each discovery as a boolean flag in a per-player compound
 * tag. Forge events drive the work: server start loads the JSON config, end-phase player ticks
 * sample the player's biome every configured interval, and low-priority death events pass player
 * kills to discoverMobKill. Both paths set the discovery flag before coins, toast, sound and quest
 * hooks run, so a repeat visit or kill returns early. After a new biome, the milestone table is
 * checked, and its own flag set limits each milestone to one grant. Settings live in an immutable
 * record read through a volatile field, and reloadConfig also clears the cached biome total.
 */
package me.odin.horyzencore.discovery;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.moblevel.MobLevelSystem;
import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.quest.QuestSystem;
import me.odin.horyzencore.stats.HoryzenStatsSystem;
import me.odin.horyzencore.util.PlayerData;
import me.odin.horyzencore.util.RewardBundle;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Discovery progression: every biome a player enters for the first time pays a coin bonus
 * (plus item rewards at milestone counts) and shows a toast; the first
 * ever kill of each creature type can also count as a discovery.
 *
 * <p>Progress is stored per player under {@link PlayerData} ROOT ->
 * {@code HoryzenDiscoveries} -> {@code Biomes} / {@code Entities} / {@code Milestones}
 * (biome id / entity id -> Byte(1)).</p>
 *
 * <p>Config: {@code config/horyzencore_discoveries.json} (auto-created when missing).</p>
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiscoverySystem {

    /**
     * Pretty-printing Gson instance, used only by writeDefaults to turn the default maps and sets
     * into JSON trees and write the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, under the Forge config directory.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("horyzencore_discoveries.json");

    /**
     * Saved progress is looked up by these exact strings, so renaming any of them leaves earlier
     * discoveries and milestone flags unread.
     */
    private static final String DATA_ROOT = "HoryzenDiscoveries";
    private static final String BIOME_DATA = "Biomes";
    private static final String ENTITY_DATA = "Entities";
    private static final String MILESTONE_DATA = "Milestones";

    /**
     * Shared upper bound for the three default coin fields in readInt and for every override value
     * in readRewardMap; a larger default falls back and a larger override entry is dropped.
     */
    private static final int MAX_COIN_REWARD = 1_000_000;

    /**
     * Each handler copies this field into a local `current` once, so a single event sees one
     * consistent config even if a reload swaps the record partway through.
     */
    private static volatile Config config = Config.defaults();
    /** server total, cached until the next config reload */
    private static volatile int totalBiomes = -1;

    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private DiscoverySystem() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Loads settings before the first player tick; until then the handlers use
        // Config.defaults().
        reloadConfig();
    }

    public static void reloadConfig() {
        config = Config.load(CONFIG_PATH);
        // ignoredBiomes may have changed, so the cache goes back to -1, which totalBiomes treats
        // as not yet computed.
        totalBiomes = -1;
    }

    // ============================================================
    // Detection
    // ============================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks come in START and END phases and on both sides; only a ServerPlayer in the
        // END phase continues, so the check runs at most once per tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Config current = config;
        // Throttles the biome lookup: with the default interval of 20, work happens only when
        // f_19797_ is 0, 20, 40 and so on. load clamps the interval to 5..1200, so the modulo
        // never divides by zero.
        if (!current.enabled || player.m_5833_() || player.f_19797_ % current.biomeCheckIntervalTicks != 0) {
            return;
        }
        // The dimension id string is compared against ignoredDimensions, whose entries readIdSet
        // has already normalised through ResourceLocation.
        if (current.ignoredDimensions.contains(player.m_9236_().m_46472_().m_135782_().toString())) {
            return;
        }

        // When the biome lookup yields no key there is nothing to record, and the tick is skipped.
        ResourceKey<Biome> biomeKey = player.m_284548_().m_204166_(player.m_20183_()).m_203543_().orElse(null);
        if (biomeKey == null) {
            return;
        }
        ResourceLocation biomeId = biomeKey.m_135782_();
        String id = biomeId.toString();
        // The ignore test comes first so ignored biomes never get a flag; markDiscovered writes
        // the flag, so the next visit returns false here.
        if (current.ignoredBiomes.contains(id) || !markDiscovered(player, BIOME_DATA, id)) {
            return; // ignored or already known
        }

        // The override wins over the default: entering minecraft:deep_dark pays 600 with the
        // default config, while an unlisted biome pays 150. A zero reward still shows a toast, but
        // awardCoins pays nothing.
        int reward = current.biomeCoinOverrides.getOrDefault(id, current.defaultBiomeCoins);
        awardCoins(player, reward);
        // Counted after the flag was written, so the count includes this biome; the fifth biome
        // yields 5, which is the first default milestone key.
        int discovered = countDiscovered(player, BIOME_DATA);
        // A total of 0 means unknown, and the toast then shows only the count, for example "7
        // Biomes" instead of "7/49 Biomes".
        int total = totalBiomes(player.f_8924_);

        Component biomeName = Component.m_237115_(biomeId.m_214296_("biome")).m_6881_()
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD);
        DiscoveryToastS2CPacket.send(player, biomeName, reward, DiscoveryToastS2CPacket.Kind.BIOME,
                total > 0 ? discovered + "/" + total + " Biomes" : discovered + " Biomes");
        player.m_6330_(SoundEvents.f_12496_, SoundSource.PLAYERS, 0.6F, 1.25F);
        QuestSystem.onBiomeDiscovered(player);
        // Runs only on a new discovery and with the exact new count, so a milestone key lowered
        // below a player's current count is not granted by this path.
        checkMilestones(player, discovered, current);
    }

    /**
     * Looks up a bundle only for the exact discovered count. A flag under the decimal count in the
     * Milestones compound keeps each bundle to one grant, even if the same count is reached again
     * after a config change.
     */
    private static void checkMilestones(ServerPlayer player, int discovered, Config current) {
        RewardBundle bundle = current.milestones.get(discovered);
        if (bundle == null) {
            return;
        }
        CompoundTag done = subCompound(player, MILESTONE_DATA);
        String key = Integer.toString(discovered);
        if (done.m_128471_(key)) {
            return;
        }
        // The flag is written before the grant, so the grant can only be repeated if the flag
        // write is undone.
        done.m_128379_(key, true);
        bundle.grant(player);

        Component subject = Component.m_237113_(discovered + " Biomes discovered")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD);
        // The coin field is 0 because milestone coins travel inside the bundle and are described
        // in the subtitle text.
        DiscoveryToastS2CPacket.send(player, subject, 0, DiscoveryToastS2CPacket.Kind.MILESTONE,
                "Reward: " + bundle.describe());
        player.m_213846_(Component.m_237113_("✦ Milestone: ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(discovered + " biomes discovered").m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" → " + bundle.describe()).m_130940_(ChatFormatting.GRAY)));
        player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 1.1F);
    }

    /**
     * LOW priority lets handlers at higher priority cancel the death first; a canceled death is
     * ignored here.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        // Only kills whose source entity is a ServerPlayer reach discovery; deaths from other
        // killers or from no entity produce nothing.
        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            discoverMobKill(player, event.getEntity());
        }
    }

    /**
     * First contact with a creature type (by victory).
     *
     * @return true if this was a new discovery
     */
    public static boolean discoverMobKill(ServerPlayer player, LivingEntity victim) {
        // Rejects nulls, self-kills, non-Mob victims and HoryzenNpcEntity victims, and also
        // returns false when m_5776_ is true for the victim's level. Callers read false as "no new
        // discovery".
        if (player == null || victim == null || victim == player || !(victim instanceof Mob)
                || victim instanceof HoryzenNpcEntity || victim.m_9236_().m_5776_()) {
            return false;
        }
        Config current = config;
        // Mob discoveries are off in the default config, so this path stays inactive unless the
        // JSON enables it.
        if (!current.enabled || !current.mobDiscoveriesEnabled) {
            return false;
        }
        // The entity type's registry id is the discovery key; when no id is found, nothing is
        // recorded.
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(victim.m_6095_());
        if (entityId == null) {
            return false;
        }
        String id = entityId.toString();
        // Same order as the biome path: the ignore test first, then the check-and-set that rejects
        // repeats.
        if (current.ignoredEntities.contains(id) || !markDiscovered(player, ENTITY_DATA, id)) {
            return false; // ignored or already known
        }

        // Boss status only chooses the default reward, the name colour, the toast kind and the
        // sound; it does not change how the kill is stored.
        boolean boss = isBossLike(victim, entityId, current.bossHealthThreshold);
        // With the defaults, minecraft:wither pays its override of 2000, an unlisted boss-like mob
        // pays 750, and any other mob pays 100.
        int reward = current.mobCoinOverrides.getOrDefault(id,
                boss ? current.defaultBossCoins : current.defaultMobCoins);
        awardCoins(player, reward);

        ChatFormatting nameColor = boss ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE;
        Component subject = victim.m_6095_().m_20676_().m_6881_()
                .m_130944_(nameColor, ChatFormatting.BOLD);
        // The creature count is taken after marking, so it includes this kill.
        DiscoveryToastS2CPacket.send(player, subject, reward,
                boss ? DiscoveryToastS2CPacket.Kind.BOSS : DiscoveryToastS2CPacket.Kind.CREATURE,
                countDiscovered(player, ENTITY_DATA) + " Creatures");
        // Boss kills use a different sound, volume and pitch from ordinary creature kills.
        player.m_6330_(boss ? SoundEvents.f_12513_ : SoundEvents.f_12496_,
                SoundSource.PLAYERS, boss ? 0.85F : 0.6F, boss ? 1.05F : 1.25F);
        return true;
    }

    // ============================================================
    // Public API
    // ============================================================

    public static boolean hasDiscoveredBiome(Player player, ResourceLocation biomeId) {
        // Null arguments return false. Otherwise the lookup goes through subCompound, which stores
        // an empty category compound when none exists yet.
        return player != null && biomeId != null && isDiscovered(player, BIOME_DATA, biomeId.toString());
    }

    /**
     * Counts only flags that read true, not every key in the Biomes compound.
     */
    public static int discoveredBiomes(Player player) {
        return countDiscovered(player, BIOME_DATA);
    }

    /** Total discoverable biomes on this server (after filters); 0 if not known yet. */
    public static int totalBiomes(MinecraftServer server) {
        // The volatile field is read once so the check and the return see the same value.
        int cached = totalBiomes;
        // While the cache is -1, or when there is no server, this returns 0 without caching; once
        // computed, the total stays fixed until reloadConfig clears it.
        if (cached >= 0 || server == null) {
            return Math.max(cached, 0);
        }
        // The count comes from the server's registry of biomes, so biomes added by data packs or
        // mods are included.
        Registry<Biome> registry = server.m_206579_().m_175515_(Registries.f_256952_);
        // Uses the ignore list of the config current at the time of the call; for example, a
        // registry of 50 keys with one ignored id gives 49.
        Set<String> ignored = config.ignoredBiomes;
        int count = 0;
        for (ResourceLocation key : registry.m_6566_()) {
            if (!ignored.contains(key.toString())) {
                count++;
            }
        }
        totalBiomes = count;
        return count;
    }

    /**
     * Zero or negative amounts return at once. If the stats capability is absent, no coins are
     * added, but the client sync and the quest hook still run with the full amount.
     */
    private static void awardCoins(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }
        player.getCapability(HoryzenStatsSystem.PLAYER_STATS).ifPresent(stats -> stats.addCoins(amount));
        HoryzenStatsSystem.syncToClient(player);
        QuestSystem.onCoinsEarned(player, amount);
    }

    // ============================================================
    // Persistent storage
    // ============================================================

    private static CompoundTag subCompound(Player player, String category) {
        // The category compound sits under DATA_ROOT in PlayerData's compound. When the type check
        // fails, a fresh CompoundTag is stored under the category and returned, so callers always
        // get a compound they can write to.
        CompoundTag root = PlayerData.compound(player, DATA_ROOT);
        // 10 = compound tag type
        if (!root.m_128425_(category, 10)) {
            root.m_128365_(category, new CompoundTag());
        }
        return root.m_128469_(category);
    }

    /** @return true if newly discovered */
    private static boolean markDiscovered(Player player, String category, String id) {
        // Check-and-set: for a given player, category and id this returns true once, and false on
        // every later call while the flag stays set.
        CompoundTag discoveries = subCompound(player, category);
        if (discoveries.m_128471_(id)) {
            return false;
        }
        discoveries.m_128379_(id, true);
        return true;
    }

    private static boolean isDiscovered(Player player, String category, String id) {
        return subCompound(player, category).m_128471_(id);
    }

    private static int countDiscovered(Player player, String category) {
        CompoundTag discoveries = subCompound(player, category);
        int count = 0;
        // Walks every key in the category and counts only those that read true, so a key holding
        // any other value is not counted.
        for (String key : discoveries.m_128431_()) {
            if (discoveries.m_128471_(key)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Any one of the five tests is enough. For example, an id whose lowercased m_135815_ part
     * contains "boss" counts even if the mob's base health is below the threshold.
     */
    private static boolean isBossLike(LivingEntity victim, ResourceLocation id, double threshold) {
        return victim instanceof EnderDragon
                || victim instanceof WitherBoss
                || MobLevelSystem.isBoss(victim)
                || MobLevelSystem.baseMaxHealth(victim) >= threshold
                || id.m_135815_().toLowerCase(Locale.ROOT).contains("boss");
    }

    // ============================================================
    // /discoveries (progress overview + admin reload)
    // ============================================================

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare command needs no permission and prints the caller's biome count, creature count
        // and next milestone.
        event.getDispatcher().register(Commands.m_82127_("discoveries").executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            Config current = config;
            int discovered = discoveredBiomes(player);
            // Calling this here computes and caches the total if no earlier call has.
            int total = totalBiomes(player.f_8924_);

            player.m_213846_(Component.m_237113_("✦ Discoveries ✦")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
            player.m_213846_(Component.m_237113_(" Biomes: ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(discovered + "/" + total).m_130940_(ChatFormatting.AQUA)));
            // Stored creature flags stay in place while mob discoveries are off; they are just not
            // shown.
            if (current.mobDiscoveriesEnabled) {
                player.m_213846_(Component.m_237113_(" Creatures: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(String.valueOf(countDiscovered(player, ENTITY_DATA)))
                                .m_130940_(ChatFormatting.LIGHT_PURPLE)));
            }
            // next milestone hint
            for (Map.Entry<Integer, RewardBundle> milestone : current.milestones.entrySet()) {
                // The TreeMap iterates keys in ascending order, so the first key above the count
                // is the nearest goal: with 12 biomes and the default table, the hint names 20.
                if (milestone.getKey() > discovered) {
                    player.m_213846_(Component.m_237113_(" Next milestone: ").m_130940_(ChatFormatting.GRAY)
                            .m_7220_(Component.m_237113_(milestone.getKey() + " biomes").m_130940_(ChatFormatting.YELLOW))
                            .m_7220_(Component.m_237113_(" → " + milestone.getValue().describe())
                                    .m_130940_(ChatFormatting.DARK_GRAY)));
                    break;
                }
            }
            // Returning 1 reports success to the command dispatcher.
            return 1;
        }).then(Commands.m_82127_("reload").requires(source -> source.m_6761_(2)).executes(ctx -> {
            // This branch is only offered to sources that pass the permission check at level 2; it
            // re-reads the file and clears the biome total cache.
            reloadConfig();
            ctx.getSource().m_288197_(() -> Component.m_237113_("Discovery config reloaded."), true);
            return 1;
        })));
    }

    // ============================================================
    // Config — config/horyzencore_discoveries.json (auto-created)
    // ============================================================

    private record Config(
            boolean enabled,
            boolean mobDiscoveriesEnabled,
            int biomeCheckIntervalTicks,
            int defaultBiomeCoins,
            int defaultMobCoins,
            int defaultBossCoins,
            double bossHealthThreshold,
            Map<String, Integer> biomeCoinOverrides,
            Map<String, Integer> mobCoinOverrides,
            Set<String> ignoredBiomes,
            Set<String> ignoredDimensions,
            Set<String> ignoredEntities,
            TreeMap<Integer, RewardBundle> milestones) {

        /**
         * Builds fresh collections on every call, so load can use it as a fallback and
         * writeDefaults can serialise it without sharing state with the live config.
         */
        private static Config defaults() {
            Map<String, Integer> biomeRewards = new LinkedHashMap<>();
            biomeRewards.put("minecraft:deep_dark", 600);
            biomeRewards.put("minecraft:mushroom_fields", 400);
            biomeRewards.put("minecraft:ice_spikes", 300);
            biomeRewards.put("minecraft:cherry_grove", 250);
            biomeRewards.put("minecraft:the_end", 500);

            Map<String, Integer> mobRewards = new LinkedHashMap<>();
            mobRewards.put("minecraft:warden", 1500);
            mobRewards.put("minecraft:wither", 2000);
            mobRewards.put("minecraft:ender_dragon", 3000);

            TreeMap<Integer, RewardBundle> milestones = new TreeMap<>();
            milestones.put(5, RewardBundle.coins(300).withItem("horyzencore:reforge_stone", 2));
            milestones.put(10, RewardBundle.coins(600).withItem("horyzencore:greater_reforge_stone", 1));
            milestones.put(20, RewardBundle.coins(1200).withItem("horyzencore:respec_tome", 1));
            milestones.put(35, RewardBundle.coins(2500).withItem("horyzencore:masterwork_reforge_stone", 1));
            milestones.put(50, RewardBundle.coins(5000).withItem("horyzencore:class_reset_token", 1));

            // The arguments follow the record component order: enabled, mob discoveries off,
            // interval 20 ticks, biome 150, mob 100, boss 750 coins, boss threshold 150.0, then
            // the override maps, the ignore sets and the milestones.
            return new Config(true, false, 20, 150, 100, 750, 150.0,
                    Collections.unmodifiableMap(biomeRewards),
                    Collections.unmodifiableMap(mobRewards),
                    Set.of("minecraft:the_void"),
                    Set.of("horyzencore:horyzen_lobby"),
                    Set.of("horyzencore:npc"),
                    milestones);
        }

        /**
         * A missing file is first written with the defaults and then read back. Any exception
         * during reading or parsing returns the complete defaults, while a bad single field falls
         * back on its own.
         */
        private static Config load(Path path) {
            Config defaults = defaults();
            if (!Files.exists(path)) {
                writeDefaults(path, defaults);
            }
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (!parsed.isJsonObject()) {
                    throw new IllegalArgumentException("root must be a JSON object");
                }
                JsonObject root = parsed.getAsJsonObject();

                // The default milestones are kept only when biome_milestones is absent or not an
                // object; an empty object yields an empty table and disables milestone rewards.
                TreeMap<Integer, RewardBundle> milestones = defaults.milestones;
                if (root.has("biome_milestones") && root.get("biome_milestones").isJsonObject()) {
                    milestones = new TreeMap<>();
                    for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("biome_milestones").entrySet()) {
                        try {
                            // Keys are trimmed and parsed as decimal counts, so " 15 " works. Zero
                            // or negative counts are skipped without a log line, and non-numeric
                            // keys are logged and skipped.
                            int count = Integer.parseInt(entry.getKey().trim());
                            if (count <= 0) {
                                continue;
                            }
                            // A bundle that RewardBundle cannot build from the value comes back
                            // null, and that milestone is left out.
                            RewardBundle bundle = RewardBundle.fromJson(entry.getValue(), null);
                            if (bundle != null) {
                                milestones.put(count, bundle);
                            }
                        } catch (NumberFormatException ignored) {
                            Horyzencore.LOGGER.warn("[Discoveries] Ignoring milestone key '{}'", entry.getKey());
                        }
                    }
                }

                // Each field is validated on its own: for example, biome_check_interval_ticks of 0
                // is outside 5..1200 and becomes 20, while the other fields keep their file
                // values.
                Config loaded = new Config(
                        readBoolean(root, "enabled", defaults.enabled),
                        readBoolean(root, "enable_mob_discoveries", defaults.mobDiscoveriesEnabled),
                        readInt(root, "biome_check_interval_ticks", defaults.biomeCheckIntervalTicks, 5, 1200),
                        readInt(root, "default_biome_coins", defaults.defaultBiomeCoins, 0, MAX_COIN_REWARD),
                        readInt(root, "default_mob_coins", defaults.defaultMobCoins, 0, MAX_COIN_REWARD),
                        readInt(root, "default_boss_coins", defaults.defaultBossCoins, 0, MAX_COIN_REWARD),
                        readDouble(root, "boss_health_threshold", defaults.bossHealthThreshold, 20.0, 1_000_000.0),
                        readRewardMap(root, "biome_coin_overrides", defaults.biomeCoinOverrides),
                        readRewardMap(root, "mob_coin_overrides", defaults.mobCoinOverrides),
                        readIdSet(root, "ignored_biomes", defaults.ignoredBiomes),
                        readIdSet(root, "ignored_dimensions", defaults.ignoredDimensions),
                        readIdSet(root, "ignored_entities", defaults.ignoredEntities),
                        milestones);
                Horyzencore.LOGGER.info("[Discoveries] Loaded config ({} biome overrides, {} milestones)",
                        loaded.biomeCoinOverrides.size(), loaded.milestones.size());
                return loaded;
            } catch (Exception exception) {
                // The exception message is logged and the caller gets the complete defaults,
                // including the default milestones.
                Horyzencore.LOGGER.error("[Discoveries] Invalid config '{}'; using safe defaults: {}", path, exception.getMessage());
                return defaults;
            }
        }

        /**
         * Writes a _documentation array that load never reads, followed by every config field in
         * the same key names that load expects.
         */
        private static void writeDefaults(Path path, Config defaults) {
            JsonObject root = new JsonObject();
            JsonArray doc = new JsonArray();
            doc.add("Biome discoveries: entering a biome for the first time pays coins and shows a toast.");
            doc.add("biome_milestones: '<number of discovered biomes>': reward (coins + items), granted once.");
            doc.add("enable_mob_discoveries: first kill of every creature type also counts as a discovery.");
            doc.add("Use /discoveries to see your progress, /discoveries reload (op) to reload this file.");
            root.add("_documentation", doc);

            root.addProperty("enabled", defaults.enabled);
            root.addProperty("enable_mob_discoveries", defaults.mobDiscoveriesEnabled);
            root.addProperty("biome_check_interval_ticks", defaults.biomeCheckIntervalTicks);
            root.addProperty("default_biome_coins", defaults.defaultBiomeCoins);
            root.addProperty("default_mob_coins", defaults.defaultMobCoins);
            root.addProperty("default_boss_coins", defaults.defaultBossCoins);
            root.addProperty("boss_health_threshold", defaults.bossHealthThreshold);
            root.add("biome_coin_overrides", GSON.toJsonTree(defaults.biomeCoinOverrides));
            root.add("mob_coin_overrides", GSON.toJsonTree(defaults.mobCoinOverrides));
            root.add("ignored_biomes", GSON.toJsonTree(defaults.ignoredBiomes));
            root.add("ignored_dimensions", GSON.toJsonTree(defaults.ignoredDimensions));
            root.add("ignored_entities", GSON.toJsonTree(defaults.ignoredEntities));
            JsonObject milestones = new JsonObject();
            // JSON object keys must be strings, so counts are written as text; load parses them
            // back with Integer.parseInt.
            defaults.milestones.forEach((count, bundle) -> milestones.add(Integer.toString(count), bundle.toJson()));
            root.add("biome_milestones", milestones);

            try {
                // Creates the config directory if needed. A failure is only logged, and the read
                // that follows in load then fails and falls back to the defaults.
                Files.createDirectories(path.getParent());
                try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                    GSON.toJson(root, writer);
                }
            } catch (Exception exception) {
                Horyzencore.LOGGER.error("[Discoveries] Could not create default config '{}': {}", path, exception.getMessage());
            }
        }

        private static boolean readBoolean(JsonObject root, String key, boolean fallback) {
            JsonElement value = root.get(key);
            // Only real JSON booleans are accepted; a quoted "true" or a number falls back.
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                return value.getAsBoolean();
            }
            return fallback;
        }

        private static int readInt(JsonObject root, String key, int fallback, int min, int max) {
            JsonElement value = root.get(key);
            if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                return fallback;
            }
            try {
                // The value is read as a long so an out-of-range number such as 5000000000 is
                // rejected against min and max instead of wrapping when cast to int.
                long number = value.getAsLong();
                return (number < min || number > max) ? fallback : (int) number;
            } catch (RuntimeException ignored) {
                return fallback;
            }
        }

        private static double readDouble(JsonObject root, String key, double fallback, double min, double max) {
            JsonElement value = root.get(key);
            if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
                return fallback;
            }
            double number = value.getAsDouble();
            // Non-finite and out-of-range values fall back: a boss_health_threshold of 10 is below
            // 20.0 and becomes 150.0.
            return (!Double.isFinite(number) || number < min || number > max) ? fallback : number;
        }

        private static Map<String, Integer> readRewardMap(JsonObject root, String key, Map<String, Integer> fallback) {
            JsonElement value = root.get(key);
            if (value == null || !value.isJsonObject()) {
                return fallback;
            }
            Map<String, Integer> result = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                // An entry is dropped without a log line when its key gives no ResourceLocation,
                // its value is not a number, or the number is outside 0..MAX_COIN_REWARD.
                ResourceLocation id = ResourceLocation.m_135820_(entry.getKey());
                JsonElement amount = entry.getValue();
                if (id != null && amount.isJsonPrimitive() && amount.getAsJsonPrimitive().isNumber()) {
                    long coins = amount.getAsLong();
                    if (coins >= 0 && coins <= MAX_COIN_REWARD) {
                        result.put(id.toString(), (int) coins);
                    }
                }
            }
            // A present object whose entries are all invalid gives an empty map, not the fallback,
            // which turns off every default override.
            return Collections.unmodifiableMap(result);
        }

        private static Set<String> readIdSet(JsonObject root, String key, Set<String> fallback) {
            JsonElement value = root.get(key);
            if (value == null || !value.isJsonArray()) {
                return fallback;
            }
            Set<String> result = new LinkedHashSet<>();
            for (JsonElement element : value.getAsJsonArray()) {
                // Objects and arrays inside the list are skipped; string entries are trimmed
                // before parsing.
                if (!element.isJsonPrimitive()) {
                    continue;
                }
                ResourceLocation id = ResourceLocation.m_135820_(element.getAsString().trim());
                if (id != null) {
                    result.add(id.toString());
                }
            }
            // Insertion order is kept and the set is read-only, like the Set.of fallbacks.
            return Collections.unmodifiableSet(result);
        }
    }
}
