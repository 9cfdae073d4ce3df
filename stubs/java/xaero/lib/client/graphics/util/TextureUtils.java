// Stand-in for Xaero's texture utilities: clearing a render target.
package xaero.lib.client.graphics.util;

import xaero.map.graphics.ImprovedFramebuffer;

public final class TextureUtils {
    private TextureUtils() {
    }

    public static void clearRenderTarget(ImprovedFramebuffer target, int color, float depth) {
        target.clear(color);
    }
}
