package me.odin.horyzencore.combat;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/** One number for the client to float above something that was just hurt.
 *
 *  <p>{@code kind} chooses colour and emphasis; {@code label}, when not empty, is
 *  written before the number. {@code width} is the hurt mob's bounding-box width,
 *  used to spread numbers horizontally so a string of hits does not pile into one
 *  smudge. */
public final class DamageNumberS2CPacket {

    /**
     * Position is the top of the victim's box, as the sender fills it.
     */
    public final double x, y, z;
    public final float width;
    public final float amount;
    public final DamageNumbers.Kind kind;
    public final String label;

    public DamageNumberS2CPacket(double x, double y, double z, float width, float amount,
                                 DamageNumbers.Kind kind, String label) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.amount = amount;
        // A null kind or label becomes NORMAL or "", so encode never writes null.
        this.kind = kind == null ? DamageNumbers.Kind.NORMAL : kind;
        this.label = label == null ? "" : label;
    }

    public static void encode(DamageNumberS2CPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.width);
        buf.writeFloat(msg.amount);
        // Kind is sent by its enum ordinal, so both sides must have the same order of Kind
        // constants.
        buf.m_130068_(msg.kind);
        // A label over 64 characters fails to encode, and decode rejects one over 64 too.
        buf.m_130072_(msg.label, 64);
    }

    public static DamageNumberS2CPacket decode(FriendlyByteBuf buf) {
        return new DamageNumberS2CPacket(
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(),
                buf.m_130066_(DamageNumbers.Kind.class), buf.m_130136_(64));
    }

    /**
     * Set by client-only code. It stays null on a dedicated server, so this class never refers to
     * the client renderer.
     */
    @Nullable
    public static Consumer<DamageNumberS2CPacket> clientHandler = null;

    public static void handle(DamageNumberS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The handler runs on the main thread, not the network thread, because the renderer's
        // queue is not thread-safe.
        context.enqueueWork(() -> {
            if (clientHandler != null) clientHandler.accept(msg);
        });
        context.setPacketHandled(true);
    }
}
