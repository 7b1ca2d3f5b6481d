package me.odin.horyzencore.discovery;

import java.util.function.Consumer;
import java.util.function.Supplier;

import me.odin.horyzencore.Horyzencore;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Server-to-client "something was discovered" notice. The client renders it as a
 * small Elden Ring style cinematic toast: a heading, the discovered subject and
 * any coin reward.
 *
 * <p>The subject travels as a serialised {@link Component}, so it renders
 * exactly as it does elsewhere in the game UI.
 */
public final class DiscoveryToastS2CPacket {

    public enum Kind {
        /**
         * Entering a new biome.
         */
        BIOME,
        /**
         * Recording a new creature.
         */
        CREATURE,
        /**
         * A great/boss-tier enemy.
         */
        BOSS,
        /**
         * Reaching a milestone.
         */
        MILESTONE,
        /**
         * Completing a quest.
         */
        QUEST,
        /**
         * Gaining a skill level.
         */
        LEVEL_UP
    }

    public final String subjectJson;
    public final int coins;
    public final Kind kind;
    /**
     * Short extra text shown under the subject; empty = none.
     */
    public final String detail;

    public DiscoveryToastS2CPacket(String subjectJson, int coins, Kind kind, String detail) {
        // Null fields are normalised here so encode never writes null and the overlay can read
        // detail without null checks.
        this.subjectJson = subjectJson == null ? "" : subjectJson;
        this.coins = Math.max(0, coins);
        // A missing kind falls back to BIOME.
        this.kind = kind == null ? Kind.BIOME : kind;
        this.detail = detail == null ? "" : detail;
    }

    public static void send(ServerPlayer player, Component subject, int coins, Kind kind, String detail) {
        Horyzencore.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new DiscoveryToastS2CPacket(Component.Serializer.m_130703_(subject), coins, kind, detail));
    }

    public static void encode(DiscoveryToastS2CPacket msg, FriendlyByteBuf buf) {
        // Encode and decode must keep the same field order and string limits: 4096 for the
        // subject, 256 for the detail.
        buf.m_130072_(msg.subjectJson, 4096);
        buf.m_130130_(msg.coins);
        buf.m_130068_(msg.kind);
        buf.m_130072_(msg.detail, 256);
    }

    public static DiscoveryToastS2CPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, matching the order in which encode writes the
        // fields.
        return new DiscoveryToastS2CPacket(buf.m_130136_(4096), buf.m_130242_(),
                buf.m_130066_(Kind.class), buf.m_130136_(256));
    }

    /**
     * Client-only sink for received toasts. Kept as a function reference so
     * this class never refers to the client overlay class directly.
     */
    @Nullable
    public static Consumer<DiscoveryToastS2CPacket> clientHandler = null;

    public static void handle(DiscoveryToastS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Read once into a local so a concurrent reassignment cannot null it between the check
            // and the call; stays null on a dedicated server, where the toast is ignored.
            Consumer<DiscoveryToastS2CPacket> handler = clientHandler;
            if (handler != null) {
                handler.accept(msg);
            }
        });
        // Marked handled right away; the actual work runs later on the main thread via
        // enqueueWork.
        context.setPacketHandled(true);
    }
}
