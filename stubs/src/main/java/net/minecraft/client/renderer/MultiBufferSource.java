// Stand-in for Minecraft's MultiBufferSource: vertex buffers by render type; a BufferSource hands each finished batch to a sink as text.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // getBuffer

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private final Consumer<String> sink;

        /** sink receives one line per drawn batch: "<render type> <vertex> <vertex> ..." */
        public BufferSource(Consumer<String> sink) { this.sink = sink; }

        @Override public VertexConsumer m_6299_(RenderType type) { // getBuffer
            return builders.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void m_109911_() { // endBatch
            builders.forEach((type, builder) -> {
                List<String> vertices = builder.end();
                if (!vertices.isEmpty()) sink.accept(type + " " + String.join(" ", vertices));
            });
        }
    }
}
