/*
 * Maps world X/Z coordinates to screen points around a fixed screen centre. The minimap factories
 * centre on client.field_1724's position (0,0 when it is null) and the middle of the given rect.
 * worldMapCamera centres on a camera position shifted by a pixel offset and never rotates.
 * project() takes the world offset from the centre, optionally rotates it, and scales it by
 * pixelsPerBlock.
 */
package com.garsavan.mods.regionselectionviewer.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
record MapProjection(
    double centerWorldX,
    double centerWorldZ,
    double centerScreenX,
    double centerScreenY,
    double pixelsPerBlock,
    boolean rotate,
    double yawRadians
) {
    static MapProjection minimap(class_310 client, Rect rect, double blocksPerPixel, boolean rotate) {
        // Blocks per pixel is floored at 0.1 before inverting: 2.0 gives 0.5 pixels per block,
        // while 0.05 is treated as 0.1 and gives 10.
        double pixelsPerBlock = 1.0 / Math.max(0.1, blocksPerPixel);
        // With no client.field_1724 the yaw is 0; otherwise a method_36454() of 0 gives -90
        // degrees, that is -π/2 radians.
        double yaw = client.field_1724 == null ? 0 : Math.toRadians(-90.0 - client.field_1724.method_36454());
        return minimap(client, rect, pixelsPerBlock, rotate, yaw);
    }

    static MapProjection minimap(class_310 client, Rect rect, double pixelsPerBlock, boolean rotate, double yawRadians) {
        return new MapProjection(
            client.field_1724 == null ? 0.0 : client.field_1724.method_23317(),
            client.field_1724 == null ? 0.0 : client.field_1724.method_23321(),
            (rect.left() + rect.right()) * 0.5,
            (rect.top() + rect.bottom()) * 0.5,
            Math.max(0.01, pixelsPerBlock),
            rotate,
            yawRadians
        );
    }

    static MapProjection worldMapCamera(Rect rect, double cameraX, double cameraZ, double pixelsPerBlock, int offsetX, int offsetY) {
        return new MapProjection(
            cameraX,
            cameraZ,
            (rect.left() + rect.right()) * 0.5 + offsetX,
            (rect.top() + rect.bottom()) * 0.5 + offsetY,
            Math.max(0.01, pixelsPerBlock),
            false,
            0.0
        );
    }

    Point project(double worldX, double worldZ) {
        double dx = worldX - centerWorldX;
        double dz = worldZ - centerWorldZ;

        // Rotate the offset around the map centre so the player's heading points up
        if (rotate) {
            // Taking a quarter turn off makes an angle of 90 degrees north-up, so with the -90
            // degree offset of the yaw the player's heading points up.
            double sin = Math.sin(yawRadians - Math.PI / 2);
            double cos = Math.cos(yawRadians - Math.PI / 2);
            // For example, with yawRadians of -π/2 the angle is -π, so cos is -1 and sin is 0, and
            // the offset is simply negated.
            double rotatedX = dx * cos - dz * sin;
            double rotatedZ = dx * sin + dz * cos;
            dx = rotatedX;
            dz = rotatedZ;
        }

        // World +X moves right and +Z moves down on screen; at 0.5 pixels per block, a point 10
        // blocks along +X from the centre lands 5 pixels right.
        return new Point(centerScreenX + dx * pixelsPerBlock, centerScreenY + dz * pixelsPerBlock);
    }
}
