// Stand-in for Minecraft's LocalPlayer: the client's own player entity (separate from the ServerPlayer); its messages go to Minecraft.hostOutput.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public void m_213846_(Component message) { minecraft.hostOutput("chat", message.getString()); } // sendSystemMessage

    @Override
    public void m_5661_(Component message, boolean actionBar) { minecraft.hostOutput(actionBar ? "actionbar" : "chat", message.getString()); } // displayClientMessage

    @Override
    public boolean m_5833_() { return minecraft.f_91072_.m_105295_() == GameType.SPECTATOR; } // isSpectator

    @Override
    public boolean m_7500_() { return minecraft.f_91072_.m_105295_() == GameType.CREATIVE; } // isCreative

    /** Closes the open menu here and on the server (the container close packet). */
    @Override
    public void m_6915_() { // closeContainer
        var sp = minecraft.serverPlayer();
        if (sp != null && sp.f_36096_ != sp.f_36095_ && sp.f_36096_.f_38840_ == f_36096_.f_38840_) sp.m_6915_();
        super.m_6915_();
    }

    /** Asks the server to respawn this player (the DeathScreen's Respawn button). */
    public void m_7583_() { minecraft.respawnPlayer(); } // respawn
}
