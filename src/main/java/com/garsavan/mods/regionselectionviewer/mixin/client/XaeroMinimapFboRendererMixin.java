/*
 * Draws stored selections into Xaero's minimap framebuffer and keeps that cached image in step
 * with SelectionStore. Before chunks are rendered, a changed store revision makes the processor
 * reset its image; while the framebuffer is filled, selection lines are queued into Xaero's own
 * buffer just before it is flushed. Both injections use require = 0, so a missing target leaves
 * the minimap unchanged instead of failing.
 */
package com.garsavan.mods.regionselectionviewer.mixin.client;

import com.garsavan.mods.regionselectionviewer.client.render.XaeroMapSelectionRenderer;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.graphics.CustomRenderTypes;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.render.MinimapRendererHelper;
import xaero.common.settings.ModSettings;
import xaero.hud.minimap.module.MinimapSession;
import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.lib.client.graphics.shader.FramebufferLinesShaderHelper;

@Environment(EnvType.CLIENT)
@Mixin(targets = "xaero/common/minimap/render/MinimapFBORenderer", remap = false)
public abstract class XaeroMinimapFboRendererMixin {

    /**
     * One helper shared by all renderer instances and handed to every minimap draw.
     */
    private static final MinimapRendererHelper RSV_MINIMAP_HELPER = new MinimapRendererHelper();
    /**
     * Starts at -1 while the store revision starts at 0 and only grows, so the first frame always
     * resets the image.
     */
    private long rsv$lastSelectionRevision = -1L;

    @Inject(method = "renderChunks", at = @At("HEAD"), require = 0)
    private void rsv$invalidateMinimapFboOnSelectionChange(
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
            XaeroBufferProvider minimapBufferSource,
            CallbackInfo ci) {
        long revision = SelectionStore.revision();
        // Only a change triggers a reset, so an unchanged store costs one comparison per frame.
        if (revision != rsv$lastSelectionRevision) {
            rsv$lastSelectionRevision = revision;
            minimapProcessor.setToResetImage(true);
        }
    }

    /**
     * Runs just before the first endBatch call, so the selection vertices are flushed with that
     * batch into the framebuffer.
     */
    @Inject(method = "renderChunksToFBO", at = @At(value = "INVOKE", target = "Lxaero/lib/client/graphics/XaeroBufferProvider;endBatch()V", ordinal = 0), require = 0)
    private void rsv$renderSelectionInMinimapFbo(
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
            XaeroBufferProvider minimapBufferSource,
            CallbackInfo ci) {
        // The line shader frame size is set to a fixed 512 by 512 before MAP_LINES vertices are
        // queued, independent of minimapSize and bufferSize.
        FramebufferLinesShaderHelper.setFrameSize(512.0F, 512.0F);
        class_4588 lineBuffer = minimapBufferSource.getBuffer(CustomRenderTypes.MAP_LINES);
        // The entity position is floored to whole blocks, e.g. 10.7 and -3.2 become 10.0 and -4.0.
        XaeroMapSelectionRenderer.renderMinimapFbo(
                matrixStack,
                RSV_MINIMAP_HELPER,
                lineBuffer,
                Math.floor(renderEntityPos.field_1352),
                Math.floor(renderEntityPos.field_1350));
    }
}
