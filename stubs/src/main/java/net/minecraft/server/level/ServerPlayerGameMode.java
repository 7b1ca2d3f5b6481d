// Stand-in for Minecraft's ServerPlayerGameMode: the game mode of one server player.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_9290_() { return gameModeForPlayer; } // getGameModeForPlayer

    public boolean m_143473_(GameType type) { // changeGameModeForPlayer: false when unchanged
        // Unlike vanilla, this stub keeps no previous game mode and does not send the new
        // abilities to the client.
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        player.m_150110_().f_35937_ = type == GameType.CREATIVE;
        player.m_150110_().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        player.m_150110_().invulnerable = player.m_150110_().mayfly;
        player.m_150110_().flying = type == GameType.SPECTATOR || type == GameType.CREATIVE && player.m_150110_().flying;
        player.m_150110_().mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        return true;
    }
}
