package com.garsavan.mods.regionselectionviewer.client.selection;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;

/**
 * A box selection with inclusive block bounds, plus the two corners it was made from.
 * */
@Environment(EnvType.CLIENT)
public record RegionBox(
        SelectionSource source,
        String dimensionKey,
        int minX,
        int minY,
        int minZ,
        int maxX,
        int maxY,
        int maxZ,
        class_2338 pointOne,
        class_2338 pointTwo) {
    /**
     * Null dimension becomes "unknown" so equality checks elsewhere can call equals on it.
     */
    public RegionBox {
        // Bounds are kept as given here, so only fromPositions ensures each min is at most its
        // max.
        dimensionKey = dimensionKey == null ? "unknown" : dimensionKey;
    }

    /**
     * Orders the bounds per axis and keeps the corners as given. Example: (5,70,1) and (1,64,9)
     * give [1,64,1] -> [5,70,9].
     */
    public static RegionBox fromPositions(SelectionSource source, String dimensionKey, class_2338 a, class_2338 b) {
        // Bounds are inclusive, so two equal corners give a one-block box, not an empty one.
        return new RegionBox(
                source,
                dimensionKey,
                Math.min(a.method_10263(), b.method_10263()),
                Math.min(a.method_10264(), b.method_10264()),
                Math.min(a.method_10260(), b.method_10260()),
                Math.max(a.method_10263(), b.method_10263()),
                Math.max(a.method_10264(), b.method_10264()),
                Math.max(a.method_10260(), b.method_10260()),
                a,
                b);
    }

    /**
     * Compares the X and Z bounds only, so a change of height alone counts as the same footprint.
     */
    public boolean sameHorizontalBounds(RegionBox other) {
        // A null other never matches, and source, dimension, Y bounds and corners are not
        // compared, so boxes from different sources or dimensions can match.
        return other != null
                && minX == other.minX
                && minZ == other.minZ
                && maxX == other.maxX
                && maxZ == other.maxZ;
    }
}
