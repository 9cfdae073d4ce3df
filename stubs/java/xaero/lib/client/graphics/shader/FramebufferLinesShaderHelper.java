// Stand-in for Xaero's line shader helper. There is no shader here: the frame size is kept only.
package xaero.lib.client.graphics.shader;

public final class FramebufferLinesShaderHelper {
    private static float frameWidth;
    private static float frameHeight;

    private FramebufferLinesShaderHelper() {
    }

    public static void setFrameSize(float width, float height) {
        frameWidth = width;
        frameHeight = height;
    }
}
