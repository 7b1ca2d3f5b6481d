// Stand-in for Minecraft's RenderType: a named draw state; buffers are grouped by it.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType GUI = new RenderType("gui");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType m_285907_() { return GUI; } // gui

    @Override public String toString() { return name; }
}
