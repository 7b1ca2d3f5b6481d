/*
 * Handles a player's first login and ties game mode to a spawn dimension. Every login runs a
 * console command for combat mode and a one-time guard-skill grant. First join is detected when
 * neither a per-player persisted flag nor a UUID set saved with the overworld knows the player. A
 * first join teleports the player to a fixed point in SPAWN_DIMENSION, sets adventure mode, runs a
 * network command, and queues an inventory clear in PENDING_CLEAR, which the tick handler counts
 * down. The handlers are instance methods, so an instance has to be registered on the event bus.
 */
package me.odin.horyzencore.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.odin.horyzencore.util.PlayerData;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class FirstJoinHandler {

    private static final String DATA_NAME = "horyzencore_first_join_data";
    private static final String PLAYER_FLAG = "horyzencore:first_join_done";
    private static final String EPICFIGHT_FLAG = "horyzencore:epicfight_guard_given";
    private static final ResourceKey<Level> SPAWN_DIMENSION = ResourceKey.m_135785_(
        Registries.f_256858_,
        new ResourceLocation("horyzencore", "horyzen_void")
    );
    private static final double SPAWN_X = 6.294;
    private static final double SPAWN_Y = 72.0;
    private static final double SPAWN_Z = 6.31;
    private static final float SPAWN_YAW = -51.0f;
    private static final float SPAWN_PITCH = 0.0f;
    /**
     * Maps a player UUID to the ticks left before the clear. It lives only in memory, so a pending
     * clear does not survive a restart.
     */
    private static final Map<UUID, Integer> PENDING_CLEAR = new HashMap<>();

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;

        // Auto-assign EpicFight mode
        player.f_8924_.m_129892_().m_230957_(
            player.f_8924_.m_129893_().m_81324_(),
            "epicfight mode " + player.m_36316_().getName() + " epicfight"
        );

        // The two stores are reconciled: if either one says the player joined before, both are set
        // and the first-join path is skipped.
        boolean flagOnPlayer = PlayerData.persisted(player).m_128471_(PLAYER_FLAG);
        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        // Without an overworld level, nothing below runs, and that includes the guard grant.
        if (overworld == null) return;
        WorldJoinData data = WorldJoinData.get(overworld);
        boolean flagInData = data.hasPlayerJoined(player.m_20148_());
        if (flagOnPlayer && !flagInData) {
            data.markPlayerJoined(player.m_20148_());
        }
        if (flagInData && !flagOnPlayer) {
            PlayerData.persisted(player).m_128379_(PLAYER_FLAG, true);
        }
        if (flagOnPlayer || flagInData) {
            grantEpicfightGuardIfNeeded(player);
            return;
        }
        ServerLevel targetLevel = player.f_8924_.m_129880_(SPAWN_DIMENSION);
        // If the spawn dimension is missing, the player is neither moved nor flagged, so the
        // first-join path runs again on the next login.
        if (targetLevel == null) return;
        // Load the spawn chunk before teleporting
        targetLevel.m_6325_((int) Math.floor(SPAWN_X) >> 4, (int) Math.floor(SPAWN_Z) >> 4);
        // The chunk loaded above is (0, 0): floor(6.294) = 6 and 6 >> 4 = 0, and the same holds
        // for Z.
        player.m_8999_(targetLevel, SPAWN_X, SPAWN_Y, SPAWN_Z, SPAWN_YAW, SPAWN_PITCH);
        player.m_143403_(GameType.ADVENTURE);
        player.f_8924_.m_129892_().m_230957_(
            player.f_8924_.m_129893_().m_81324_(),
            "bdtools network create " + player.m_36316_().getName() + " 100000000 9999"
        );
        // Queues the clear for the tick handler, which counts this value down.
        PENDING_CLEAR.put(player.m_20148_(), 10);
        // Both flags are set only after the teleport, so any early return above leaves the player
        // unflagged.
        data.markPlayerJoined(player.m_20148_());
        PlayerData.persisted(player).m_128379_(PLAYER_FLAG, true);
        grantEpicfightGuardIfNeeded(player);
    }

    private void grantEpicfightGuardIfNeeded(ServerPlayer player) {
        // This flag makes the grant command run once per player, even though the method is called
        // on every login.
        if (PlayerData.persisted(player).m_128471_(EPICFIGHT_FLAG)) {
            return;
        }
        player.f_8924_.m_129892_().m_230957_(
            player.f_8924_.m_129893_().m_81324_(),
            "epicfight skill add " + player.m_36316_().getName() + " guard epicfight:guard"
        );
        PlayerData.persisted(player).m_128379_(EPICFIGHT_FLAG, true);
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;
        // Entering the spawn dimension forces adventure mode and leaving it forces survival. A
        // move between two other dimensions leaves the mode as it was.
        if (player.m_9236_().m_46472_().equals(SPAWN_DIMENSION)) {
            player.m_143403_(GameType.ADVENTURE);
        } else if (event.getFrom().equals(SPAWN_DIMENSION)) {
            player.m_143403_(GameType.SURVIVAL);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;
        // Unlike a dimension change, a respawn always sets a mode: survival anywhere outside the
        // spawn dimension, whatever mode the player had before.
        if (player.m_9236_().m_46472_().equals(SPAWN_DIMENSION)) {
            player.m_143403_(GameType.ADVENTURE);
        } else {
            player.m_143403_(GameType.SURVIVAL);
        }
    }

    @SubscribeEvent
    public void onServerPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase for real server players counts, so each tick lowers the value once.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player instanceof FakePlayer) return;

        Integer ticksLeft = PENDING_CLEAR.get(player.m_20148_());
        if (ticksLeft == null) return;

        // With 10 stored, the value goes 10 → 9 → … → 1 over nine ticks, and the clear runs on the
        // tenth tick, when the value read is 1.
        if (ticksLeft > 1) {
            PENDING_CLEAR.put(player.m_20148_(), ticksLeft - 1);
            return;
        }

        player.m_150109_().m_6211_();
        player.f_36096_.m_38946_();
        // Removing the entry after the clear makes the clear happen only once.
        PENDING_CLEAR.remove(player.m_20148_());
    }

    /**
     * World-saved set of the UUIDs that have finished the first join, stored as a list of strings
     * under "JoinedPlayers".
     */
    public static class WorldJoinData extends SavedData {
        private final Set<UUID> joinedPlayers = new HashSet<>();

        public static WorldJoinData load(CompoundTag tag) {
            WorldJoinData data = new WorldJoinData();
            // In NBT, tag type 9 is a list and type 8 is a string. Entries that are not valid
            // UUIDs are skipped, so one bad entry does not fail the whole load.
            if (tag.m_128425_("JoinedPlayers", 9)) {
                ListTag list = tag.m_128437_("JoinedPlayers", 8);
                for (int i = 0; i < list.size(); i++) {
                    try {
                        data.joinedPlayers.add(UUID.fromString(list.m_128778_(i)));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (UUID uuid : joinedPlayers) {
                list.add(StringTag.m_129297_(uuid.toString()));
            }
            tag.m_128365_("JoinedPlayers", list);
            return tag;
        }

        public boolean hasPlayerJoined(UUID uuid) {
            return joinedPlayers.contains(uuid);
        }

        public void markPlayerJoined(UUID uuid) {
            joinedPlayers.add(uuid);
            // Flags the data as changed so that the new UUID is included when the data is saved.
            m_77762_();
        }

        public static WorldJoinData get(ServerLevel level) {
            // Fetches the record stored under DATA_NAME or creates an empty one. The login handler
            // always passes the overworld, so all dimensions share one set.
            return level.m_8895_().m_164861_(WorldJoinData::load, WorldJoinData::new, DATA_NAME);
        }
    }
}
