// Stand-in for Minecraft's AbstractClientPlayer: a player entity living in a ClientLevel.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Yaw is fixed at 0; Minecraft passes the level's spawn angle.
        super(level, level.m_220360_(), 0.0F, profile);
    }
}
