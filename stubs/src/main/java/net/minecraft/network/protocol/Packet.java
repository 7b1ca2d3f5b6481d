// Stand-in for Minecraft's Packet: a message sent from one side to the other (delivered in-process, no bytes).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
