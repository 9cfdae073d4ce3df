/*
 * Keeps, per SelectionSource, at most one region of the three kinds plus the command points, all
 * in static EnumMaps guarded by the class lock. Storing a box, shape or footprint removes the
 * other two kinds for that source, and only a box also rewrites the points. Every change bumps a
 * counter that starts at 0 and only increases; the Xaero map mixins compare it with their last
 * seen value to decide when to redraw.
 */
package com.garsavan.mods.regionselectionviewer.client.selection;

import com.garsavan.mods.regionselectionviewer.client.util.DimensionUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * Holds the current selection of each source as a box, shape or footprint,
 * plus its command points. The revision changes whenever the stored state does.
 * */
@Environment(EnvType.CLIENT)
public final class SelectionStore {

    private static final Map<SelectionSource, RegionBox> BOXES = new EnumMap<>(SelectionSource.class);
    private static final Map<SelectionSource, SelectionShape> SHAPES = new EnumMap<>(SelectionSource.class);
    private static final Map<SelectionSource, SelectionFootprint> FOOTPRINTS = new EnumMap<>(SelectionSource.class);
    private static final Map<SelectionSource, SelectionPoints> POINTS = new EnumMap<>(SelectionSource.class);
    /**
     * Only incremented, never reset, so readers can detect any change by inequality with a saved
     * value.
     */
    private static long revision;

    private SelectionStore() {}

    /**
     * Always bumps the revision, even for an identical box, and derives the points from the box's
     * pointOne and pointTwo.
     */
    public static synchronized void set(RegionBox box) {
        if (box == null) return;
        BOXES.put(box.source(), box);
        SHAPES.remove(box.source());
        FOOTPRINTS.remove(box.source());
        POINTS.put(box.source(), SelectionPoints.of(box.source(), box.dimensionKey(), box.pointOne(), box.pointTwo()));
        revision++;
    }

    /**
     * Shapes with fewer than two outline points are dropped without touching the stored state;
     * existing points are left as they are.
     */
    public static synchronized void set(SelectionShape shape) {
        if (shape == null || !shape.drawable()) return;
        SHAPES.put(shape.source(), shape);
        BOXES.remove(shape.source());
        FOOTPRINTS.remove(shape.source());
        revision++;
    }

    public static synchronized void set(SelectionFootprint footprint) {
        if (footprint == null || !footprint.drawable()) return;
        SelectionFootprint existing = FOOTPRINTS.get(footprint.source());
        // An unchanged footprint is ignored, so repeated identical updates do not force the maps
        // to redraw.
        if (sameFootprint(existing, footprint)) return;
        FOOTPRINTS.put(footprint.source(), footprint);
        BOXES.remove(footprint.source());
        SHAPES.remove(footprint.source());
        revision++;
    }

    public static synchronized void set(SelectionPoints points) {
        if (points == null) return;
        SelectionPoints existing = POINTS.get(points.source());
        // Same-point updates return early; differing points replace the old ones without removing
        // any region.
        if (samePoints(existing, points)) return;
        POINTS.put(points.source(), points);
        revision++;
    }

    public static synchronized void clear(SelectionSource source) {
        boolean removed = BOXES.remove(source) != null;
        removed |= SHAPES.remove(source) != null;
        removed |= FOOTPRINTS.remove(source) != null;
        removed |= POINTS.remove(source) != null;
        if (removed) {
            revision++;
        }
    }

    /**
     * Unlike clear, keeps the command points, so hasAny can still be true afterwards.
     */
    public static synchronized void clearRegionOnly(SelectionSource source) {
        boolean removed = BOXES.remove(source) != null;
        removed |= SHAPES.remove(source) != null;
        removed |= FOOTPRINTS.remove(source) != null;
        if (removed) {
            revision++;
        }
    }

    public static synchronized long revision() {
        return revision;
    }

    /**
     * Forces a redraw on the map mixins without changing any stored data.
     */
    public static synchronized void invalidateRenderCaches() {
        revision++;
    }

    public static synchronized boolean hasAny(SelectionSource source) {
        return BOXES.containsKey(source) || SHAPES.containsKey(source) || FOOTPRINTS.containsKey(source) || POINTS.containsKey(source);
    }

    public static synchronized RegionBox get(SelectionSource source) {
        return BOXES.get(source);
    }

    public static synchronized SelectionShape getShape(SelectionSource source) {
        return SHAPES.get(source);
    }

    public static synchronized SelectionFootprint getFootprint(SelectionSource source) {
        return FOOTPRINTS.get(source);
    }

    public static synchronized SelectionPoints getPoints(SelectionSource source) {
        return POINTS.get(source);
    }

    /**
     * Lists only boxes, in enum order of source; WORLDEDIT and AXIOM boxes are filtered by their
     * flags, other sources are always included, and shapes and footprints never appear.
     */
    public static synchronized List<RegionBox> allVisible(boolean worldEditEnabled, boolean axiomEnabled) {
        List<RegionBox> out = new ArrayList<>();
        for (RegionBox box : BOXES.values()) {
            if (box.source() == SelectionSource.WORLDEDIT && !worldEditEnabled) continue;
            if (box.source() == SelectionSource.AXIOM && !axiomEnabled) continue;
            out.add(box);
        }
        return out;
    }

    /**
     * Not synchronized itself; the lock is taken inside set. Returns early when client.field_1724
     * is null. With radius 5 at (100, 64, 200) the corners are (95, 56, 195) and (105, 72, 205):
     * radius on the first and third coordinates, 8 on the second.
     */
    public static void createTestBox(int radius) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        class_2338 p = client.field_1724.method_24515();
        String dimension = DimensionUtil.currentDimensionId(client);
        set(RegionBox.fromPositions(
                SelectionSource.TEST,
                dimension,
                new class_2338(p.method_10263() - radius, p.method_10264() - 8, p.method_10260() - radius),
                new class_2338(p.method_10263() + radius, p.method_10264() + 8, p.method_10260() + radius)));
    }

    /**
     * Same effect as clear(SelectionSource.TEST).
     */
    public static synchronized void clearTests() {
        boolean removed = BOXES.remove(SelectionSource.TEST) != null;
        removed |= SHAPES.remove(SelectionSource.TEST) != null;
        removed |= FOOTPRINTS.remove(SelectionSource.TEST) != null;
        removed |= POINTS.remove(SelectionSource.TEST) != null;
        if (removed) {
            revision++;
        }
    }

    /**
     * Compares every component except updatedAtMillis, so a resent footprint with only a newer
     * timestamp counts as the same; a null previous is never the same.
     */
    private static boolean sameFootprint(SelectionFootprint previous, SelectionFootprint current) {
        return previous != null
                && previous.source() == current.source()
                && previous.dimensionKey().equals(current.dimensionKey())
                && previous.minX() == current.minX()
                && previous.minZ() == current.minZ()
                && previous.maxX() == current.maxX()
                && previous.maxZ() == current.maxZ()
                && previous.topY() == current.topY()
                && previous.cellTopY().equals(current.cellTopY())
                && previous.cells().equals(current.cells());
    }

    /**
     * Ignores updatedAtMillis as well; Objects.equals lets either point be null on both sides.
     */
    private static boolean samePoints(SelectionPoints previous, SelectionPoints current) {
        return previous != null
                && previous.source() == current.source()
                && previous.dimensionKey().equals(current.dimensionKey())
                && Objects.equals(previous.pointOne(), current.pointOne())
                && Objects.equals(previous.pointTwo(), current.pointTwo());
    }
}
