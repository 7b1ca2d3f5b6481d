/*
 * Defines the shop's Forge network channel and its three packets: open-shop from server to client,
 * buy request from client to server, and buy result from server to client. register must run
 * before any send method, because CHANNEL stays null until then. Each handler defers its work with
 * enqueueWork. The server side passes purchases to EldrinMage.handleBuy, and the client side opens
 * EldrinMageScreen or passes results to it through a client-only helper.
 */
package me.odin.horyzencore.mage;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class EldrinMageNetwork {

    /**
     * Both the client and the server accept only this exact version string, so a mismatch refuses
     * the connection on this channel.
     */
    private static final String PROTOCOL = "1";
    /**
     * Null until register runs.
     */
    public static SimpleChannel CHANNEL;

    public static void register() {
        CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("horyzencore", "eldrin_shop"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
        );
        // Message ids 0, 1 and 2 identify the packet types on the wire, so both sides must
        // register the same classes under the same numbers.
        CHANNEL.registerMessage(0, OpenShopPacket.class,
            OpenShopPacket::encode, OpenShopPacket::decode, OpenShopPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, BuyItemPacket.class,
            BuyItemPacket::encode, BuyItemPacket::decode, BuyItemPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(2, BuyResultPacket.class,
            BuyResultPacket::encode, BuyResultPacket::decode, BuyResultPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendOpenShop(ServerPlayer player) {
        // Sends over the player's connection, reached through f_8906_.f_9742_.
        CHANNEL.sendTo(new OpenShopPacket(),
            player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Called from the client; the server answers with sendBuyResult only when the id matches a
     * shop entry.
     */
    public static void sendBuyRequest(String itemId) {
        CHANNEL.sendToServer(new BuyItemPacket(itemId));
    }

    public static void sendBuyResult(ServerPlayer player, boolean success) {
        CHANNEL.sendTo(new BuyResultPacket(success),
            player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    // ── Open shop packet ──────────────────────────────────────────────────────

    public static class OpenShopPacket {
        /**
         * Carries no payload; its arrival alone tells the client to open the screen.
         */
        public static void encode(OpenShopPacket pkt, FriendlyByteBuf buf) {}
        public static OpenShopPacket decode(FriendlyByteBuf buf) { return new OpenShopPacket(); }

        public static void handle(OpenShopPacket pkt, Supplier<NetworkEvent.Context> ctx) {
            // Runs the screen opening on the main thread and only on the client distribution.
            ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> ClientHandler::openScreen));
            ctx.get().setPacketHandled(true);
        }
    }

    // ── Buy item packet (client → server) ─────────────────────────────────────

    public static class BuyItemPacket {
        private final String itemId;
        public BuyItemPacket(String itemId) { this.itemId = itemId; }
        public static void encode(BuyItemPacket pkt, FriendlyByteBuf buf) {
            // The 64-character limit must match the one in decode; every shop id is shorter than
            // this.
            buf.m_130072_(pkt.itemId, 64);
        }
        public static BuyItemPacket decode(FriendlyByteBuf buf) {
            return new BuyItemPacket(buf.m_130136_(64));
        }
        public static void handle(BuyItemPacket pkt, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // Guards against a null sender before charging, so the purchase runs only for a
                // player.
                ServerPlayer player = ctx.get().getSender();
                if (player != null) EldrinMage.handleBuy(player, pkt.itemId);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── Buy result packet (server → client) ───────────────────────────────────

    public static class BuyResultPacket {
        private final boolean success;
        public BuyResultPacket(boolean success) { this.success = success; }
        public static void encode(BuyResultPacket pkt, FriendlyByteBuf buf) {
            buf.writeBoolean(pkt.success);
        }
        public static BuyResultPacket decode(FriendlyByteBuf buf) {
            return new BuyResultPacket(buf.readBoolean());
        }
        public static void handle(BuyResultPacket pkt, Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor expects a supplier of a Runnable, hence the doubled lambda that carries
            // the success flag.
            ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientHandler.handleBuyResult(pkt.success)));
            ctx.get().setPacketHandled(true);
        }
    }

    // ── Client-only handler ───────────────────────────────────────────────────

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandler {
        static void openScreen() {
            Minecraft mc = Minecraft.m_91087_();
            // Opens nothing while mc.f_91074_ is null.
            if (mc.f_91074_ != null)
                mc.m_91152_(new EldrinMageScreen());
        }
        static void handleBuyResult(boolean success) {
            Minecraft mc = Minecraft.m_91087_();
            // A result that arrives after the shop screen has closed or been replaced is silently
            // dropped.
            if (mc.f_91080_ instanceof EldrinMageScreen screen)
                screen.onBuyResult(success);
        }
    }
}
