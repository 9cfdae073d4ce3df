/*
 * Keeps Xaero's world map screen in step with SelectionStore and draws selections into it. At the
 * start of method_25394, a changed revision restarts the map processor's render timing and clears
 * the shared primaryScaleFBO; later in the same call, selection lines are added to the batch just
 * before its first flush, using the screen's scale and a view center read from local slots.
 */
package com.garsavan.mods.regionselectionviewer.mixin.client;

import com.garsavan.mods.regionselectionviewer.client.render.XaeroMapSelectionRenderer;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.llamalad7.mixinextras.sugar.Local;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12249;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.graphics.CustomRenderTypes;
import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.lib.client.graphics.util.TextureUtils;
import xaero.map.MapProcessor;
import xaero.map.graphics.ImprovedFramebuffer;

@Environment(EnvType.CLIENT)
@Mixin(targets = "xaero/map/gui/GuiMap", remap = false)
public abstract class XaeroWorldMapMixin {

    @Shadow private double scale;
    @Shadow private MapProcessor mapProcessor;
    @Shadow private static ImprovedFramebuffer primaryScaleFBO;

    /**
     * Starts at -1 so the first frame after the screen is created always handles the revision.
     */
    private long rsv$lastSelectionRevision = -1L;

    @Inject(method = "method_25394", at = @At("HEAD"), require = 0)
    private void rsv$invalidateWorldMapFboOnSelectionChange(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        long revision = SelectionStore.revision();
        if (revision == rsv$lastSelectionRevision) return;
        // The revision is recorded before the null checks, so a change seen while mapProcessor or
        // primaryScaleFBO is null is not retried.
        rsv$lastSelectionRevision = revision;
        if (mapProcessor != null) {
            mapProcessor.resetRenderStartTime();
        }
        if (primaryScaleFBO != null) {
            // The framebuffer must be bound before the clear to opaque black, and the default
            // target is restored afterwards so later drawing does not go into it.
            primaryScaleFBO.bindAsMainTarget(false);
            TextureUtils.clearRenderTarget(primaryScaleFBO, 0xFF000000, 1.0F);
            primaryScaleFBO.bindDefaultFramebuffer(class_310.method_1551());
        }
    }

    /**
     * The index 79 and 80 captures take local slots by position, so they depend on the target
     * method's local layout.
     */
    @Inject(method = "method_25394", at = @At(value = "INVOKE", target = "Lxaero/lib/client/graphics/XaeroBufferProvider;endBatch()V", ordinal = 0), require = 0)
    private void rsv$renderSelectionInWorldMapBatch(
            class_332 guiGraphics,
            int mouseX,
            int mouseY,
            float partialTicks,
            CallbackInfo ci,
            @Local(ordinal = 0) class_4587 poseStack,
            @Local(ordinal = 0) XaeroBufferProvider bufferSource,
            @Local(index = 79) int rsv$viewCenterWX,
            @Local(index = 80) int rsv$viewCenterWZ) {
        class_4588 lineBuffer = bufferSource.getBuffer(CustomRenderTypes.MAP_LINES);
        class_4588 northSouthLineBuffer = bufferSource.getBuffer(class_12249.method_76015());
        XaeroMapSelectionRenderer.renderWorldMapBatch(
                poseStack,
                lineBuffer,
                northSouthLineBuffer,
                rsv$viewCenterWX,
                rsv$viewCenterWZ,
                scale);
    }
}
