// Stand-in for Minecraft's MultiPlayerGameMode: the client's game mode (as the server last set it) and container clicks sent to the server menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public GameType m_105295_() { return minecraft.serverPlayer().f_8941_.m_9290_(); } // getPlayerMode

    public boolean m_105205_() { // canHurtPlayer
        GameType mode = m_105295_();
        return mode == GameType.SURVIVAL || mode == GameType.ADVENTURE;
    }

    /** Sends the click to the server player's open menu; its broadcastChanges brings the result back to the client menu. */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) { // handleInventoryMouseClick
        ServerPlayer sp = minecraft.serverPlayer();
        AbstractContainerMenu server = sp.f_36096_;
        // Checks the server menu's id; Minecraft checks the client menu's.
        if (server.f_38840_ != containerId) return;
        server.m_150399_(slotId, button, type, sp);
        server.m_38946_();
    }
}
