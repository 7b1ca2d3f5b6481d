/*
 * Moves Quest Board state between server and client and carries player actions back. Each quest
 * card and reward bundle is written and read by paired helpers in a fixed field order, and each
 * encoder must stay in step with its decoder or every later field is read wrongly. BoardS2C
 * carries a full snapshot, and its handler passes it on the work queue to a client consumer set
 * elsewhere. ActionC2S carries a claim or reroll, and its handler sends it to
 * QuestSystem.handleAction with the sending player. Reward item lists are capped at eight per
 * bundle, and entry lists are capped at sixteen when read.
 */
package me.odin.horyzencore.quest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.odin.horyzencore.util.RewardBundle;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/** Wire payloads for the Quest Board screen. */
public final class QuestPackets {

    // Upper bound on reward items written or read per bundle.
    private static final int MAX_REWARD_ITEMS = 8;

    /**
     * Only static helpers and nested types live here, so the class is never instantiated.
     */
    private QuestPackets() {}

    /** Player actions from the Quest Board screen. */
    public enum Action { CLAIM, REROLL }

    /** One quest card as the client sees it. */
    public record Entry(String title, String icon,
                        int progress, int target,
                        boolean claimed, RewardBundle reward) {
        /**
         * A target of zero or less counts as complete at once, since any non-negative progress
         * meets it.
         */
        public boolean complete() { return progress >= target; }

        /**
         * Field order here must match read below exactly: title, icon, progress, target, claimed,
         * then reward.
         */
        void write(FriendlyByteBuf buf) {
            buf.m_130072_(title, 256);
            buf.m_130072_(icon, 256);
            buf.m_130130_(progress);
            buf.m_130130_(target);
            buf.writeBoolean(claimed);
            QuestPackets.writeReward(buf, reward);
        }

        static Entry read(FriendlyByteBuf buf) {
            return new Entry(
                    buf.m_130136_(256),
                    buf.m_130136_(256),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.readBoolean(),
                    QuestPackets.readReward(buf));
        }
    }

    /**
     * Only the first MAX_REWARD_ITEMS items are sent; with ten items, count is 8 and items 8 and 9
     * are dropped silently.
     */
    static void writeReward(FriendlyByteBuf buf, RewardBundle reward) {
        buf.m_130130_(reward.coins());
        int count = Math.min(reward.items().size(), MAX_REWARD_ITEMS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            RewardBundle.ItemReward item = reward.items().get(i);
            buf.m_130072_(item.id(), 256);
            buf.m_130130_(item.count());
        }
    }

