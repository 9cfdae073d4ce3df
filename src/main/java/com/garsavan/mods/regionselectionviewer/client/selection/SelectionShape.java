/*
 * Describes a non-box selection as a normalized, immutable ground outline with a Y span; the
 * outline factories stamp the time, and SelectionStore accepts only drawable shapes.
 */
package com.garsavan.mods.regionselectionviewer.client.selection;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A 2D ground outline for selections that are not a simple box. Points use
 * fractional coordinates.
 * */
@Environment(EnvType.CLIENT)
public record SelectionShape(
        SelectionSource source,
        String dimensionKey,
        String kind,
        List<ShapePoint> outline,
        int minY,
        int maxY,
        long updatedAtMillis) {
    public SelectionShape {
        dimensionKey = dimensionKey == null ? "unknown" : dimensionKey;
        kind = kind == null || kind.isBlank() ? "unknown" : kind;
        // List.copyOf makes the outline immutable and rejects a null list or null points.
        outline = List.copyOf(outline);
    }

    public static SelectionShape outline(
            SelectionSource source,
            String dimensionKey,
            String kind,
            List<ShapePoint> outline) {
        return outline(source, dimensionKey, kind, outline, 0, 0);
    }

    public static SelectionShape outline(
            SelectionSource source,
            String dimensionKey,
            String kind,
            List<ShapePoint> outline,
            int minY,
            int maxY) {
        // Orders the Y bounds, so minY 70 and maxY 10 become 10 and 70.
        return new SelectionShape(source, dimensionKey, kind, outline, Math.min(minY, maxY), Math.max(minY, maxY), System.currentTimeMillis());
    }

    public boolean drawable() {
        // Two points are the minimum for one edge.
        return outline.size() >= 2;
    }
}
