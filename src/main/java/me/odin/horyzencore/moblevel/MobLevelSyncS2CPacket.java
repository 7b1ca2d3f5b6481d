package me.odin.horyzencore.moblevel;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: a mob's level plus its classification flags; {@code level <= 0} clears the cache entry. */
public final class MobLevelSyncS2CPacket {
    public final int entityId;
    public final int level; // <= 0 means "no longer leveled"
    public final byte flags; // bit 0 = boss, bit 1 = elite

    public MobLevelSyncS2CPacket(int entityId, int level, byte flags) {
        this.entityId = entityId;
        this.level = level;
        this.flags = flags;
    }

    public static void encode(MobLevelSyncS2CPacket msg, FriendlyByteBuf buf) {
        // Both ints use VarInt encoding; decode must read the same fields in the same order: id,
        // level, then the flags byte.
        buf.m_130130_(msg.entityId);
        buf.m_130130_(msg.level);
        buf.writeByte(msg.flags);
    }

    public static MobLevelSyncS2CPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads match the encode order.
        return new MobLevelSyncS2CPacket(buf.m_130242_(), buf.m_130242_(), buf.readByte());
    }

    public static void handle(MobLevelSyncS2CPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Name-plate rendering only exists on the client — don't class-load it on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MobLevelClient.apply(msg)));
        context.setPacketHandled(true);
    }
}
