// Stand-in for Minecraft's MultiBufferSource: its buffers count the vertices they are given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new Counter());
        }

        /** Ends the frame's batch: the vertices each render type received since the last call. */
        public Map<RenderType, Integer> endBatch() {
            Map<RenderType, Integer> counts = new LinkedHashMap<>();
            buffers.forEach((type, counter) -> counts.put(type, counter.vertices));
            buffers.clear();
            return counts;
        }
    }

    class Counter implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }
    }
}
