// Stand-in for Minecraft's Connection: the in-process link to the one client; it knows the server player it serves.
package net.minecraft.network;

import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private final ServerPlayer player;

    public Connection(ServerPlayer player) { this.player = player; }

    public ServerPlayer player() { return player; } // host: whom a packet sent on this connection is for
}
