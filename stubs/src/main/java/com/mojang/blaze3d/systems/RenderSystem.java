// Stand-in for Minecraft's RenderSystem: no GL; keeps the shader colour and the deferred render-call queue.
package com.mojang.blaze3d.systems;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class RenderSystem {
    private static final Thread renderThread = Thread.currentThread();
    private static final Queue<RenderCall> recordingQueue = new ConcurrentLinkedQueue<>();
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    private RenderSystem() {}

    public static boolean isOnRenderThreadOrInit() { return Thread.currentThread() == renderThread; }
    public static void recordRenderCall(RenderCall call) { recordingQueue.add(call); }

    /** Runs the render calls recorded from other threads; the client calls it once per frame/tick. */
    public static void replayQueue() {
        for (RenderCall call; (call = recordingQueue.poll()) != null; ) call.execute();
    }

    public static void enableBlend() {}

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor.clone(); }
}
