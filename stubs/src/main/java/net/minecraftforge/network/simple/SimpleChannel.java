// Stand-in for Forge's SimpleChannel: indexed messages encoded to real bytes and handled in-process on the other side.
package net.minecraftforge.network.simple;

import com.mojang.logging.LogUtils;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Server-to-client messages sent while the client had no player yet, in send order. */
    private static final List<Pending> CLIENT_QUEUE = new ArrayList<>();

    private record Handler<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer, Optional<NetworkDirection> direction) { }

    private record Pending(SimpleChannel channel, UUID player, byte[] bytes) { }

    private final ResourceLocation name;
    private final Map<Integer, Handler<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Handler<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        Handler<M> h = new Handler<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, h);
        byType.put(messageType, h);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        byte[] bytes = encode(message);
        for (ServerPlayer p : target.players()) toClient(p.m_20148_(), bytes); // getUUID
    }

    public <M> void sendTo(M message, Connection manager, NetworkDirection direction) {
        byte[] bytes = encode(message);
        if (direction == NetworkDirection.PLAY_TO_CLIENT) toClient(manager.player().m_20148_(), bytes); // getUUID
        else toServer(bytes);
    }

    public <M> void sendToServer(M message) { toServer(encode(message)); }

    /** Host: the client calls this right after its player is set; queued messages for that player are handled, others dropped. */
    public static void flushClientQueue() {
        List<Pending> todo = new ArrayList<>(CLIENT_QUEUE);
        CLIENT_QUEUE.clear();
        for (Pending p : todo) p.channel.toClient(p.player, p.bytes);
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Handler<M> h = (Handler<M>) byType.get(message.getClass());
        if (h == null) {
            LOGGER.error("Received invalid message {} on channel {}", message.getClass().getName(), name);
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(h.index & 0xff);
        h.encoder.accept(message, buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    private void toClient(UUID player, byte[] bytes) {
        if (FMLEnvironment.dist != Dist.CLIENT) return;
        Minecraft mc = Minecraft.m_91087_(); // getInstance
        if (mc == null || mc.f_91074_ == null) { // player
            CLIENT_QUEUE.add(new Pending(this, player, bytes));
            return;
        }
        // A message for any player but the local client's player is dropped here, unlike Forge,
        // which sends it over that player's own connection.
        if (mc.f_91074_.m_20148_().equals(player)) handle(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null)); // getUUID
    }

    private void toServer(byte[] bytes) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft mc = FMLEnvironment.dist == Dist.CLIENT ? Minecraft.m_91087_() : null; // getInstance
        if (server == null || mc == null || mc.f_91074_ == null) {
            LOGGER.warn("Dropped a message on channel {}: not connected to a server", name);
            return;
        }
        ServerPlayer sender = server.m_6846_().m_11259_(mc.f_91074_.m_20148_()); // getPlayerList, getPlayer, player, getUUID
        if (sender == null) {
            LOGGER.warn("Dropped a message on channel {}: the server has no player for this client", name);
            return;
        }
        // The server's handler runs at once on the calling thread, whereas Forge delivers the
        // bytes over the connection and calls the handler on a network thread.
        handle(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(byte[] bytes, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        int index = buf.readUnsignedByte();
        Handler<M> h = (Handler<M>) byIndex.get(index);
        if (h == null) {
            LOGGER.error("Received invalid discriminator byte {} on channel {}", index, name);
            return;
        }
        if (h.direction.isPresent() && h.direction.get() != context.getDirection()) {
            LOGGER.error("Received invalid message {} on channel {}: it may only travel {}", h.type.getName(), name, h.direction.get());
            return;
        }
        M message = h.decoder.apply(buf);
        h.consumer.accept(message, () -> context);
    }
}
