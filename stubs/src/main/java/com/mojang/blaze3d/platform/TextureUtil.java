// Stand-in for Minecraft's TextureUtil: hands out texture ids; no GPU storage to prepare.
package com.mojang.blaze3d.platform;

public final class TextureUtil {
    private static int nextId = 1;

    private TextureUtil() {}

    public static int generateTextureId() { return nextId++; }

    public static void prepareImage(int id, int maxLevel, int width, int height) {
        if (id <= 0 || maxLevel < 0 || width <= 0 || height <= 0) throw new IllegalArgumentException("Bad texture storage");
    }
}
