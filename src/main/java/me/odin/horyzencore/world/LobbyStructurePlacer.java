/*
 * Builds and fills a custom lobby dimension. When that dimension loads, it places versioned
 * structure templates, then after a short tick delay respawns a fixed set of custom NPCs whenever
 * any stored NPC version is behind the constants here. Progress is kept per level in a saved-data
 * object of string keys and integer versions: a stored value below its target means the work is
 * redone, and resetting a key to 0 forces it. Level load, a player entering the dimension and the
 * death of one boss type all lead to scheduleNpcSpawn, which arms a countdown in a shared static
 * map; onLevelTick counts it down and then calls spawnAllNpcs. Chunks around each placement are
 * forced while the work runs and are released in finally blocks.
 */
package me.odin.horyzencore.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.npc.NpcRegistry;
import me.odin.horyzencore.quest.QuestSystem;
import me.odin.horyzencore.util.PlayerData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class LobbyStructurePlacer {

    /**
     * Key of the lobby dimension; every handler compares the event's level key against it, so work
     * happens only in the lobby.
     */
    public static final ResourceKey<Level> HORYZEN_LOBBY =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("horyzencore", "horyzen_lobby"));

    /**
     * Structures placed on lobby load, each with the saved-data key that records its placed
     * version; raising an entry's version makes ensureLobbyStructure place it again and reset all
     * NPCs.
     */
    private static final List<PlatformEntry> PLATFORMS = List.of(
            new PlatformEntry("lobby_1", new ResourceLocation("horyzencore", "lobby_1"), new BlockPos(0, 64, 0), 2)
    );

    /**
     * Each NPC pairs a saved-data key with a target version. spawnAllNpcs respawns every NPC when
     * any stored value is below its target, so raising one of these constants forces a full
     * respawn on the next scheduled spawn.
     */
    private static final String NPC_VERSION_KEY_VALEREA = "npc_valerea";
    private static final int NPC_VERSION_VALEREA = 1;

    private static final String NPC_VERSION_KEY_TELEPORTO = "npc_teleporto";
    private static final int NPC_VERSION_TELEPORTO = 1;

    private static final String NPC_VERSION_KEY_LOOTBOX = "npc_dennis";
    private static final int NPC_VERSION_LOOTBOX = 4;

    private static final String NPC_VERSION_KEY_MAGE = "npc_eldrin";
    private static final int NPC_VERSION_MAGE = 2;

    private static final String NPC_VERSION_KEY_QUESTMASTER = "npc_questmaster";
    private static final int NPC_VERSION_QUESTMASTER = 1;

    // ── Necron ────────────────────────────────────────────────────────────────
    private static final String NPC_VERSION_KEY_NECRON = "npc_necron";
    private static final int NPC_VERSION_NECRON = 1;

    /**
     * Saved-data key set to 1 after the boss below first dies; spawnAllNpcs considers Necron only
     * while this value is at least 1.
     */
    private static final String NECRON_BOSS_KILLED_KEY = "necron_boss_world_killed";
    /**
     * Registry id of the entity type that onLivingDeath matches to detect the boss death.
     */
    private static final ResourceLocation ENRAGED_DEAD_KING_ID =
            new ResourceLocation("irons_spellbooks", "dead_king");

    // ── Spawn delay ───────────────────────────────────────────────────────────
    private static final int NPC_SPAWN_DELAY_TICKS = 20;
    /**
     * Ticks remaining before the NPC spawn, per dimension; a missing entry means nothing is
     * scheduled. This static map is shared by every instance of the class. With a delay of 20, the
     * value counts 20 down to 0 over 20 ticks, and the 21st tick, which finds 0, does the spawn.
     */
    private static final Map<ResourceKey<Level>, Integer> NPC_SPAWN_DELAY_MAP = new HashMap<>();

    // ── Valerea ───────────────────────────────────────────────────────────────
    public static final String NPC_TAG_VALEREA = "valerea";
    /**
     * Spawn position and facing for Valerea; forceChunkAt uses the x and z to force the 3x3 chunks
     * around this point before spawning.
     */
    private static final double NPC_X_VALEREA = 100.5;
    private static final double NPC_Y_VALEREA = 83.00;
    private static final double NPC_Z_VALEREA = 68.5;
    private static final float  NPC_YAW_VALEREA = 90.0f;
    private static final float  NPC_PITCH_VALEREA = 0.0f;
    private static final String NPC_NAME_VALEREA = "Valerea";
    private static final UUID   NPC_SKIN_UUID_VALEREA = UUID.fromString("45cb9fbc-9628-4fdd-beb6-232a2e9a8d3d");

    // ── Teleporto ─────────────────────────────────────────────────────────────
    public static final String NPC_TAG_TELEPORTO = "teleporto";
    private static final double NPC_X_TELEPORTO = 84.5;
    private static final double NPC_Y_TELEPORTO = 86.00;
    private static final double NPC_Z_TELEPORTO = 51.5;
    private static final float  NPC_YAW_TELEPORTO = -45.0f;
    private static final float  NPC_PITCH_TELEPORTO = 0.0f;
    private static final String NPC_NAME_TELEPORTO = "Teleporto";
    private static final UUID   NPC_SKIN_UUID_TELEPORTO = UUID.fromString("7138a445-4a43-4510-a1b2-a82aba8b3b14");

    // ── Lootbox vendor ────────────────────────────────────────────────────────
    public static final String NPC_TAG_LOOTBOX = "dennis";
    /**
     * Passed to setDialogueId on the spawned NPC; the separate tag above is written as a boolean
     * key in the entity's persistent data.
     */
    private static final String NPC_DIALOGUE_ID_LOOTBOX = "dennis";
    private static final double NPC_X_LOOTBOX = 98.5;
    private static final double NPC_Y_LOOTBOX = 88.00;
    private static final double NPC_Z_LOOTBOX = 30.5;
    private static final float  NPC_YAW_LOOTBOX = 0.0f;
    private static final float  NPC_PITCH_LOOTBOX = 0.0f;
    private static final String NPC_NAME_LOOTBOX = "Dennis";
    private static final UUID   NPC_SKIN_UUID_LOOTBOX = UUID.fromString("fae98123-bd51-4dd7-afab-39002a42ee77");

    // ── Mage ──────────────────────────────────────────────────────────────────
    public static final String NPC_TAG_MAGE = "eldrin";
    private static final String NPC_DIALOGUE_ID_MAGE = "eldrin";
    private static final double NPC_X_MAGE = 141.5;
    private static final double NPC_Y_MAGE = 86.00;
    private static final double NPC_Z_MAGE = 55.5;
    private static final float  NPC_YAW_MAGE = 90.0f;
    private static final float  NPC_PITCH_MAGE = 0.0f;
    private static final String NPC_NAME_MAGE = "Eldrin";
    private static final UUID   NPC_SKIN_UUID_MAGE = UUID.fromString("011f2fd2-43e8-4c9a-8c48-8bb0d3557a11");

    // ── Questmaster (claims quest rewards; no dialogue, no skin owner) ─────────
    public static final String NPC_TAG_QUESTMASTER = QuestSystem.NPC_KEY;
    /**
     * The questmaster's tag comes from the quest system's NPC key, so both refer to the same
     * string. spawnAllNpcs passes null for its skin UUID and dialogue id.
     */
    private static final double NPC_X_QUESTMASTER = 95.5;
    private static final double NPC_Y_QUESTMASTER = 88.00;
    private static final double NPC_Z_QUESTMASTER = 30.5;
    private static final float  NPC_YAW_QUESTMASTER = 0.0f;
    private static final float  NPC_PITCH_QUESTMASTER = 0.0f;
    private static final String NPC_NAME_QUESTMASTER = "Questmaster Orin";

    // ── Necron ────────────────────────────────────────────────────────────────
    public static final String NPC_TAG_NECRON = "necron";
    private static final String NPC_DIALOGUE_ID_NECRON = "necron";
    private static final double NPC_X_NECRON = 84.5;
    private static final double NPC_Y_NECRON = 86.00;
    private static final double NPC_Z_NECRON = 85.5;
    private static final float  NPC_YAW_NECRON = -135.0f;
    private static final float  NPC_PITCH_NECRON = 0.0f;
    private static final String NPC_NAME_NECRON = "Necron";
    private static final UUID   NPC_SKIN_UUID_NECRON = UUID.fromString("41c644f5-92bc-4b36-83ae-17632690f8ad");

    /**
     * All NPC version keys. ensureLobbyStructure and spawnAllNpcs zero every key in this list
     * together, so a new NPC needs its key here as well as its own term in the anyOutdated check.
     */
    private static final List<String> ALL_NPC_VERSION_KEYS = List.of(
            NPC_VERSION_KEY_VALEREA,
            NPC_VERSION_KEY_TELEPORTO,
            NPC_VERSION_KEY_LOOTBOX,
            NPC_VERSION_KEY_MAGE,
            NPC_VERSION_KEY_QUESTMASTER,
            NPC_VERSION_KEY_NECRON
    );

    /**
     * For the lobby level only, places outdated structures first and then arms the spawn
     * countdown. Because of the delay, NPCs spawn at least one tick after the blocks they stand on
     * are placed.
     */
    @SubscribeEvent
    public void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(HORYZEN_LOBBY)) return;
        ensureLobbyStructure(level);
        scheduleNpcSpawn(level);
    }

    /**
     * Re-arms the countdown when a player's level after the change is the lobby; the spawn still
     * returns early unless some NPC version is outdated.
     */
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(HORYZEN_LOBBY)) return;
        scheduleNpcSpawn(level);
    }

    /**
     * Only the END phase counts, so each level tick lowers the countdown once.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(HORYZEN_LOBBY)) return;

        // A null entry means no spawn is pending for this dimension.
        Integer ticksLeft = NPC_SPAWN_DELAY_MAP.get(level.m_46472_());
        if (ticksLeft == null) return;

        if (ticksLeft > 0) {
            NPC_SPAWN_DELAY_MAP.put(level.m_46472_(), ticksLeft - 1);
        } else {
            // The entry is removed before spawning, so each scheduling leads to exactly one
            // spawnAllNpcs call.
            NPC_SPAWN_DELAY_MAP.remove(level.m_46472_());
            VoidStructureSavedData data = getSavedData(level);
            spawnAllNpcs(level, data);
        }
    }

    /**
     * Watches for the Enraged Dead King dying: flags the killing player
     * and schedules Necron to spawn in the lobby.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Runs for every living entity death on the server; the type check below narrows it to the
        // boss.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;

        ResourceLocation entityType = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (!ENRAGED_DEAD_KING_ID.equals(entityType)) return;

        // Mark the player as having killed the enraged Dead King
        if (event.getSource().m_7639_() instanceof ServerPlayer killer) {
            // The flag goes into the killer's persisted data. A kill by something that is not a
            // player sets no flag, but the lobby update below still runs.
            PlayerData.persisted(killer).m_128379_("killed_enraged_dead_king", true);
            System.out.println("[Horyzencore] " + killer.m_7755_().getString()
                    + " killed the Enraged Dead King — Necron dialogue unlocked for this player.");
        }

        // Schedule Necron to spawn in the lobby
        ServerLevel lobbyLevel = level.m_7654_().m_129880_(HORYZEN_LOBBY);
        // The lobby is looked up on the server that owns the dying entity's level; if it is
        // absent, the world flag is not set and nothing is scheduled.
        if (lobbyLevel == null) {
            System.err.println("[Horyzencore] Could not find lobby level to spawn Necron.");
            return;
        }

        VoidStructureSavedData lobbyData = getSavedData(lobbyLevel);
        // Only the first kill changes the world data. It sets the killed flag and zeroes Necron's
        // version, so spawnAllNpcs finds an outdated NPC and respawns the whole set with Necron.
        // Later kills skip this, and the spawn scheduled below then does nothing unless another
        // NPC is outdated.
        if (lobbyData.getVersion(NECRON_BOSS_KILLED_KEY) < 1) {
            lobbyData.setVersion(NECRON_BOSS_KILLED_KEY, 1);
            lobbyData.setVersion(NPC_VERSION_KEY_NECRON, 0); // force Necron respawn
            lobbyData.m_77762_();
            System.out.println("[Horyzencore] Enraged Dead King killed — scheduling Necron spawn in lobby.");
        }

        scheduleNpcSpawn(lobbyLevel);
    }

    /**
     * Sets the countdown to the full delay unless it already equals that delay. A pending value of
     * 5 becomes 20 again and a missing entry becomes 20, so repeated triggers keep pushing the
     * spawn back.
     */
    private static void scheduleNpcSpawn(ServerLevel level) {
        ResourceKey<Level> dim = level.m_46472_();
        Integer current = NPC_SPAWN_DELAY_MAP.get(dim);
        if (current == null || current < NPC_SPAWN_DELAY_TICKS) {
            NPC_SPAWN_DELAY_MAP.put(dim, NPC_SPAWN_DELAY_TICKS);
        }
    }

    /**
     * Places each platform whose stored version is below its entry's version, in list order. On
     * the first placement failure it logs and returns at once, skipping the NPC reset below. If
     * anything was placed, every NPC version is zeroed and the data is marked changed. Then every
     * item entity and NPC is removed, so the scheduled spawn rebuilds the NPCs on the new
     * structure.
     */
    private static void ensureLobbyStructure(ServerLevel level) {
        VoidStructureSavedData data = getSavedData(level);
        boolean changed = false;
        for (PlatformEntry entry : PLATFORMS) {
            int current = data.getVersion(entry.key());
            if (current >= entry.version()) continue;
            boolean success = placeStructureNow(level, entry);
            if (!success) {
                System.err.println("[Horyzencore] Could not place lobby structure immediately: " + entry.structureId());
                return;
            }
            data.setVersion(entry.key(), entry.version());
            changed = true;
            System.out.println("[Horyzencore] Placed structure " + entry.structureId() + " (v" + entry.version() + ")");
        }
        if (changed) {
            for (String key : ALL_NPC_VERSION_KEYS) data.setVersion(key, 0);
            data.m_77762_();
            killAllItems(level);
            killAllNpcs(level);
        }
    }

    /**
     * Returns false with a log line when the template is missing, has zero size, reports failed
     * placement or throws. The chunks forced for its footprint are released in finally on every
     * path.
     */
    private static boolean placeStructureNow(ServerLevel level, PlatformEntry entry) {
        Optional<StructureTemplate> optionalTemplate =
                level.m_215082_().m_230407_(entry.structureId());
        if (optionalTemplate.isEmpty()) {
            System.err.println("[Horyzencore] Structure template not found: " + entry.structureId());
            return false;
        }

        StructureTemplate template = optionalTemplate.get();
        Vec3i size = template.m_163801_();
        // A template whose size equals the zero vector is treated as a failure, before any chunk
        // is forced.
        if (size.equals(Vec3i.f_123288_)) {
            System.err.println("[Horyzencore] Structure template has zero size: " + entry.structureId());
            return false;
        }

        Set<ChunkPos> forcedChunks = forceChunksForStructure(level, entry.pos(), template);
        try {
            // Loads each forced chunk before placement, so the template writes into chunks that
            // are present.
            for (ChunkPos pos : forcedChunks) level.m_6325_(pos.f_45578_, pos.f_45579_);

            StructurePlaceSettings settings = new StructurePlaceSettings();
            // The entry's position is passed as both the placement origin and the pivot, with
            // default settings and the level's random source. Flag 3 makes the block changes
            // notify neighbours and reach clients.
            boolean success = template.m_230328_(
                    level,
                    entry.pos(),
                    entry.pos(),
                    settings,
                    level.f_46441_,
                    3
            );
            if (!success) {
                System.err.println("[Horyzencore] Failed to place structure: " + entry.structureId());
                return false;
            }
            return true;
        } catch (Exception ex) {
            System.err.println("[Horyzencore] Exception while placing structure " + entry.structureId() + ": " + ex.getMessage());
            ex.printStackTrace();
            return false;
        } finally {
            unforceChunks(level, forcedChunks);
        }
    }

    /**
     * Does nothing unless at least one NPC is outdated. Otherwise it removes every NPC of this
     * class from the level and spawns the whole set again, so a single outdated NPC causes all of
     * them to respawn. Necron counts toward the check and is spawned only when the boss flag is at
     * least 1.
     */
    private static void spawnAllNpcs(ServerLevel level, VoidStructureSavedData data) {
        boolean bossKilled = data.getVersion(NECRON_BOSS_KILLED_KEY) >= 1;

        boolean anyOutdated =
                data.getVersion(NPC_VERSION_KEY_VALEREA)  < NPC_VERSION_VALEREA  ||
                        data.getVersion(NPC_VERSION_KEY_TELEPORTO) < NPC_VERSION_TELEPORTO ||
                        data.getVersion(NPC_VERSION_KEY_LOOTBOX)  < NPC_VERSION_LOOTBOX  ||
                        data.getVersion(NPC_VERSION_KEY_MAGE)     < NPC_VERSION_MAGE     ||
                        data.getVersion(NPC_VERSION_KEY_QUESTMASTER) < NPC_VERSION_QUESTMASTER ||
                        (bossKilled && data.getVersion(NPC_VERSION_KEY_NECRON) < NPC_VERSION_NECRON);

        if (!anyOutdated) return;

        // The 3x3 chunk areas around the spawn points go into one shared set, so overlapping areas
        // are forced once and all are released together. Teleporto (z 51.5, chunk 3) and Necron (z
        // 85.5, chunk 5) share chunk column 5, and their areas overlap in chunk row 4.
        Set<ChunkPos> forcedChunks = new HashSet<>();
        forceChunkAt(level, NPC_X_VALEREA,  NPC_Z_VALEREA,  forcedChunks);
        forceChunkAt(level, NPC_X_TELEPORTO, NPC_Z_TELEPORTO, forcedChunks);
        forceChunkAt(level, NPC_X_LOOTBOX, NPC_Z_LOOTBOX, forcedChunks);
        forceChunkAt(level, NPC_X_MAGE,    NPC_Z_MAGE,    forcedChunks);
        forceChunkAt(level, NPC_X_QUESTMASTER, NPC_Z_QUESTMASTER, forcedChunks);
        if (bossKilled) {
            forceChunkAt(level, NPC_X_NECRON, NPC_Z_NECRON, forcedChunks);
        }

        try {
            killAllNpcs(level);
            // Every version is zeroed first, and each key is raised only after its NPC's spawn
            // call returns. The data is marked changed once, after the whole sequence.
            for (String key : ALL_NPC_VERSION_KEYS) data.setVersion(key, 0);

            // Valerea is the only NPC given armour, as item ids that equipIfPresent resolves
            // through the item registry.
            spawnNpc(level,
                    NPC_X_VALEREA, NPC_Y_VALEREA, NPC_Z_VALEREA,
                    NPC_YAW_VALEREA, NPC_PITCH_VALEREA,
                    NPC_NAME_VALEREA,
                    NPC_SKIN_UUID_VALEREA,
                    "valerea",
                    NPC_TAG_VALEREA,
                    new ResourceLocation("fantasy_armor", "malenia_chestplate"),
                    new ResourceLocation("fantasy_armor", "malenia_leggings"),
                    new ResourceLocation("fantasy_armor", "malenia_boots")
            );
            data.setVersion(NPC_VERSION_KEY_VALEREA, NPC_VERSION_VALEREA);

            spawnNpc(level,
                    NPC_X_TELEPORTO, NPC_Y_TELEPORTO, NPC_Z_TELEPORTO,
                    NPC_YAW_TELEPORTO, NPC_PITCH_TELEPORTO,
                    NPC_NAME_TELEPORTO,
                    NPC_SKIN_UUID_TELEPORTO,
                    "teleporto",
                    NPC_TAG_TELEPORTO,
                    null, null, null
            );
            data.setVersion(NPC_VERSION_KEY_TELEPORTO, NPC_VERSION_TELEPORTO);

            spawnNpc(level,
                    NPC_X_LOOTBOX, NPC_Y_LOOTBOX, NPC_Z_LOOTBOX,
                    NPC_YAW_LOOTBOX, NPC_PITCH_LOOTBOX,
                    NPC_NAME_LOOTBOX,
                    NPC_SKIN_UUID_LOOTBOX,
                    NPC_DIALOGUE_ID_LOOTBOX,
                    NPC_TAG_LOOTBOX,
                    null, null, null
            );
            data.setVersion(NPC_VERSION_KEY_LOOTBOX, NPC_VERSION_LOOTBOX);

            spawnNpc(level,
                    NPC_X_MAGE, NPC_Y_MAGE, NPC_Z_MAGE,
                    NPC_YAW_MAGE, NPC_PITCH_MAGE,
                    NPC_NAME_MAGE,
                    NPC_SKIN_UUID_MAGE,
                    NPC_DIALOGUE_ID_MAGE,
                    NPC_TAG_MAGE,
                    null, null, null
            );
            data.setVersion(NPC_VERSION_KEY_MAGE, NPC_VERSION_MAGE);

            // Null skin UUID and null dialogue id are passed straight to the entity setters.
            spawnNpc(level,
                    NPC_X_QUESTMASTER, NPC_Y_QUESTMASTER, NPC_Z_QUESTMASTER,
                    NPC_YAW_QUESTMASTER, NPC_PITCH_QUESTMASTER,
                    NPC_NAME_QUESTMASTER,
                    null,
                    null,
                    NPC_TAG_QUESTMASTER,
                    null, null, null
            );
            data.setVersion(NPC_VERSION_KEY_QUESTMASTER, NPC_VERSION_QUESTMASTER);

            // Without the boss flag, Necron is not spawned and its version stays at the 0 set
            // above.
            if (bossKilled) {
                spawnNpc(level,
                        NPC_X_NECRON, NPC_Y_NECRON, NPC_Z_NECRON,
                        NPC_YAW_NECRON, NPC_PITCH_NECRON,
                        NPC_NAME_NECRON,
                        NPC_SKIN_UUID_NECRON,
                        NPC_DIALOGUE_ID_NECRON,
                        NPC_TAG_NECRON,
                        null, null, null
                );
                data.setVersion(NPC_VERSION_KEY_NECRON, NPC_VERSION_NECRON);
            }

            data.m_77762_();
            System.out.println("[Horyzencore] All lobby NPCs respawned.");

        } finally {
            unforceChunks(level, forcedChunks);
        }
    }

    /**
     * Creates one NPC from the registered entity type, then sets its position and facing, name,
     * skin owner and dialogue id. It writes the tag as a true boolean into the entity's persistent
     * data and equips any non-null armour ids before adding it to the level. If creation returns
     * null, it logs and returns without adding anything, but the caller still raises that NPC's
     * version.
     */
    private static void spawnNpc(ServerLevel level,
                                 double x, double y, double z,
                                 float yaw, float pitch,
                                 String name,
                                 UUID skinUuid,
                                 String dialogueId,
                                 String tag,
                                 ResourceLocation chest,
                                 ResourceLocation legs,
                                 ResourceLocation feet) {

        HoryzenNpcEntity npc = (HoryzenNpcEntity) ((EntityType<?>) NpcRegistry.NPC.get()).m_20615_(level);
        if (npc == null) {
            System.err.println("[Horyzencore] Failed to create NPC: " + name);
            return;
        }

        npc.m_7678_(x, y, z, yaw, pitch);
        npc.setNpcName(name);
        npc.m_20331_(true);
        npc.setSkinOwnerUUID(skinUuid);
        npc.m_21530_();
        npc.setDialogueId(dialogueId);
        // The per-NPC tag is stored as a boolean flag in the entity's persistent data, separate
        // from its dialogue id.
        npc.getPersistentData().m_128379_(tag, true);

        if (chest != null) equipIfPresent(npc, EquipmentSlot.CHEST, chest);
        if (legs  != null) equipIfPresent(npc, EquipmentSlot.LEGS,  legs);
        if (feet  != null) equipIfPresent(npc, EquipmentSlot.FEET,  feet);

        level.m_7967_(npc);
        System.out.println("[Horyzencore] Spawned NPC '" + name + "' at " + x + " " + y + " " + z);
    }

    /**
     * When the registry lookup returns null, it logs the id and leaves the slot as it was, so the
     * spawn continues.
     */
    private static void equipIfPresent(HoryzenNpcEntity npc, EquipmentSlot slot, ResourceLocation itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item != null) {
            npc.m_8061_(slot, new ItemStack(item));
        } else {
            System.err.println("[Horyzencore] Item not found: " + itemId);
        }
    }

    /**
     * Removes NPC-class entities in two passes. First a class query over a box spanning ±1,000,000
     * blocks horizontally and y −2048 to 2048, then a scan of all entities for any NPC not yet
     * removed, which catches NPCs the box query missed. The logged total adds both passes.
     */
    private static void killAllNpcs(ServerLevel level) {
        // Only remove by class — never touch players, mobs, or other entities
        AABB everything = new AABB(-1_000_000, -2048, -1_000_000, 1_000_000, 2048, 1_000_000);
        List<HoryzenNpcEntity> npcs = level.m_45976_(HoryzenNpcEntity.class, everything);
        npcs.forEach(e -> e.m_142467_(Entity.RemovalReason.DISCARDED));

        int extra = 0;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof HoryzenNpcEntity npc && !npc.m_213877_()) {
                npc.m_142467_(Entity.RemovalReason.DISCARDED);
                extra++;
            }
        }

        int total = npcs.size() + extra;
        if (total > 0) System.out.println("[Horyzencore] Removed " + total + " NPC(s) from lobby.");
    }

    /**
     * Removes every item entity inside the same large box; it runs only after a structure was
     * placed.
     */
    private static void killAllItems(ServerLevel level) {
        AABB everything = new AABB(-1_000_000, -2048, -1_000_000, 1_000_000, 2048, 1_000_000);
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, everything);
        items.forEach(Entity::m_146870_);
        if (!items.isEmpty())
            System.out.println("[Horyzencore] Removed " + items.size() + " item(s) from level after structure placement.");
    }

    /**
     * Forces and loads the chunks under the template's x/z footprint, plus a one-chunk border on
     * each side. For origin (0,64,0) and a template 32 wide on x and z, maxX is 31 (chunk 1), so
     * chunk columns −1..2 and rows −1..2 give 16 chunks. Math.max keeps a zero-length axis from
     * ending before the origin, and >> 4 rounds negative coordinates down, so −1 maps to chunk −1.
     */
    private static Set<ChunkPos> forceChunksForStructure(ServerLevel level, BlockPos origin, StructureTemplate template) {
        Set<ChunkPos> chunks = new HashSet<>();
        Vec3i size = template.m_163801_();
        int minX = origin.m_123341_(), minZ = origin.m_123343_();
        int maxX = origin.m_123341_() + Math.max(size.m_123341_() - 1, 0);
        int maxZ = origin.m_123343_() + Math.max(size.m_123343_() - 1, 0);
        int minChunkX = minX >> 4, minChunkZ = minZ >> 4;
        int maxChunkX = maxX >> 4, maxChunkZ = maxZ >> 4;
        for (int chunkX = minChunkX - 1; chunkX <= maxChunkX + 1; chunkX++) {
            for (int chunkZ = minChunkZ - 1; chunkZ <= maxChunkZ + 1; chunkZ++) {
                level.m_8602_(chunkX, chunkZ, true);
                level.m_6325_(chunkX, chunkZ);
                chunks.add(new ChunkPos(chunkX, chunkZ));
            }
        }
        return chunks;
    }

    /**
     * Forces the 3x3 chunks centred on the chunk holding (x, z), adding each to out. When out.add
     * returns false, the chunk was collected by an earlier call and is skipped. For example,
     * 141.5, 55.5 floors to 141, 55, which is chunk (8, 3), so chunks 7..9 by 2..4 are forced.
     */
    private static void forceChunkAt(ServerLevel level, double x, double z, Set<ChunkPos> out) {
        int cx = (int) Math.floor(x) >> 4;
        int cz = (int) Math.floor(z) >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                ChunkPos cp = new ChunkPos(cx + dx, cz + dz);
                if (out.add(cp)) {
                    level.m_8602_(cp.f_45578_, cp.f_45579_, true);
                    level.m_6325_(cp.f_45578_, cp.f_45579_);
                }
            }
        }
    }

    /**
     * Clears the forced flag on each chunk in the set the caller collected.
     */
    private static void unforceChunks(ServerLevel level, Set<ChunkPos> chunks) {
        for (ChunkPos pos : chunks) level.m_8602_(pos.f_45578_, pos.f_45579_, false);
    }

    /**
     * Fetches this level's saved data under the fixed name, loading it with load or building it
     * with create when absent. Each dimension has its own storage, so placePlatform versions and
     * NPC flags are read from whichever level is passed in.
     */
    private static VoidStructureSavedData getSavedData(ServerLevel level) {
        return level.m_8895_().m_164861_(
                VoidStructureSavedData::load,
                VoidStructureSavedData::create,
                "horyzencore_void_structures"
        );
    }

    /**
     * Structure to place: the saved-data key for its version, the template id, the origin block,
     * and the target version it must reach.
     */
    private record PlatformEntry(String key, ResourceLocation structureId, BlockPos pos, int version) {}
}
