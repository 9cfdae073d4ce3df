// Stand-in for Xaero's buffer provider, and with it for the game's line renderer: each render
// layer's buffer records vertices, and endBatch pairs them into the segments that the frame draws.
package xaero.lib.client.graphics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public class XaeroBufferProvider {
    private final Map<class_1921, LayerBuffer> layers = new LinkedHashMap<>();
    private final List<Segment> drawn = new ArrayList<>();

    public class_4588 getBuffer(class_1921 layer) {
        return layers.computeIfAbsent(layer, key -> new LayerBuffer());
    }

    /**
     * Consecutive vertices of a layer make one segment; an odd last vertex is dropped.
     */
    public void endBatch() {
        for (LayerBuffer layer : layers.values()) {
            for (int i = 0; i + 1 < layer.vertices.size(); i += 2) {
                Vertex from = layer.vertices.get(i);
                Vertex to = layer.vertices.get(i + 1);
                drawn.add(new Segment(from.x, from.y, to.x, to.y, from.color, from.width));
            }
            layer.vertices.clear();
        }
    }

    /**
     * The segments drawn since the last call, in pixels of the target.
     */
    public List<Segment> takeDrawn() {
        List<Segment> out = List.copyOf(drawn);
        drawn.clear();
        return out;
    }

    public record Segment(float x1, float y1, float x2, float y2, int color, float width) {
    }

    private static final class Vertex {
        private final float x;
        private final float y;
        private int color = 0xFFFFFFFF;
        private float width = 1.0F;

        private Vertex(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private static final class LayerBuffer implements class_4588 {
        private final List<Vertex> vertices = new ArrayList<>();

        @Override
        public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
            float[] at = pose.transform(x, y);
            vertices.add(new Vertex(at[0], at[1]));
            return this;
        }

        @Override
        public class_4588 method_22915(float r, float g, float b, float a) {
            last().color = channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
            return this;
        }

        @Override
        public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
            // Normals shade thick lines in the game; a flat picture has no use for them.
            return this;
        }

        @Override
        public class_4588 method_75298(float width) {
            last().width = width;
            return this;
        }

        private Vertex last() {
            return vertices.get(vertices.size() - 1);
        }

        private static int channel(float value) {
            return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
        }
    }
}
