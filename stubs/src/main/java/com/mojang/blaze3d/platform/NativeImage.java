// Stand-in for Minecraft's NativeImage: a real RGBA pixel buffer (ABGR ints as vanilla), read from PNG with ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored: the int array always starts zeroed, whereas vanilla with false leaves
     * native memory uninitialised.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Reads through ImageIO, which also accepts formats other than PNG that vanilla's STB-based
     * read would not.
     */
    public static NativeImage m_85058_(InputStream in) throws IOException { // read
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Could not load image: not a supported image format");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) for (int x = 0; x < out.width; x++) {
            int argb = img.getRGB(x, y);
            out.pixels[y * out.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
        }
        return out;
    }

    public int m_84982_() { return width; } // getWidth
    public int m_85084_() { return height; } // getHeight

    public int getPixelRGBA(int x, int y) { return pixels()[index(x, y)]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels()[index(x, y)] = abgr; }

    /** No GPU: uploading only checks the image is alive and the region fits, then closes it when asked. */
    public void m_85013_(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int w, int h, // upload
                         boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
        pixels();
        if (unpackSkipPixels + w > width || unpackSkipRows + h > height)
            throw new IllegalArgumentException("Upload region outside of image bounds");
        if (autoClose) close();
    }

    @Override public void close() { pixels = null; }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException(String.format(Locale.ROOT, "(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        return y * width + x;
    }
}
