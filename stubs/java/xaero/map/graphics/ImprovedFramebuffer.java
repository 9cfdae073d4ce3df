// Stand-in for Xaero's framebuffer: which target is bound, and how often this one was cleared.
package xaero.map.graphics;

import net.minecraft.class_310;

public class ImprovedFramebuffer {
    private static ImprovedFramebuffer bound;

    private int clearColor;
    private int clears;

    public void bindAsMainTarget(boolean setViewport) {
        bound = this;
    }

    public void bindDefaultFramebuffer(class_310 client) {
        bound = null;
    }

    /**
     * Clears whichever target is bound; this one is cleared only while bound.
     */
    public void clear(int color) {
        if (bound == this) {
            clearColor = color;
            clears++;
        }
    }

    public int clears() {
        return clears;
    }
}
