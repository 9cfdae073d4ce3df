// Stand-in for Xaero's minimap framebuffer renderer. The minimap keeps its image between frames:
// it redraws on its first frame and when the processor was asked to reset the image. The map's
// own chunks are not drawn; the framebuffer holds what is added to its line batch.
package xaero.common.minimap.render;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_5321;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.settings.ModSettings;
import xaero.hud.minimap.module.MinimapSession;
import xaero.lib.client.graphics.XaeroBufferProvider;

public class MinimapFBORenderer {
    /**
     * Framebuffer pixels per block.
     */
    private static final float ZOOM = 4.0F;

    private int redraws;

    public void renderChunks(
            MinimapSession session,
            MinimapProcessor minimapProcessor,
            class_243 renderEntityPos,
            class_5321<class_1937> mapDimension,
            double mapDimensionScale,
            int minimapSize,
            int bufferSize,
            float sizeFix,
            float partialTicks,
            int lighting,
            boolean useWorldMapChunks,
            boolean northLocked,
            int shape,
            double sin,
            double cos,
            boolean caveMode,
            boolean circle,
            ModSettings settings,
            XaeroBufferProvider minimapBufferSource) {
        if (redraws > 0 && !minimapProcessor.isToResetImage()) {
            return;
        }
        minimapProcessor.setToResetImage(false);
        redraws++;
        // The framebuffer's centre is the render entity; lines come relative to its block.
        class_4587 matrixStack = new class_4587();
        matrixStack.method_46416(bufferSize / 2.0F, bufferSize / 2.0F, 0.0F);
        matrixStack.method_22905(ZOOM, ZOOM, 1.0F);
        matrixStack.method_46416(
                (float) (Math.floor(renderEntityPos.field_1352) - renderEntityPos.field_1352),
                (float) (Math.floor(renderEntityPos.field_1350) - renderEntityPos.field_1350),
                0.0F);
        renderChunksToFBO(session, matrixStack, minimapProcessor, renderEntityPos, mapDimension, mapDimensionScale,
                minimapSize, partialTicks, lighting, useWorldMapChunks, northLocked, shape, sin, cos, caveMode,
                minimapBufferSource);
    }

    public void renderChunksToFBO(
            MinimapSession session,
            class_4587 matrixStack,
            MinimapProcessor minimapProcessor,
            class_243 renderEntityPos,
            class_5321<class_1937> mapDimension,
            double mapDimensionScale,
            int minimapSize,
            float partialTicks,
            int lighting,
            boolean useWorldMapChunks,
            boolean northLocked,
            int shape,
            double sin,
            double cos,
            boolean caveMode,
            XaeroBufferProvider minimapBufferSource) {
        minimapBufferSource.endBatch();
    }

    /**
     * How many times the image was drawn anew.
     */
    public int redraws() {
        return redraws;
    }
}
