/*
 * Holds the two exact command points of one source, normalized and timestamped by of();
 * SelectionStore stores them apart from the drawable region.
 */
package com.garsavan.mods.regionselectionviewer.client.selection;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;

/**
 * Exact command points kept separately from the drawable selection representation.
 * */
@Environment(EnvType.CLIENT)
public record SelectionPoints(
        SelectionSource source,
        String dimensionKey,
        class_2338 pointOne,
        class_2338 pointTwo,
        long updatedAtMillis) {

    public static SelectionPoints of(SelectionSource source, String dimensionKey, class_2338 pointOne, class_2338 pointTwo) {
        return new SelectionPoints(source, dimensionKey == null ? "unknown" : dimensionKey, pointOne, pointTwo, System.currentTimeMillis());
    }

    /**
     * Takes the larger method_10264 value of the non-null points, e.g. 64 and 70 give 70; with
     * both null the sentinel stays and 0 is returned.
     */
    public int topY() {
        int top = Integer.MIN_VALUE;
        if (pointOne != null) top = Math.max(top, pointOne.method_10264());
        if (pointTwo != null) top = Math.max(top, pointTwo.method_10264());
        return top == Integer.MIN_VALUE ? 0 : top;
    }
}
