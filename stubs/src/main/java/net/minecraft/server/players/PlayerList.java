// Stand-in for Minecraft's PlayerList: the online players; login loads <world>/playerdata/<uuid>.dat, logout saves it; respawn builds the new player as Forge does.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final File playerDataDir;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerStatsCounter> stats = new HashMap<>();

    public PlayerList(MinecraftServer server, File playerDataDir) {
        this.server = server;
        this.playerDataDir = playerDataDir;
    }

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers

    public ServerPlayer m_11259_(UUID id) { // getPlayer
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer m_11255_(String name) { // getPlayerByName
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host: the stats of a player, loaded from <world>/stats/<uuid>.json on first use. */
    public ServerStatsCounter statsFor(UUID id) {
        return stats.computeIfAbsent(id, u -> new ServerStatsCounter(server.getWorldDir().resolve("stats").resolve(u + ".json").toFile()));
    }

    // ---- login, logout, respawn (host) ----

    /** Host: logs a player in: loads the saved player (or places it at spawn), adds it to its level, fires PlayerLoggedInEvent. */
    public ServerPlayer placeNewPlayer(GameProfile profile) {
        File file = new File(playerDataDir, profile.getId() + ".dat");
        CompoundTag tag = null;
        if (file.exists()) {
            try { tag = NbtIo.readCompressed(file); } catch (IOException e) { throw new UncheckedIOException("Could not read " + file, e); }
        }
        ServerLevel level = null;
        if (tag != null && tag.m_128441_("Dimension")) {
            ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
            if (dim != null) level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
        }
        if (level == null) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (tag != null) player.m_20258_(tag);
        else moveToSpawn(player, level);
        players.add(player);
        level.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host: logs a player out: PlayerLoggedOutEvent, save, out of its level. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.m_284548_().removeEntity(player);
        player.m_142467_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        ServerStatsCounter s = stats.remove(player.m_20148_());
        if (s != null) s.save();
    }

    /** Host: replaces a (dead, or returning from the End when keepEverything) player by a new one at the overworld spawn.
     *  PlayerPersisted is carried over before PlayerEvent.Clone fires; then the player joins and PlayerRespawnEvent fires. */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_284548_().removeEntity(old);
        old.m_142467_(Entity.RemovalReason.DISCARDED);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        if (keepEverything) {
            CompoundTag all = old.m_20240_(new CompoundTag());
            all.m_128473_("ForgeCaps");
            all.m_128473_("ForgeData");
            player.m_20258_(all);
        } else {
            player.m_143403_(old.f_8941_.m_9290_());
        }
        for (String t : old.m_19880_()) player.m_20049_(t);
        CompoundTag oldData = old.getPersistentData();
        if (oldData.m_128441_(Player.PERSISTED_NBT_TAG)) player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, oldData.m_128469_(Player.PERSISTED_NBT_TAG));
        moveToSpawn(player, level);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        players.add(player);
        level.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }

    /**
     * Puts the player at the centre of the spawn block, unlike vanilla, which spreads new players
     * across the spawn radius.
     */
    private static void moveToSpawn(ServerPlayer player, ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
    }

    /** Host: each online player's tick (tick count, PlayerTickEvent START, tick, PlayerTickEvent END, play time). */
    public void tickPlayers() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (p.m_213877_()) continue;
            p.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            p.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            statsFor(p.m_20148_()).increment(Stats.f_12988_.m_12902_(Stats.f_144255_), 1);
        }
    }

    /** Host: writes <world>/playerdata/<uuid>.dat (with the player's dimension). */
    public void save(ServerPlayer player) {
        CompoundTag tag = player.m_20240_(new CompoundTag());
        tag.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        try {
            playerDataDir.mkdirs();
            File tmp = new File(playerDataDir, player.m_20148_() + ".dat_tmp");
            NbtIo.writeCompressed(tag, tmp);
            File target = new File(playerDataDir, player.m_20148_() + ".dat");
            target.delete();
            if (!tmp.renameTo(target)) throw new IOException("Could not move " + tmp + " to " + target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: saves every online player and their stats. */
    public void saveAll() {
        for (ServerPlayer p : players) save(p);
        stats.values().forEach(ServerStatsCounter::save);
    }

    /** Host: logs everybody out (server stop). */
    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) remove(p);
    }
}
