// Stand-in for Minecraft's MipmapGenerator: vanilla's gamma-correct 2x2 downsampler over NativeImage pixels.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public final class MipmapGenerator {
    private static final float[] POW22 = new float[256];
    static { for (int i = 0; i < 256; i++) POW22[i] = (float) Math.pow(i / 255.0F, 2.2); }

    private MipmapGenerator() {}

    public static NativeImage[] m_246246_(NativeImage[] images, int mipLevel) { // generateMipLevels
        if (mipLevel + 1 <= images.length) return images;
        NativeImage[] out = new NativeImage[mipLevel + 1];
        out[0] = images[0];
        boolean transparent = hasTransparentPixel(out[0]);
        for (int level = 1; level <= mipLevel; level++) {
            if (level < images.length) { out[level] = images[level]; continue; }
            NativeImage prev = out[level - 1];
            NativeImage img = new NativeImage(prev.m_84982_() >> 1, prev.m_85084_() >> 1, false);
            for (int x = 0; x < img.m_84982_(); x++) for (int y = 0; y < img.m_85084_(); y++)
                img.setPixelRGBA(x, y, alphaBlend(prev.getPixelRGBA(x * 2, y * 2), prev.getPixelRGBA(x * 2 + 1, y * 2),
                        prev.getPixelRGBA(x * 2, y * 2 + 1), prev.getPixelRGBA(x * 2 + 1, y * 2 + 1), transparent));
            out[level] = img;
        }
        return out;
    }

    private static boolean hasTransparentPixel(NativeImage img) {
        for (int x = 0; x < img.m_84982_(); x++) for (int y = 0; y < img.m_85084_(); y++)
            if (img.getPixelRGBA(x, y) >>> 24 == 0) return true;
        return false;
    }

    private static int alphaBlend(int c0, int c1, int c2, int c3, boolean transparent) {
        if (!transparent) {
            return blend(c0, c1, c2, c3, 24) << 24 | blend(c0, c1, c2, c3, 16) << 16
                    | blend(c0, c1, c2, c3, 8) << 8 | blend(c0, c1, c2, c3, 0);
        }
        float[] sum = new float[4];
        for (int c : new int[]{c0, c1, c2, c3}) {
            if (c >>> 24 == 0) continue;
            for (int i = 0; i < 4; i++) sum[i] += POW22[c >>> (24 - 8 * i) & 255];
        }
        int[] ch = new int[4];
        for (int i = 0; i < 4; i++) ch[i] = (int) (Math.pow(sum[i] / 4.0F, 0.45454545454545453) * 255.0);
        if (ch[0] < 96) ch[0] = 0;
        return ch[0] << 24 | ch[1] << 16 | ch[2] << 8 | ch[3];
    }

    private static int blend(int c0, int c1, int c2, int c3, int shift) {
        float f = POW22[c0 >> shift & 255] + POW22[c1 >> shift & 255] + POW22[c2 >> shift & 255] + POW22[c3 >> shift & 255];
        return (int) ((float) Math.pow(f * 0.25, 0.45454545454545453) * 255.0);
    }
}
