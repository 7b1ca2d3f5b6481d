/*
 * Defines the skill-tree messages and how each is encoded, decoded and dispatched. State carries
 * the level, XP and point header plus an optional rank map. StateS2C sends a State on its own,
 * while OpenS2C writes the tree, then the state, then the class id, and its decode reads them back
 * in that same order. The two client-bound handlers do nothing until client code assigns their
 * static clientHandler fields. RequestC2S is routed on the server to SkillTreeSystem according to
 * its request kind.
 */
package me.odin.horyzencore.skilltree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The skill-tree wire protocol. A state push carries the level/XP header and,
 * optionally, the full rank map; the tree itself and the class id ride along
 * with the screen-open packet.
 */
public final class SkillPackets {

    private SkillPackets() {
    }

    /**
     * Level / points / XP header, and (when {@code ranks != null}) the full allocation.
     */
    public record State(
            int level, int maxLevel, long xp, long xpNext,
            int points, @Nullable Map<String, Integer> ranks
    ) {
        void write(FriendlyByteBuf buf) {
            buf.m_130130_(level);
            buf.m_130130_(maxLevel);
            buf.m_130103_(xp);
            buf.m_130103_(xpNext);
            // Reversed by subtracting 1000 in read, so a balance of -3 is sent as 997 and comes
            // back as -3.
            buf.m_130130_(points + 1000);  // shift so negative values stay non-negative
            // This presence flag lets read tell a header-only push (null ranks) from an empty
            // allocation; the client keeps its previous ranks when the map is null.
            buf.writeBoolean(ranks != null);
            if (ranks != null) {
                buf.m_130130_(ranks.size());
                // Each entry is an id of at most 64 characters followed by its rank, and the count
                // written just before tells read how many pairs follow.
                ranks.forEach((id, rank) -> {
                    buf.m_130072_(id, 64);
                    buf.m_130130_(rank);
                });
            }
        }

        static State read(FriendlyByteBuf buf) {
            int level = buf.m_130242_();
            int maxLevel = buf.m_130242_();
            long xp = buf.m_130258_();
            long xpNext = buf.m_130258_();
            int points = buf.m_130242_() - 1000;
            Map<String, Integer> ranks = null;
            if (buf.readBoolean()) {
                // The entry count is clamped to 512, the same bound as SkillTree.MAX_NODES, so a
                // large count cannot grow the map without limit.
                int n = Math.min(buf.m_130242_(), 512);
                // Insertion order keeps the entries in the order they were sent.
                ranks = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    ranks.put(buf.m_130136_(64), buf.m_130242_());
                }
            }
            return new State(level, maxLevel, xp, xpNext, points, ranks);
        }
    }

    /**
     * Progress update for the client.
     */
    public static final class StateS2C {
        public final State state;

        public StateS2C(State state) {
            this.state = state;
        }

        public static void encode(StateS2C msg, FriendlyByteBuf buf) {
            msg.state.write(buf);
        }

        public static StateS2C decode(FriendlyByteBuf buf) {
            return new StateS2C(State.read(buf));
        }

        @Nullable
        public static java.util.function.Consumer<StateS2C> clientHandler = null;

        public static void handle(StateS2C msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // The queued work runs later on the game thread, so the handler field is read only at
            // that point.
            c.enqueueWork(() -> {
                // Copying the field into a local means the null check and the call both use the
                // same handler, even if the field is reassigned in between.
                java.util.function.Consumer<StateS2C> h = clientHandler;
                if (h != null) {
                    h.accept(msg);
                }
            });
            // The packet is marked handled right away, before the queued work has run.
            c.setPacketHandled(true);
        }
    }

    /**
     * Opens the client screen — sent once per open.
     */
    public static final class OpenS2C {
        public final SkillTree tree;
        public final State state;
        public final String classId;

        public OpenS2C(SkillTree tree, State state, String classId) {
            this.tree = tree;
            this.state = state;
            // A null class id is stored as an empty string so that encode always has a string to
            // write.
            this.classId = classId == null ? "" : classId;
        }

        public static void encode(OpenS2C msg, FriendlyByteBuf buf) {
            msg.tree.write(buf);
            msg.state.write(buf);
            buf.m_130072_(msg.classId, 64);
        }

        public static OpenS2C decode(FriendlyByteBuf buf) {
            return new OpenS2C(SkillTree.read(buf), State.read(buf), buf.m_130136_(64));
        }

        @Nullable
        public static java.util.function.Consumer<OpenS2C> clientHandler = null;

        public static void handle(OpenS2C msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                java.util.function.Consumer<OpenS2C> h = clientHandler;
                if (h != null) {
                    h.accept(msg);
                }
            });
            c.setPacketHandled(true);
        }
    }

    /**
     * The client asks the server to open the tree, spend a point, or reset with a tome.
     */
    public static final class RequestC2S {
        private final SkillPackets.Request request;
        private final String nodeId;

        public RequestC2S(SkillPackets.Request request, String nodeId) {
            this.request = request;
            // OPEN and RESET carry no node, so a null id becomes an empty string and the packet
            // still encodes.
            this.nodeId = nodeId == null ? "" : nodeId;
        }

        public static void encode(RequestC2S msg, FriendlyByteBuf buf) {
            buf.m_130068_(msg.request);
            buf.m_130072_(msg.nodeId, 64);
        }

        public static RequestC2S decode(FriendlyByteBuf buf) {
            return new RequestC2S(buf.m_130066_(SkillPackets.Request.class), buf.m_130136_(64));
        }

        public static void handle(RequestC2S msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                // A packet with no sending player is dropped without any action.
                ServerPlayer player = c.getSender();
                if (player == null) {
                    return;
                }
                // Only UNLOCK uses nodeId; the client's open-key request sends an empty id.
                switch (msg.request) {
                    case OPEN -> SkillTreeSystem.open(player);
                    case UNLOCK -> SkillTreeSystem.unlock(player, msg.nodeId);
                    case RESET -> SkillTreeSystem.resetWithTome(player);
                }
            });
            c.setPacketHandled(true);
        }
    }

    public enum Request {OPEN, UNLOCK, RESET}
}
