// Stand-in for Xaero's world map screen: one frame centred on the player, drawn through a pose
// stack and a line batch. The cached scaled map is the static framebuffer.
package xaero.map.gui;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.map.MapProcessor;
import xaero.map.graphics.ImprovedFramebuffer;

public class GuiMap {
    private static ImprovedFramebuffer primaryScaleFBO = new ImprovedFramebuffer();

    /**
     * Screen pixels per block.
     */
    private double scale;
    private MapProcessor mapProcessor;
    private final XaeroBufferProvider bufferProvider;

    public GuiMap(MapProcessor mapProcessor, XaeroBufferProvider bufferProvider, double scale) {
        this.mapProcessor = mapProcessor;
        this.bufferProvider = bufferProvider;
        this.scale = scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public static int primaryScaleClears() {
        return primaryScaleFBO.clears();
    }

    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks) {
        class_4587 poseStack = new class_4587();
        XaeroBufferProvider bufferSource = bufferProvider;
        // Unused locals take slots 7 to 78, standing for the real screen's many locals, so that the
        // view centre lands in slots 79 and 80 (javap -c -l shows them).
        long pad0 = 0L, pad1 = 0L, pad2 = 0L, pad3 = 0L, pad4 = 0L, pad5 = 0L, pad6 = 0L, pad7 = 0L, pad8 = 0L;
        long pad9 = 0L, pad10 = 0L, pad11 = 0L, pad12 = 0L, pad13 = 0L, pad14 = 0L, pad15 = 0L, pad16 = 0L, pad17 = 0L;
        long pad18 = 0L, pad19 = 0L, pad20 = 0L, pad21 = 0L, pad22 = 0L, pad23 = 0L, pad24 = 0L, pad25 = 0L, pad26 = 0L;
        long pad27 = 0L, pad28 = 0L, pad29 = 0L, pad30 = 0L, pad31 = 0L, pad32 = 0L, pad33 = 0L, pad34 = 0L, pad35 = 0L;
        int viewCenterX = (int) Math.floor(class_310.method_1551().field_1724.method_23317());
        int viewCenterZ = (int) Math.floor(class_310.method_1551().field_1724.method_23321());
        double cameraX = class_310.method_1551().field_1724.method_23317();
        double cameraZ = class_310.method_1551().field_1724.method_23321();

        // Lines come relative to the view centre's block; the camera sits at the screen's centre.
        poseStack.method_46416(guiGraphics.method_51421() / 2.0F, guiGraphics.method_51443() / 2.0F, 0.0F);
        poseStack.method_22905((float) scale, (float) scale, 1.0F);
        poseStack.method_46416((float) (viewCenterX - cameraX), (float) (viewCenterZ - cameraZ), 0.0F);
        bufferSource.endBatch();
    }
}
