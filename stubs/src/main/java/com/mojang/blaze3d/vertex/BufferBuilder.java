// Stand-in for Minecraft's BufferBuilder: collects finished vertices (position + ARGB) as text instead of GPU data.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BufferBuilder implements VertexConsumer {
    private double x, y, z;
    private int argb = 0xFFFFFFFF;
    private final List<String> vertices = new ArrayList<>();

    @Override public VertexConsumer m_5483_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; } // vertex
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { argb = a << 24 | r << 16 | g << 8 | b; return this; } // color

    @Override public void m_5752_() { // endVertex
        vertices.add(String.format(Locale.ROOT, "(%.1f,%.1f,%.1f #%08X)", x, y, z, argb));
        argb = 0xFFFFFFFF;
    }

    /** The vertices ended since the last call, then cleared (the batch is "drawn"). */
    public List<String> end() {
        List<String> out = List.copyOf(vertices);
        vertices.clear();
        return out;
    }
}
