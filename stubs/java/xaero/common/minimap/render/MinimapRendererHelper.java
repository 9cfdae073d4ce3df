// Stand-in for Xaero's minimap renderer helper: writes a line as two vertices.
package xaero.common.minimap.render;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

public class MinimapRendererHelper {
    /**
     * Both vertices carry the colour, the line's unit direction as their normal, and the width.
     */
    public void addColoredLineToExistingBuffer(
            class_4587.class_4665 pose,
            class_4588 buffer,
            float x1,
            float y1,
            float x2,
            float y2,
            float r,
            float g,
            float b,
            float a,
            float width) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length > 0.0F) {
            dx /= length;
            dy /= length;
        }
        buffer.method_56824(pose, x1, y1, 0.0F).method_22915(r, g, b, a).method_60831(pose, dx, dy, 0.0F).method_75298(width);
        buffer.method_56824(pose, x2, y2, 0.0F).method_22915(r, g, b, a).method_60831(pose, dx, dy, 0.0F).method_75298(width);
    }
}
