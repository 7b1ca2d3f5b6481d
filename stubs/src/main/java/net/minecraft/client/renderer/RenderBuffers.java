// Stand-in for Minecraft's RenderBuffers: the world's buffer source; world drawing is not shown, so batches are dropped.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(batch -> {});

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; } // bufferSource
}
