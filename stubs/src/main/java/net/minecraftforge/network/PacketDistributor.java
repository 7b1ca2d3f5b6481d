// Stand-in for Forge's PacketDistributor: picks the server players a server-to-client message goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class PacketDistributor<T> {
    /** Chunk radius within which a player tracks an entity of its level (vanilla's default view distance). */
    private static final int TRACKING_CHUNKS = 10;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(PacketDistributor::trackers);

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) { this.targets = targets; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> targets.apply(input.get())); }

    // Players of the entity's level (but the entity itself) whose chunk is within the tracking radius of the entity's chunk.
    private static List<ServerPlayer> trackers(Entity entity) {
        // Forge asks the server's entity tracker instead, whose range depends on entity type and
        // view distance.
        List<ServerPlayer> out = new ArrayList<>();
        int cx = (int) Math.floor(entity.m_20185_()) >> 4, cz = (int) Math.floor(entity.m_20189_()) >> 4; // getX, getZ
        for (Player p : entity.m_9236_().m_6907_()) { // level, players
            if (!(p instanceof ServerPlayer sp) || p == entity) continue;
            int px = (int) Math.floor(p.m_20185_()) >> 4, pz = (int) Math.floor(p.m_20189_()) >> 4;
            if (Math.max(Math.abs(px - cx), Math.abs(pz - cz)) <= TRACKING_CHUNKS) out.add(sp);
        }
        return out;
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        /** Host: the server players this target names. */
        public List<ServerPlayer> players() { return players.get(); }
    }
}