    /**
     * Reads coins, then an item count clamped to MAX_REWARD_ITEMS, then that many id and count
     * pairs, mirroring writeReward.
     */
    static RewardBundle readReward(FriendlyByteBuf buf) {
        int coins = buf.m_130242_();
        int count = Math.min(buf.m_130242_(), MAX_REWARD_ITEMS);
        List<RewardBundle.ItemReward> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add(new RewardBundle.ItemReward(buf.m_130136_(256), buf.m_130242_()));
        }
        return new RewardBundle(coins, items);
    }

    /** Server -> client: the full Quest Board snapshot. */
    public static final class BoardS2C {
        /**
         * Copied straight to the client, which receives whatever the server put in this snapshot.
         */
        public final boolean atNpc;
        public final long dailyResetMs;
        public final long weeklyResetMs;
        public final int rerollsLeft;
        public final List<Entry> daily;
        public final List<Entry> weekly;
        public final RewardBundle dailyBonus;
        public final boolean dailyBonusClaimed;
        public final RewardBundle weeklyBonus;
        public final boolean weeklyBonusClaimed;

        public BoardS2C(boolean atNpc, long dailyResetMs, long weeklyResetMs,
                        int rerollsLeft, List<Entry> daily, List<Entry> weekly,
                        RewardBundle dailyBonus, boolean dailyBonusClaimed,
                        RewardBundle weeklyBonus, boolean weeklyBonusClaimed) {
            this.atNpc = atNpc;
            this.dailyResetMs = dailyResetMs;
            this.weeklyResetMs = weeklyResetMs;
            this.rerollsLeft = rerollsLeft;
            this.daily = daily;
            this.weekly = weekly;
            this.dailyBonus = dailyBonus;
            this.dailyBonusClaimed = dailyBonusClaimed;
            this.weeklyBonus = weeklyBonus;
            this.weeklyBonusClaimed = weeklyBonusClaimed;
        }

        /**
         * The order here is the wire layout that decode reads back in the same sequence.
         */
        public static void encode(BoardS2C msg, FriendlyByteBuf buf) {
            buf.writeBoolean(msg.atNpc);
            // Negative reset times are clamped, so -5 goes out as 0.
            buf.m_130103_(Math.max(0, msg.dailyResetMs));
            buf.m_130103_(Math.max(0, msg.weeklyResetMs));
            buf.m_130130_(msg.rerollsLeft);
            writeEntries(buf, msg.daily);
            writeEntries(buf, msg.weekly);
            QuestPackets.writeReward(buf, msg.dailyBonus);
            buf.writeBoolean(msg.dailyBonusClaimed);
            QuestPackets.writeReward(buf, msg.weeklyBonus);
            buf.writeBoolean(msg.weeklyBonusClaimed);
        }

        public static BoardS2C decode(FriendlyByteBuf buf) {
            return new BoardS2C(
                    buf.readBoolean(),
                    buf.m_130258_(),
                    buf.m_130258_(),
                    buf.m_130242_(),
                    readEntries(buf),
                    readEntries(buf),
                    QuestPackets.readReward(buf),
                    buf.readBoolean(),
                    QuestPackets.readReward(buf),
                    buf.readBoolean());
        }

        /**
         * The size is written first so readEntries knows how many entries follow.
         */
        private static void writeEntries(FriendlyByteBuf buf, List<Entry> entries) {
            buf.m_130130_(entries.size());
            for (Entry entry : entries) entry.write(buf);
        }

        private static List<Entry> readEntries(FriendlyByteBuf buf) {
            // Caps the list size read from the wire.
            int size = Math.min(buf.m_130242_(), 16);
            List<Entry> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(Entry.read(buf));
            return list;
        }
        /** Client-side board handler, set by client code. */
        @Nullable
        public static java.util.function.Consumer<BoardS2C> clientHandler = null;

        /**
         * The message is queued for the game thread rather than handled on the network thread, and
         * it is marked handled whether or not a client handler is set.
         */
        public static void handle(BoardS2C msg, Supplier<NetworkEvent.Context> ctx) {
            var context = ctx.get();
            context.enqueueWork(() -> {
                // With no handler set, the snapshot is dropped without error.
                if (clientHandler != null) {
                    clientHandler.accept(msg);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /** Client -> server: a Quest Board action. */
    public static final class ActionC2S {
        private final Action action;
        private final boolean weekly;
        /**
         * Sent shifted up by one and shifted back on decode.
         */
        private final int index; // -1 when not applicable

        public ActionC2S(Action action, boolean weekly, int index) {
            this.action = action;
            this.weekly = weekly;
            this.index = index;
        }

        public static void encode(ActionC2S msg, FriendlyByteBuf buf) {
            buf.m_130068_(msg.action);
            buf.writeBoolean(msg.weekly);
            buf.m_130130_(msg.index + 1); // shift so -1 encodes as 0
        }

        /**
         * Undoes the shift in encode, so a received 0 becomes -1 and a received 4 becomes index 3.
         */
        public static ActionC2S decode(FriendlyByteBuf buf) {
            return new ActionC2S(
                    buf.m_130066_(Action.class),
                    buf.readBoolean(),
                    buf.m_130242_() - 1);
        }

        /**
         * Work is queued so QuestSystem runs on the server thread, and the packet counts as
         * handled even if it is ignored.
         */
        public static void handle(ActionC2S msg, Supplier<NetworkEvent.Context> ctx) {
            var context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // With no sending player, the action is ignored.
                if (player != null) {
                    QuestSystem.handleAction(player, msg.action, msg.weekly, msg.index);
                }
            });
            context.setPacketHandled(true);
        }
    }
}
