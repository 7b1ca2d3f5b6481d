/*
 * Builds and maintains content in the horyzen_void dimension on its server ticks. At the end of
 * each tick it places each listed structure template whose stored version is below the entry's
 * version, recording the new version in VoidStructureSavedData so placement happens once per
 * version. Placing the iron_golem_cave also spawns a tagged boss iron golem that stays still until
 * a player comes near, and the island NPC is spawned on any tick that placed a structure. When the
 * boss golem dies a respawn tick is saved in the same saved data, and every tenth tick the
 * sleeping golems are checked for nearby players and a due respawn is carried out.
 */
package me.odin.horyzencore.world;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.odin.horyzencore.npc.HoryzenNpcEntity;
import me.odin.horyzencore.npc.NpcRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class VoidStructurePlacer {

    public static final ResourceKey<Level> HORYZEN_VOID = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("horyzencore", "horyzen_void")
    );

    /**
     * Bumping an entry's version above the stored one makes the next tick place that template
     * again; stored versions start at 0, so each version-1 entry is placed once on a fresh world.
     */
    private static final List<PlatformEntry> PLATFORMS = List.of(
            new PlatformEntry("spawn_cave", new ResourceLocation("horyzencore", "spawn_cave"), new BlockPos(0, 64, 0), 1),
            new PlatformEntry("iron_golem_cave", new ResourceLocation("horyzencore", "iron_golem_cave"), new BlockPos(100, 64, 0), 1)
    );

    // Iron Golem settings
    private static final double GOLEM_X = 135.5;
    private static final double GOLEM_Y = 71.0;
    /**
     * The spawn point is also the centre of both golem check boxes below.
     */
    private static final double GOLEM_Z = 30.0;
    private static final float GOLEM_YAW = 130.0F;
    private static final float GOLEM_PITCH = 0.0F;
    private static final double GOLEM_DEFAULT_SPEED = 0.25;

    private static final String GOLEM_WAITING_TAG = "horyzencore_waiting_for_player";
    private static final String BOSS_GOLEM_TAG = "horyzencore_boss_golem";
    private static final String RESPAWN_TICK_TAG = "horyzencore_golem_respawn_tick";

    private static final double ACTIVATION_RANGE = 15.0;
    /**
     * Kept squared so the distance test compares against squared distance, e.g. 15 * 15 = 225.
     */
    private static final double ACTIVATION_RANGE_SQR = ACTIVATION_RANGE * ACTIVATION_RANGE;

    /**
     * In level ticks; the respawn only runs on ticks divisible by 10, so it can happen up to 9
     * ticks after the due tick.
     */
    private static final long GOLEM_RESPAWN_DELAY = 100L;

    /**
     * Only a boss golem within 2 blocks of the spawn point counts as present when deciding whether
     * to spawn one.
     */
    private static final AABB GOLEM_SPAWN_CHECK_BOX = new AABB(
            GOLEM_X - 2.0, GOLEM_Y - 2.0, GOLEM_Z - 2.0,
            GOLEM_X + 2.0, GOLEM_Y + 2.0, GOLEM_Z + 2.0
    );

    /**
     * Spans the golem spawn point by 20 blocks in x and z and 10 in y, e.g. 135.5 - 20 = 115.5 and
     * 71 - 10 = 61.
     */
    private static final AABB GOLEM_WAKE_CHECK_BOX = new AABB(
            115.5, 61.0, 10.0,
            155.5, 81.0, 50.0
    );

    // Island NPC settings
    private static final String NPC_TAG = "ragon";

    private static final double NPC_X = 11.5;
    private static final double NPC_Y = 70.0;
    private static final double NPC_Z = 17.5;
    private static final float NPC_YAW = 180.0F;
    private static final float NPC_PITCH = 0.0F;

    private static final String NPC_NAME = "Ragon, the great";
    private static final UUID NPC_SKIN_UUID = UUID.fromString("c143c339-2632-474e-9922-c54fc0985c0c");

    /**
     * Only an NPC carrying NPC_TAG within 2 blocks of its spawn point counts as already present.
     */
    private static final AABB NPC_SPAWN_CHECK_BOX = new AABB(
            NPC_X - 2.0,
            NPC_Y - 2.0,
            NPC_Z - 2.0,
            NPC_X + 2.0,
            NPC_Y + 2.0,
            NPC_Z + 2.0
    );

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // The three early returns limit the work to one phase of server ticks in the void
        // dimension.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(HORYZEN_VOID)) return;

        // Loads the stored data, or creates it with create when none exists, under DATA_NAME.
        VoidStructureSavedData data = level.m_8895_().m_164861_(
                VoidStructureSavedData::load,
                VoidStructureSavedData::create,
                VoidStructureSavedData.DATA_NAME
        );

        boolean placedSomething = false;

        for (PlatformEntry entry : PLATFORMS) {
            int currentVersion = data.getVersion(entry.key());
            if (currentVersion >= entry.version()) {
                continue;
            }

            Optional<StructureTemplate> optionalTemplate =
                    level.m_215082_().m_230407_(entry.structureId());

            // A missing template is logged and its version left unchanged, so it is retried on
            // every later tick.
            if (optionalTemplate.isEmpty()) {
                System.err.println("[Horyzencore] Structure template not found: " + entry.structureId());
                continue;
            }

            // Block to chunk coordinates by shifting out 4 bits, e.g. x = 100 gives chunk 6 and z
            // = 0 gives chunk 0.
            int chunkX = entry.pos().m_123341_() >> 4;
            int chunkZ = entry.pos().m_123343_() >> 4;

            // The chunk holding the template origin is handled through these two calls before
            // placement writes blocks into it.
            level.m_8602_(chunkX, chunkZ, true);
            level.m_6325_(chunkX, chunkZ);

            StructureTemplate template = optionalTemplate.get();

            // The origin is passed as both positions with default settings, the level's random
            // source and block-update flag 2.
            boolean success = template.m_230328_(
                    level,
                    entry.pos(),
                    entry.pos(),
                    new StructurePlaceSettings(),
                    level.f_46441_,
                    2
            );

            // A failed placement is not recorded, so it is tried again on the next tick.
            if (!success) {
                System.err.println("[Horyzencore] Failed to place structure: " + entry.structureId());
                continue;
            }

            // The golem is spawned after its cave exists and only when that cave was just placed.
            if (entry.key().equals("iron_golem_cave")) {
                spawnIronGolemIfMissing(level);
            }

            // Recorded only after a successful placement.
            data.setVersion(entry.key(), entry.version());
            data.m_77762_();
            placedSomething = true;

            System.out.println("[Horyzencore] Placed/updated structure "
                    + entry.structureId() + " to version " + entry.version());
        }

        // The island NPC is checked only on ticks that placed a structure, not every tick.
        if (placedSomething) {
            spawnIslandNpcIfMissing(level);
        }

        // Both golem checks run every 10 game ticks to limit entity searches.
        if (level.m_46467_() % 10 == 0) {
            tickSleepingGolems(level);
            tickGolemRespawn(level);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof IronGolem golem)) {
            return;
        }

        if (!(golem.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (!level.m_46472_().equals(HORYZEN_VOID)) {
            return;
        }

        // Only golems spawned by this class carry the boss tag; other iron golems dying schedule
        // nothing.
        if (!golem.getPersistentData().m_128471_(BOSS_GOLEM_TAG)) {
            return;
        }

        VoidStructureSavedData data = level.m_8895_().m_164861_(
                VoidStructureSavedData::load,
                VoidStructureSavedData::create,
                VoidStructureSavedData.DATA_NAME
        );

        // Schedules the respawn, e.g. a death at tick 5000 stores 5100.
        data.setLong(RESPAWN_TICK_TAG, level.m_46467_() + GOLEM_RESPAWN_DELAY);
        data.m_77762_();
    }

    /**
     * Uses the stored respawn tick as a one-shot timer: 0 means nothing pending, and it is reset
     * to 0 once handled.
     */
    private static void tickGolemRespawn(ServerLevel level) {
        VoidStructureSavedData data = level.m_8895_().m_164861_(
                VoidStructureSavedData::load,
                VoidStructureSavedData::create,
                VoidStructureSavedData.DATA_NAME
        );

        long respawnTick = data.getLong(RESPAWN_TICK_TAG);

        if (respawnTick <= 0L) {
            return;
        }

        if (level.m_46467_() < respawnTick) {
            return;
        }

        // If a boss golem is already within the spawn box when the time comes, no second one is
        // spawned.
        boolean alreadyExists = !level.m_6443_(
                        IronGolem.class,
                        GOLEM_SPAWN_CHECK_BOX,
                        golem -> golem.getPersistentData().m_128471_(BOSS_GOLEM_TAG)
                )
                .isEmpty();

        if (!alreadyExists) {
            spawnIronGolem(level);
        }

        // Cleared whether or not a golem was spawned, so the timer fires only once per death.
        data.setLong(RESPAWN_TICK_TAG, 0L);
        data.m_77762_();
    }

    private static void spawnIronGolemIfMissing(ServerLevel level) {
        boolean alreadyExists = !level.m_6443_(
                        IronGolem.class,
                        GOLEM_SPAWN_CHECK_BOX,
                        golem -> golem.getPersistentData().m_128471_(BOSS_GOLEM_TAG)
                )
                .isEmpty();

        if (alreadyExists) return;

        spawnIronGolem(level);
    }

    /**
     * The golem starts with the waiting and boss tags and its speed attribute at 0, and
     * tickSleepingGolems later sets the attribute to GOLEM_DEFAULT_SPEED.
     */
    private static void spawnIronGolem(ServerLevel level) {
        IronGolem golem = EntityType.f_20460_.m_20615_(level);
        if (golem == null) {
            System.err.println("[Horyzencore] Failed to create Iron Golem.");
            return;
        }

        golem.m_7678_(
                GOLEM_X,
                GOLEM_Y,
                GOLEM_Z,
                GOLEM_YAW,
                GOLEM_PITCH
        );

        golem.m_21530_();
        golem.getPersistentData().m_128379_(GOLEM_WAITING_TAG, true);
        golem.getPersistentData().m_128379_(BOSS_GOLEM_TAG, true);

        // Skipped when the golem has no such attribute.
        AttributeInstance speedAttr = golem.m_21051_(Attributes.f_22279_);
        if (speedAttr != null) {
            speedAttr.m_22100_(0.0);
        }

        level.m_7967_(golem);
    }

    /**
     * Wakes boss golems that are still waiting once a player is within ACTIVATION_RANGE.
     */
    private static void tickSleepingGolems(ServerLevel level) {
        List<IronGolem> golems = level.m_6443_(
                IronGolem.class,
                GOLEM_WAKE_CHECK_BOX,
                golem -> golem.getPersistentData().m_128471_(GOLEM_WAITING_TAG)
                        && golem.getPersistentData().m_128471_(BOSS_GOLEM_TAG)
        );

        if (golems.isEmpty()) {
            return;
        }

        for (IronGolem golem : golems) {
            // The search box is the golem's box widened by 15 blocks, and the filter then keeps
            // only players within the true 15-block radius that pass both checks.
            boolean playerNearby = !level.m_6443_(
                    Player.class,
                    golem.m_20191_().m_82400_(ACTIVATION_RANGE),
                    player -> !player.m_5833_()
                            && player.m_6084_()
                            && golem.m_20280_(player) <= ACTIVATION_RANGE_SQR
            ).isEmpty();

            if (!playerNearby) {
                continue;
            }

            // Clearing the waiting tag removes the golem from the next search, so each golem is
            // woken once.
            golem.getPersistentData().m_128379_(GOLEM_WAITING_TAG, false);

            AttributeInstance speedAttr = golem.m_21051_(Attributes.f_22279_);
            if (speedAttr != null) {
                speedAttr.m_22100_(GOLEM_DEFAULT_SPEED);
            }
        }
    }

    /**
     * An item id that is not registered is logged and the slot left empty, so the NPC still
     * spawns.
     */
    private static void equipIfPresent(
            HoryzenNpcEntity npc,
            EquipmentSlot slot,
            ResourceLocation itemId
    ) {
        Item item = ForgeRegistries.ITEMS.getValue(itemId);

        if (item != null) {
            npc.m_8061_(slot, new ItemStack(item));
        } else {
            System.err.println("[Horyzencore] Item not found: " + itemId);
        }
    }

    /**
     * Spawns the island NPC at its fixed spot unless a tagged one already stands within 2 blocks.
     */
    private static void spawnIslandNpcIfMissing(ServerLevel level) {
        boolean alreadyExists = !level.m_6443_(
                        HoryzenNpcEntity.class,
                        NPC_SPAWN_CHECK_BOX,
                        npc -> npc.getPersistentData().m_128471_(NPC_TAG)
                )
                .isEmpty();

        if (alreadyExists) return;

        HoryzenNpcEntity npc = NpcRegistry.NPC.get().m_20615_(level);
        if (npc == null) {
            System.err.println("[Horyzencore] Failed to create island NPC.");
            return;
        }

        npc.m_7678_(
                NPC_X,
                NPC_Y,
                NPC_Z,
                NPC_YAW,
                NPC_PITCH
        );

        npc.setNpcName(NPC_NAME);
        npc.m_20331_(true);
        npc.setSkinOwnerUUID(NPC_SKIN_UUID);
        npc.m_21530_();
        // NPC_TAG serves as both the dialogue id and the persistent-data marker used by the
        // presence check.
        npc.setDialogueId(NPC_TAG);
        npc.getPersistentData().m_128379_(NPC_TAG, true);

        equipIfPresent(
                npc,
                EquipmentSlot.CHEST,
                new ResourceLocation("dungeons_and_combat", "dark_metal_chestplate")
        );

        equipIfPresent(
                npc,
                EquipmentSlot.LEGS,
                new ResourceLocation("dungeons_and_combat", "dark_metal_leggings")
        );

        equipIfPresent(
                npc,
                EquipmentSlot.FEET,
                new ResourceLocation("dungeons_and_combat", "dark_metal_boots")
        );

        level.m_7967_(npc);
    }

    /**
     * key names the entry in the saved data, structureId is the template to place, pos is the
     * placement origin and version is the target compared with the stored one.
     */
    private record PlatformEntry(
            String key,
            ResourceLocation structureId,
            BlockPos pos,
            int version
    ) {
    }
}
