package com.garsavan.mods.regionselectionviewer.client.selection;

import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A selection drawn as a set of column cells, each keyed by its packed (x, z)
 * position, with an optional per-cell top Y.
 * */
@Environment(EnvType.CLIENT)
public record SelectionFootprint(
        SelectionSource source,
        String dimensionKey,
        Set<Long> cells,
        Map<Long, Integer> cellTopY,
        int minX,
        int minZ,
        int maxX,
        int maxZ,
        int topY,
        long updatedAtMillis) {
    /**
     * Null dimension becomes "unknown" so equality checks elsewhere can call equals on it; the
     * sets are copied so the store never sees later caller edits.
     */
    public SelectionFootprint {
        dimensionKey = dimensionKey == null ? "unknown" : dimensionKey;
        cells = Set.copyOf(cells);
        cellTopY = Map.copyOf(cellTopY);
    }

    /**
     * Packs x into the high 32 bits and z into the low 32, masked so a negative z does not
     * sign-extend over x. Example: (1, -1) gives 0x00000001FFFFFFFF.
     */
    public static long cellKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    public static int cellX(long key) {
        return (int) (key >> 32);
    }

    public static int cellZ(long key) {
        return (int) key;
    }

    /**
     * A footprint with no cells is never stored.
     */
    public boolean drawable() {
        return !cells.isEmpty();
    }

    /**
     * Cells without their own height fall back to the shared topY.
     */
    public int cellTopY(int x, int z) {
        return cellTopY.getOrDefault(cellKey(x, z), topY);
    }
}
