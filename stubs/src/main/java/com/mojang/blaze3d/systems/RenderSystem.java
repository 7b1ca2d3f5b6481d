// Stand-in for Minecraft's RenderSystem: no GL; knows the render thread; recorded render calls are never replayed (no frames).
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final Thread renderThread = Thread.currentThread();

    private RenderSystem() {}

    /**
     * Only the thread that first loaded this class counts; vanilla also answers true before its
     * render thread is set.
     */
    public static boolean isOnRenderThreadOrInit() { return Thread.currentThread() == renderThread; }
    public static void recordRenderCall(RenderCall call) {}

    public static void enableBlend() {}

    public static void setShaderColor(float r, float g, float b, float a) {}
}
