// Stand-in for Minecraft's PackType: the kind of pack (client assets), with its root folder.
package net.minecraft.server.packs;

/**
 * Lacks vanilla's SERVER_DATA type.
 */
public enum PackType {
    CLIENT_RESOURCES("assets");

    public final String directory;

    PackType(String directory) { this.directory = directory; }
}
