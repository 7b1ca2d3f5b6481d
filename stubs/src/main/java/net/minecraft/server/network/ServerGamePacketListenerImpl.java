// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's play connection; vanilla S2C packets are applied to the client at once.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetExperiencePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_; // connection
    public ServerPlayer f_9743_; // player

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /**
     * Unlike vanilla, this stub sends nothing: packets go only to the local client player, and
     * only experience packets are applied.
     */
    public void m_9829_(Packet<?> packet) { // send (ServerPlayerConnection)
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null || !mc.f_91074_.m_20148_().equals(f_9743_.m_20148_())) return;
        if (packet instanceof ClientboundSetExperiencePacket xp) {
            mc.f_91074_.f_36080_ = xp.getExperienceProgress();
            mc.f_91074_.f_36079_ = xp.getTotalExperience();
            mc.f_91074_.f_36078_ = xp.getExperienceLevel();
        }
    }
}
