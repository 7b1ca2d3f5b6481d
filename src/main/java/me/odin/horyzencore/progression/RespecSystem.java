/*
 * Lets a player with a chosen class move invested stat points between stats in two network steps.
 * openFor checks the player, records an open time in SESSIONS under the player's UUID, and sends
 * the class floors and current stats to the client. The client answers with one full allocation
 * packet. confirm checks that allocation against a fresh stats snapshot, then spends a Respec Tome
 * and applies it. A session is single-use: confirm removes it whatever the outcome, and logout
 * removes it too, so each submission needs a new openFor within five minutes.
 */
package me.odin.horyzencore.progression;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.origin.OriginClassSystem;
import me.odin.horyzencore.stats.HoryzenStatsSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Respec Tome redistribution. The tome grants a short-lived server
 * session; the client then opens the allocation GUI, and only the final
 * submitted total (not any individual click) is validated. Only spent
 * (invested) points are redistributable - class floors are immutable.
 */
@Mod.EventBusSubscriber(modid = "horyzencore", bus = Mod.EventBusSubscriber.Bus.FORGE)

public final class RespecSystem {
    private RespecSystem() {
    }

    /**
     * Both packets carry exactly this many ints per array, so every stat array sent, read or
     * validated has this length.
     */
    private static final int STAT_COUNT = OriginClassSystem.STAT_KEYS.length;
    /**
     * 5 × 60 × 1000 = 300000 ms, the allowed gap between opening the session and submitting.
     */
    private static final long SESSION_MS = 5L * 60L * 1000L;
    /**
     * Maps a player UUID to the time its session opened, in epoch milliseconds; openFor writes it
     * and confirm and onLogout remove it.
     */
    private static final Map<UUID, Long> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Registers the server-to-client open packet and the client-to-server submit packet, each with
     * the next id from Horyzencore.nextPacketId and a fixed direction.
     */
    public static void registerPackets() {
        Horyzencore.CHANNEL.registerMessage(Horyzencore.nextPacketId(), OpenRespecGuiS2CPacket.class,
                OpenRespecGuiS2CPacket::encode, OpenRespecGuiS2CPacket::decode, OpenRespecGuiS2CPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        Horyzencore.CHANNEL.registerMessage(Horyzencore.nextPacketId(), RespecStatsC2SPacket.class,
                RespecStatsC2SPacket::encode, RespecStatsC2SPacket::decode, RespecStatsC2SPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** Starts a respec session and opens the allocation GUI on the client. */
    public static void openFor(ServerPlayer player) {
        HoryzenStatsSystem.PlayerStats s = HoryzenStatsSystem.getStats(player);
        if (!s.isClassChosen()) {
            player.m_213846_(Component.m_237113_("Choose a class before using a Respec Tome.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        int[] current = OriginClassSystem.statsArray(s);
        int[] base = floors(s, current);
        // Floors never exceed current values, so the sums are equal only when nothing is invested;
        // e.g. current [8,5,5] over floors [5,5,5] gives 18 > 15, which opens the GUI.
        if (sum(current) <= sum(base)) {
            player.m_213846_(Component.m_237113_("You have no invested points to redistribute yet.")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }
        // The time is recorded before sending, so a reply arriving more than five minutes after
        // this point is rejected.
        SESSIONS.put(player.m_20148_(), System.currentTimeMillis());
        Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenRespecGuiS2CPacket(base, current));
    }

    private static void confirm(ServerPlayer player, int[] wanted) {
        try {
            // Removing rather than reading makes the session single-use: a rejected or unchanged
            // submission also ends it, and the tome must be used again.
            Long opened = SESSIONS.remove(player.m_20148_());
            if (opened == null || System.currentTimeMillis() - opened > SESSION_MS) {
                fail(player, "Respec session expired. Use the tome again.");
                return;
            }
            HoryzenStatsSystem.PlayerStats s = player.getCapability(HoryzenStatsSystem.PLAYER_STATS).orElse(null);
            // Returns without a message; the finally block still syncs stats.
            if (s == null || !s.isClassChosen()) return;
            int[] current = OriginClassSystem.statsArray(s);
            // Floors and the current total are recomputed from server state now, not taken from
            // the open packet, so the submission is measured against the stats as they are at this
            // moment.
            int[] base = floors(s, current);
            if (wanted == null || wanted.length != STAT_COUNT) return;
            for (int i = 0; i < STAT_COUNT; i++) {
                // Each stat must stay between its floor and 99; e.g. with floor 5, a value of 4 or
                // 100 is rejected before the sum check runs.
                if (wanted[i] < base[i] || wanted[i] > 99) {
                    fail(player, "Invalid distribution: " + OriginClassSystem.STAT_NAMES[i] + " is out of range.");
                    return;
                }
            }
            // Only the total is compared, so any shift of points is allowed: current [10,5,5] to
            // wanted [5,10,5] both sum to 20 and pass.
            if (sum(wanted) != sum(current)) {
                fail(player, "Invalid distribution: all points must be spent.");
                return;
            }
            // An identical allocation returns before the tome is touched, so it costs nothing.
            if (Arrays.equals(wanted, current)) {
                player.m_213846_(Component.m_237113_("Nothing changed – your tome was not used.")
                        .m_130940_(ChatFormatting.GRAY));
                return;
            }
            // The tome is taken only after every check passes and before stats are written, so a
            // missing tome leaves stats unchanged.
            if (!ProgressionItems.consumeOne(player, (Item) ProgressionItems.RESPEC_TOME.get())) {
                fail(player, "You need a Respec Tome in your inventory.");
                return;
            }
            OriginClassSystem.applyStatsArray(s, wanted);
            HoryzenStatsSystem.applyStats(player);
            player.m_6330_(SoundEvents.f_11887_, SoundSource.PLAYERS, 0.9f, 1.1f);
            player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 1.4f);
            player.m_213846_(Component.m_237113_("✦ Your attributes were redistributed.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        } finally {
            // Runs on every exit path, including the silent returns, so the client's stats view is
            // refreshed after each submission.
            HoryzenStatsSystem.syncToClient(player);
        }
    }

    private static void fail(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
    }

    /**
     * Takes the class base stats and lowers each entry to the current value where that is smaller,
     * so a floor never exceeds what the player has; e.g. base 6 with current 4 gives floor 4.
     */
    private static int[] floors(HoryzenStatsSystem.PlayerStats s, int[] current) {
        int[] base = OriginClassSystem.classBaseStats(s.getChosenClass());
        for (int i = 0; i < base.length; i++) base[i] = Math.min(base[i], current[i]);
        return base;
    }

    static int sum(int[] a) {
        int total = 0;
        for (int v : a) total += v;
        return total;
    }

    /**
     * Drops any open session on logout, so a reconnecting player must use the tome again.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        SESSIONS.remove(event.getEntity().m_20148_());
    }

    /**
     * Reads STAT_COUNT ints in index order and limits each to 0..1000; confirm's narrower 0..99
     * check still applies afterwards.
     */
    private static int[] readStats(FriendlyByteBuf buf) {
        int[] values = new int[STAT_COUNT];
        for (int i = 0; i < STAT_COUNT; i++) values[i] = Math.max(0, Math.min(1000, buf.m_130242_()));
        return values;
    }

    /**
     * Writes STAT_COUNT values in index order, matching what readStats expects.
     */
    private static void writeStats(FriendlyByteBuf buf, int[] values) {
        for (int i = 0; i < STAT_COUNT; i++) buf.m_130130_(values[i]);
    }

    /**
     * Carries the floors first and the current values second; encode and decode use that same
     * order.
     */
    public static final class OpenRespecGuiS2CPacket {
        public final int[] base;
        public final int[] current;

        public OpenRespecGuiS2CPacket(int[] base, int[] current) {
            this.base = base;
            this.current = current;
        }

        public static void encode(OpenRespecGuiS2CPacket msg, FriendlyByteBuf buf) {
            writeStats(buf, msg.base);
            writeStats(buf, msg.current);
        }

        public static OpenRespecGuiS2CPacket decode(FriendlyByteBuf buf) {
            return new OpenRespecGuiS2CPacket(readStats(buf), readStats(buf));
        }

        /**
         * Stays null unless client code assigns it; while it is null, the packet is accepted and
         * ignored.
         */
        @Nullable
        public static Consumer<OpenRespecGuiS2CPacket> clientHandler = null;

        /**
         * The handler runs through enqueueWork on the game thread, and the packet is marked
         * handled right away.
         */
        public static void handle(OpenRespecGuiS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                if (clientHandler != null) clientHandler.accept(msg);
            });
            context.setPacketHandled(true);
        }
    }

    /** Client -> server: the requested total allocation (not per-click). */
    public static final class RespecStatsC2SPacket {
        /**
         * The full requested allocation, one value per stat index.
         */
        private final int[] values;

        public RespecStatsC2SPacket(int[] values) {
            this.values = values;
        }

        public static void encode(RespecStatsC2SPacket msg, FriendlyByteBuf buf) {
            writeStats(buf, msg.values);
        }

        public static RespecStatsC2SPacket decode(FriendlyByteBuf buf) {
            return new RespecStatsC2SPacket(readStats(buf));
        }

        /**
         * getSender gives the submitting player; a null sender skips confirm.
         */
        public static void handle(RespecStatsC2SPacket msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null) confirm(player, msg.values);
            });
            context.setPacketHandled(true);
        }
    }
}
