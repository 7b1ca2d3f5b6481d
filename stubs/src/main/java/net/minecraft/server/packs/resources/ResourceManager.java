// Stand-in for Minecraft's ResourceManager: the client's view of all loaded resource packs.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
