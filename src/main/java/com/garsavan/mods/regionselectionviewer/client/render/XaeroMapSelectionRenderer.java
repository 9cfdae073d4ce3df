/*
 * Draws region selection overlays into the line buffers handed over by the minimap and the world
 * map renderers. renderMinimapFbo and renderWorldMapBatch are the entry points. Each one returns
 * early unless the client fields are set and its overlay is enabled in RsvConfig. It then draws
 * the WORLDEDIT and AXIOM selections read from SelectionStore, in an order chosen from their top Y
 * values, and puts each source's two point markers on top. A selection is drawn from its cell
 * footprint when one is stored, otherwise from its shape outline or from a rectangle built from
 * its RegionBox. AXIOM cells lying under the WORLDEDIT selection get borrowed colors and diagonal
 * hatches. Static fields hold debug counters, a per-source cache of prepared footprint edges and,
 * only during a world map batch, an extra buffer for vertical and diagonal lines, so calls must
 * not overlap.
 */
package com.garsavan.mods.regionselectionviewer.client.render;

import com.garsavan.mods.regionselectionviewer.client.bridge.WorldEditCuiColors;
import com.garsavan.mods.regionselectionviewer.client.config.RsvConfig;
import com.garsavan.mods.regionselectionviewer.client.selection.RegionBox;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionFootprint;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionPoints;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionShape;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.garsavan.mods.regionselectionviewer.client.selection.ShapePoint;
import com.garsavan.mods.regionselectionviewer.client.util.DimensionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import xaero.common.minimap.render.MinimapRendererHelper;

/**
 * Holds no instance state: every method is static and shares the static fields below, so both
 * entry points must run on the same thread, one after the other.
 */
@Environment(EnvType.CLIENT)
public final class XaeroMapSelectionRenderer {
    /**
     * ARGB fallback color for WORLDEDIT lines; WorldEditCuiColors may replace it per shape or per
     * point.
     */
    private static final int WORLD_EDIT_LINE_COLOR = 0xFFFFD700;
    /**
     * ARGB color for AXIOM lines. It is also the base of the darkened hatch diagonals and of the
     * brightened second point marker.
     */
    private static final int AXIOM_LINE_COLOR = 0xE640C4FF;
    /**
     * Line helper used only on the world map path, since renderWorldMapBatch receives no helper of
     * its own.
     */
    private static final MinimapRendererHelper WORLD_MAP_LINE_HELPER = new MinimapRendererHelper();
    /**
     * Base width for every world map line; the vertical, diagonal and marker variants multiply it.
     */
    private static final float WORLD_MAP_LINE_WIDTH = 1.75F;

    /**
     * Counts every renderMinimapFbo call, including calls that return early; only read by
     * debugStatus.
     */
    private static int minimapFboCalls;
    /**
     * Reset at the start of each minimap or world map pass and raised once per drawn segment, so
     * it reports whichever pass ran last.
     */
    private static int linesDrawn;
    /**
     * Wall-clock millis of the latest minimap call, for debugStatus.
     */
    private static long lastMinimapFboMs;
    /**
     * Text summary of the latest pass that got past its early returns; starts as "none".
     */
    private static String lastNativeProjection = "none";
    /**
     * Non-null only while renderWorldMapBatch runs; drawWorldMapLine and
     * drawWorldMapMarkerHatchLine route vertical and diagonal lines into it instead of the main
     * buffer.
     */
    private static class_4588 worldMapNorthSouthLineBuffer;
    /**
     * Cache of edges built from a footprint, one entry per source, reused while SelectionStore
     * returns the same footprint instance.
     */
    private static final Map<SelectionSource, PreparedFootprint> PREPARED_FOOTPRINTS =
        new EnumMap<>(SelectionSource.class);

    private XaeroMapSelectionRenderer() {
    }

    /**
     * Minimap entry point. Coordinates handed to the helper are block offsets from centerWorldX
     * and centerWorldZ. Filled selections go down first and point markers last, so the markers sit
     * on top.
     */
    public static void renderMinimapFbo(
        class_4587 poseStack,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        double centerWorldX,
        double centerWorldZ
    ) {
        // The counter, the timestamp and the line reset run before the early returns, so
        // debugStatus shows zero lines for a skipped frame.
        minimapFboCalls++;
        lastMinimapFboMs = System.currentTimeMillis();
        linesDrawn = 0;

        // Skips the frame when client.field_1724 or field_1687 is null, or when field_1842 is set.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
            return;
        }

        RsvConfig cfg = RsvConfig.get();
        if (!cfg.minimapOverlayEnabled) {
            return;
        }

        // A single pose entry is taken once and passed to every line call of this pass.
        class_4587.class_4665 pose = poseStack.method_23760();

        // Selections are drawn before the markers so that the marker crosses and borders overlay
        // the grids.
        drawMinimapSelections(pose, helper, lineBuffer, cfg, centerWorldX, centerWorldZ);

        if (cfg.worldEditSelectionsEnabled) {
            drawMinimapMarkers(pose, helper, lineBuffer, SelectionSource.WORLDEDIT,
                WORLD_EDIT_LINE_COLOR, centerWorldX, centerWorldZ);
        }
        if (cfg.axiomSelectionsEnabled) {
            drawMinimapMarkers(pose, helper, lineBuffer, SelectionSource.AXIOM,
                AXIOM_LINE_COLOR, centerWorldX, centerWorldZ);
        }

        // Only written when drawing actually ran, so after early returns it still holds the
        // previous summary.
        lastNativeProjection = "minimapFbo center=" + centerWorldX + "," + centerWorldZ
            + " lines=" + linesDrawn;
    }

    /**
     * World map entry point. Coordinates become block offsets from originBlockX and originBlockZ.
     * northSouthLineBuffer receives vertical and diagonal lines while the other buffer keeps
     * horizontal ones.
     */
    public static void renderWorldMapBatch(
        class_4587 poseStack,
        class_4588 lineBuffer,
        class_4588 northSouthLineBuffer,
        int originBlockX,
        int originBlockZ,
        double pixelsPerBlock
    ) {
        // Unlike the minimap path, field_1842 is not checked here and no call counter is kept.
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        RsvConfig cfg = RsvConfig.get();
        if (!cfg.worldMapOverlayEnabled) {
            return;
        }

        // Reset only after the checks pass, so a skipped world map frame leaves the last count in
        // place.
        linesDrawn = 0;
        // Publishes the extra buffer through a static field so that the deep line helpers can
        // reach it without another parameter.
        worldMapNorthSouthLineBuffer = northSouthLineBuffer;
        try {
            class_4587.class_4665 pose = poseStack.method_23760();

            drawWorldMapSelections(pose, lineBuffer, cfg, originBlockX, originBlockZ, pixelsPerBlock);

            if (cfg.worldEditSelectionsEnabled) {
                drawWorldMapMarkers(pose, lineBuffer, SelectionSource.WORLDEDIT,
                    WORLD_EDIT_LINE_COLOR, originBlockX, originBlockZ, pixelsPerBlock);
            }
            if (cfg.axiomSelectionsEnabled) {
                drawWorldMapMarkers(pose, lineBuffer, SelectionSource.AXIOM,
                    AXIOM_LINE_COLOR, originBlockX, originBlockZ, pixelsPerBlock);
            }

            lastNativeProjection = "worldMapBatch origin=" + originBlockX + "," + originBlockZ
                + " lines=" + linesDrawn;
        } finally {
            // Cleared in finally so that a later minimap pass or a throwing draw never writes into
            // a buffer from a finished batch.
            worldMapNorthSouthLineBuffer = null;
        }
    }

    /**
     * Builds a one-line text from the debug fields; linesDrawn and lastNativeProjection belong to
     * whichever map drew most recently.
     */
    public static String debugStatus() {
        return "Native renderer: minimapFboCalls=" + minimapFboCalls
            + ", linesDrawn=" + linesDrawn
            + ", lastMinimapFboMs=" + lastMinimapFboMs
            + ", lastNativeProjection=" + lastNativeProjection;
    }

    /**
     * Chooses the draw order of the two sources on the minimap. The last call wins visually
     * because it is drawn over earlier lines.
     */
    private static void drawMinimapSelections(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        RsvConfig cfg,
        double centerWorldX,
        double centerWorldZ
    ) {
        // A source counts as present when it has a footprint, a shape or a box; a source with only
        // points is skipped here and gets only markers.
        boolean drawWorldEdit = cfg.worldEditSelectionsEnabled && hasSelection(SelectionSource.WORLDEDIT);
        boolean drawAxiom = cfg.axiomSelectionsEnabled && hasSelection(SelectionSource.AXIOM);
        // When Axiom is not above WorldEdit, draw Axiom first and its hatches after WorldEdit
        // so the hatches end up on top.
        if (drawWorldEdit && drawAxiom && topY(SelectionSource.AXIOM) <= topY(SelectionSource.WORLDEDIT)) {
            // AXIOM goes first with hatches off; drawing its hatches after WORLDEDIT keeps them
            // visible over the WORLDEDIT grid.
            drawSelection(pose, helper, lineBuffer, SelectionSource.AXIOM, AXIOM_LINE_COLOR,
                centerWorldX, centerWorldZ, false);
            drawSelection(pose, helper, lineBuffer, SelectionSource.WORLDEDIT, WORLD_EDIT_LINE_COLOR,
                centerWorldX, centerWorldZ);
            drawMinimapAxiomHatches(pose, helper, lineBuffer, centerWorldX, centerWorldZ);
            return;
        }

        // Reached when AXIOM sits above WORLDEDIT, or when only one source is present.
        if (drawWorldEdit) {
            drawSelection(pose, helper, lineBuffer, SelectionSource.WORLDEDIT, WORLD_EDIT_LINE_COLOR,
                centerWorldX, centerWorldZ);
        }
        if (drawAxiom) {
            // Inline hatches are allowed only when no WORLDEDIT selection is drawn. Even then they
            // appear only if footprintColors enabled hatching, which needs a stored WORLDEDIT
            // selection.
            drawSelection(pose, helper, lineBuffer, SelectionSource.AXIOM, AXIOM_LINE_COLOR,
                centerWorldX, centerWorldZ, !drawWorldEdit);
            // With both sources drawn, hatches come last in this branch too.
            if (drawWorldEdit) {
                drawMinimapAxiomHatches(pose, helper, lineBuffer, centerWorldX, centerWorldZ);
            }
        }
    }

    /**
     * Mirror of drawMinimapSelections that uses the world map projection and line widths.
     */
    private static void drawWorldMapSelections(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        RsvConfig cfg,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock
    ) {
        boolean drawWorldEdit = cfg.worldEditSelectionsEnabled && hasSelection(SelectionSource.WORLDEDIT);
        boolean drawAxiom = cfg.axiomSelectionsEnabled && hasSelection(SelectionSource.AXIOM);
        // Same draw order as the minimap.
        if (drawWorldEdit && drawAxiom && topY(SelectionSource.AXIOM) <= topY(SelectionSource.WORLDEDIT)) {
            drawWorldMapSelection(pose, lineBuffer, SelectionSource.AXIOM, AXIOM_LINE_COLOR,
                originBlockX, originBlockZ, pixelsPerBlock, false);
            drawWorldMapSelection(pose, lineBuffer, SelectionSource.WORLDEDIT, WORLD_EDIT_LINE_COLOR,
                originBlockX, originBlockZ, pixelsPerBlock);
            drawWorldMapAxiomHatches(pose, lineBuffer, originBlockX, originBlockZ, pixelsPerBlock);
            return;
        }

        if (drawWorldEdit) {
            drawWorldMapSelection(pose, lineBuffer, SelectionSource.WORLDEDIT, WORLD_EDIT_LINE_COLOR,
                originBlockX, originBlockZ, pixelsPerBlock);
        }
        if (drawAxiom) {
            drawWorldMapSelection(pose, lineBuffer, SelectionSource.AXIOM, AXIOM_LINE_COLOR,
                originBlockX, originBlockZ, pixelsPerBlock, !drawWorldEdit);
            if (drawWorldEdit) {
                drawWorldMapAxiomHatches(pose, lineBuffer, originBlockX, originBlockZ, pixelsPerBlock);
            }
        }
    }

    /**
     * Checks footprint, shape and box only; points alone do not make a selection.
     */
    private static boolean hasSelection(SelectionSource source) {
        return SelectionStore.getFootprint(source) != null
            || SelectionStore.getShape(source) != null
            || SelectionStore.get(source) != null;
    }

    /**
     * Top Y used to order the sources. The lookup checks box, then footprint, then shape, then
     * points. A source with none of them reports 0, so with equal values AXIOM is treated as not
     * above.
     */
    private static int topY(SelectionSource source) {
        RegionBox box = SelectionStore.get(source);
        if (box != null) {
            return box.maxY();
        }
        SelectionFootprint footprint = SelectionStore.getFootprint(source);
        if (footprint != null) {
            return footprint.topY();
        }
        SelectionShape shape = SelectionStore.getShape(source);
        if (shape != null) {
            return shape.maxY();
        }
        SelectionPoints points = SelectionStore.getPoints(source);
        return points == null ? 0 : points.topY();
    }

    /**
     * hatchEnabled and the borrowed WORLDEDIT colors are set only for an AXIOM footprint that has
     * at least one cell overlapping a stored WORLDEDIT selection at or below its top Y. In every
     * other case the borrowed colors equal the source's own muted and plain colors.
     */
    private static FootprintColors footprintColors(SelectionSource source, SelectionFootprint footprint, int fallbackColor) {
        // Hatch color is always the fallback color; the hatch markers use only its alpha.
        int hatchColor = fallbackColor;
        if (source == SelectionSource.AXIOM && hasSelection(SelectionSource.WORLDEDIT)
            && footprintHasCoveredWorldEditCell(footprint)) {
            // The WORLDEDIT grid and edge colors are looked up against its shape, so they match
            // what drawSelection shows for WORLDEDIT.
            SelectionShape worldEditShape = worldEditShapeForColors();
            int gridColor = WorldEditCuiColors.gridColor(worldEditShape, mutedColor(WORLD_EDIT_LINE_COLOR));
            int edgeColor = WorldEditCuiColors.edgeColor(worldEditShape, WORLD_EDIT_LINE_COLOR);
            return new FootprintColors(footprint, mutedColor(fallbackColor), fallbackColor, hatchColor, gridColor, edgeColor, true);
        }
        return new FootprintColors(footprint, mutedColor(fallbackColor), fallbackColor, hatchColor, mutedColor(fallbackColor), fallbackColor, false);
    }

    /**
     * Returns the stored WORLDEDIT shape, or a cuboid outline built from its box, or a two-point
     * placeholder in dimension "unknown" when neither exists; the result is only passed to
     * WorldEditCuiColors.
     */
    private static SelectionShape worldEditShapeForColors() {
        SelectionShape shape = SelectionStore.getShape(SelectionSource.WORLDEDIT);
        if (shape != null) {
            return shape;
        }
        RegionBox box = SelectionStore.get(SelectionSource.WORLDEDIT);
        if (box == null) {
            return SelectionShape.outline(
                SelectionSource.WORLDEDIT,
                "unknown",
                "cuboid",
                List.of(new ShapePoint(0.0, 0.0), new ShapePoint(1.0, 0.0))
            );
        }
        // Block maxima get +1 so the outline covers whole blocks: a box from minX 0 to maxX 4
        // spans x 0.0 to 5.0.
        return SelectionShape.outline(
            SelectionSource.WORLDEDIT,
            box.dimensionKey(),
            "cuboid",
            List.of(
                new ShapePoint(box.minX(), box.minZ()),
                new ShapePoint(box.maxX() + 1.0, box.minZ()),
                new ShapePoint(box.maxX() + 1.0, box.maxZ() + 1.0),
                new ShapePoint(box.minX(), box.maxZ() + 1.0)
            ),
            box.minY(),
            box.maxY()
        );
    }

    private static Bounds worldEditBounds() {
        SelectionShape shape = SelectionStore.getShape(SelectionSource.WORLDEDIT);
        if (shape != null) {
            return Bounds.of(shape.outline());
        }
        RegionBox box = SelectionStore.get(SelectionSource.WORLDEDIT);
        if (box == null) {
            return null;
        }
        return new Bounds(box.minX(), box.minZ(), box.maxX() + 1.0, box.maxZ() + 1.0);
    }

    /**
     * Default overload for the minimap with footprint hatches on.
     */
    private static void drawSelection(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        SelectionSource source,
        int color,
        double centerWorldX,
        double centerWorldZ
    ) {
        drawSelection(pose, helper, lineBuffer, source, color, centerWorldX, centerWorldZ, true);
    }

    /**
     * Draws one source on the minimap. A footprint is preferred, then a stored shape, then the box
     * turned into a four-corner outline; nothing is drawn when all three are absent.
     */
    private static void drawSelection(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        SelectionSource source,
        int color,
        double centerWorldX,
        double centerWorldZ,
        boolean drawFootprintHatches
    ) {
        // A footprint returns here and skips the shape path completely, including its drawable
        // check.
        SelectionFootprint footprint = SelectionStore.getFootprint(source);
        if (footprint != null) {
            FootprintColors colors = footprintColors(source, footprint, color);
            drawMinimapFootprint(pose, helper, lineBuffer, footprint, colors, centerWorldX, centerWorldZ, drawFootprintHatches);
            return;
        }

        SelectionShape shape = SelectionStore.getShape(source);
        if (shape == null) {
            RegionBox box = SelectionStore.get(source);
            if (box == null) {
                return;
            }
            // The minimap outline is built without Y bounds; only the X and Z corners are used for
            // drawing.
            shape = SelectionShape.outline(
                source,
                box.dimensionKey(),
                "cuboid",
                List.of(
                    new ShapePoint(box.minX(), box.minZ()),
                    new ShapePoint(box.maxX() + 1.0, box.minZ()),
                    new ShapePoint(box.maxX() + 1.0, box.maxZ() + 1.0),
                    new ShapePoint(box.minX(), box.maxZ() + 1.0)
                )
            );
        }

        // Shapes that report not drawable, and shapes in another dimension than the current one,
        // draw nothing.
        if (!shape.drawable()) {
            return;
        }
        if (!shape.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }

        // WORLDEDIT colors may vary by shape through WorldEditCuiColors; other sources use the
        // muted color for the grid and the plain color for edges.
        int gridColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.gridColor(shape, mutedColor(color))
            : mutedColor(color);
        int edgeColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.edgeColor(shape, color)
            : color;
        Rgba grid = Rgba.fromArgb(gridColor);
        Rgba edge = Rgba.fromArgb(edgeColor);
        // Grid first at width 1.0, then the outline at 1.75, so the boundary covers the grid lines
        // lying on it.
        drawFootprintGrid(pose, helper, lineBuffer, shape.outline(), centerWorldX, centerWorldZ,
            grid.r(), grid.g(), grid.b(), grid.a(), 1.0F);
        for (int i = 0; i < shape.outline().size(); i++) {
            ShapePoint from = shape.outline().get(i);
            // The modulo closes the polygon by joining the last point back to the first.
            ShapePoint to = shape.outline().get((i + 1) % shape.outline().size());
            drawWorldLine(pose, helper, lineBuffer, from, to, centerWorldX, centerWorldZ,
                edge.r(), edge.g(), edge.b(), edge.a(), 1.75F);
        }
    }

    /**
     * Default overload for the world map with footprint hatches on.
     */
    private static void drawWorldMapSelection(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        SelectionSource source,
        int color,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock
    ) {
        drawWorldMapSelection(pose, lineBuffer, source, color, originBlockX, originBlockZ, pixelsPerBlock, true);
    }

    /**
     * Same selection logic as the minimap drawSelection, but every line goes through
     * drawWorldMapLine at WORLD_MAP_LINE_WIDTH.
     */
    private static void drawWorldMapSelection(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        SelectionSource source,
        int color,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        boolean drawFootprintHatches
    ) {
        SelectionFootprint footprint = SelectionStore.getFootprint(source);
        if (footprint != null) {
            FootprintColors colors = footprintColors(source, footprint, color);
            drawWorldMapFootprint(pose, lineBuffer, footprint, colors, originBlockX, originBlockZ, pixelsPerBlock, drawFootprintHatches);
            return;
        }

        SelectionShape shape = SelectionStore.getShape(source);
        if (shape == null) {
            RegionBox box = SelectionStore.get(source);
            if (box == null) {
                return;
            }
            // Here the box outline also carries minY and maxY.
            shape = SelectionShape.outline(
                source,
                box.dimensionKey(),
                "cuboid",
                List.of(
                    new ShapePoint(box.minX(), box.minZ()),
                    new ShapePoint(box.maxX() + 1.0, box.minZ()),
                    new ShapePoint(box.maxX() + 1.0, box.maxZ() + 1.0),
                    new ShapePoint(box.minX(), box.maxZ() + 1.0)
                ),
                box.minY(),
                box.maxY()
            );
        }

        if (!shape.drawable()) {
            return;
        }
        if (!shape.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }

        int gridColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.gridColor(shape, mutedColor(color))
            : mutedColor(color);
        int edgeColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.edgeColor(shape, color)
            : color;
        Rgba grid = Rgba.fromArgb(gridColor);
        Rgba edge = Rgba.fromArgb(edgeColor);
        // The grid uses the full world map width rather than a thinner one.
        drawWorldMapFootprintGrid(pose, lineBuffer, shape.outline(), originBlockX, originBlockZ, pixelsPerBlock,
            grid.r(), grid.g(), grid.b(), grid.a(), WORLD_MAP_LINE_WIDTH);
        for (int i = 0; i < shape.outline().size(); i++) {
            ShapePoint from = shape.outline().get(i);
            ShapePoint to = shape.outline().get((i + 1) % shape.outline().size());
            drawWorldMapLine(pose, lineBuffer, from, to, originBlockX, originBlockZ, pixelsPerBlock,
                edge.r(), edge.g(), edge.b(), edge.a(), WORLD_MAP_LINE_WIDTH);
        }
    }

    /**
     * Draws a footprint as its prepared unit edges. Each edge is colored by whether it lies under
     * WORLDEDIT and is widened when it is a perimeter edge.
     */
    private static void drawMinimapFootprint(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        SelectionFootprint footprint,
        FootprintColors colors,
        double centerWorldX,
        double centerWorldZ,
        boolean drawHatches
    ) {
        // The footprint is skipped in any other dimension than the current one, so no cache entry
        // is built for it.
        if (!footprint.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }

        // The edges come from the cache when the footprint instance is unchanged, so a steady
        // selection is not rebuilt each frame.
        PreparedFootprint prepared = preparedFootprint(footprint);
        for (PreparedFootprintEdge edge : prepared.edges()) {
            FootprintCellColors edgeColors = colors.forEdge(edge.x1(), edge.z1(), edge.x2(), edge.z2());
            Rgba grid = Rgba.fromArgb(edgeColors.gridColor());
            Rgba boundary = Rgba.fromArgb(edgeColors.edgeColor());
            // An edge counts as perimeter on the footprint's outer boundary, and also where
            // covered and exposed cells meet, so the covered part shows its own outline.
            boolean perimeter = edge.boundary() || colors.isLayerPerimeterEdge(edge.x1(), edge.z1(), edge.x2(), edge.z2());
            Rgba color = perimeter ? boundary : grid;
            drawWorldLine(pose, helper, lineBuffer, new ShapePoint(edge.x1(), edge.z1()), new ShapePoint(edge.x2(), edge.z2()),
                centerWorldX, centerWorldZ, color.r(), color.g(), color.b(), color.a(), perimeter ? 1.75F : 1.0F);
        }
        // Hatches are drawn after all edges so they sit on top of the grid.
        if (drawHatches) {
            drawMinimapFootprintHatches(pose, helper, lineBuffer, prepared, colors, centerWorldX, centerWorldZ);
        }
    }

    /**
     * Draws only the AXIOM hatches. It is used after WORLDEDIT has been drawn over the AXIOM
     * footprint.
     */
    private static void drawMinimapAxiomHatches(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        double centerWorldX,
        double centerWorldZ
    ) {
        SelectionFootprint footprint = SelectionStore.getFootprint(SelectionSource.AXIOM);
        // Without an AXIOM footprint in the current dimension there are no cells to hatch.
        if (footprint == null || !footprint.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }
        // The colors are recomputed here, so hatchEnabled again depends on at least one AXIOM cell
        // being covered by WORLDEDIT.
        FootprintColors colors = footprintColors(SelectionSource.AXIOM, footprint, AXIOM_LINE_COLOR);
        drawMinimapFootprintHatches(pose, helper, lineBuffer, preparedFootprint(footprint), colors, centerWorldX, centerWorldZ);
    }

    private static void drawWorldMapAxiomHatches(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock
    ) {
        SelectionFootprint footprint = SelectionStore.getFootprint(SelectionSource.AXIOM);
        if (footprint == null || !footprint.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }
        FootprintColors colors = footprintColors(SelectionSource.AXIOM, footprint, AXIOM_LINE_COLOR);
        drawWorldMapFootprintHatches(pose, lineBuffer, preparedFootprint(footprint), colors, originBlockX, originBlockZ, pixelsPerBlock);
    }

    /**
     * Draws a two-diagonal marker in every prepared cell that shouldHatchCell accepts.
     */
    private static void drawMinimapFootprintHatches(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        PreparedFootprint prepared,
        FootprintColors colors,
        double centerWorldX,
        double centerWorldZ
    ) {
        // When hatching is off the cell loop is skipped entirely.
        if (!colors.hatchEnabled()) {
            return;
        }
        Rgba hatch = Rgba.fromArgb(colors.hatchColor());
        // Iterates the footprint's own cell set, since the prepared record holds the footprint's
        // cells.
        for (long cell : prepared.cells()) {
            int x = SelectionFootprint.cellX(cell);
            int z = SelectionFootprint.cellZ(cell);
            if (colors.shouldHatchCell(x, z)) {
                drawMinimapCellHatchMarker(pose, helper, lineBuffer, x, z, centerWorldX, centerWorldZ, hatch);
            }
        }
    }

    /**
     * The endpoints are inset 0.12 from each cell side: cell (3, 7) gets diagonals from (3.12,
     * 7.88) to (3.88, 7.12) and from (3.12, 7.12) to (3.88, 7.88).
     */
    private static void drawMinimapCellHatchMarker(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        int x,
        int z,
        double centerWorldX,
        double centerWorldZ,
        Rgba hatch
    ) {
        // Two diagonals inside the cell in a darkened Axiom color, using the hatch alpha.
        Rgba internalHatch = Rgba.fromArgb(darkenColor(AXIOM_LINE_COLOR));
        drawWorldLine(pose, helper, lineBuffer, new ShapePoint(x + 0.12, z + 0.88), new ShapePoint(x + 0.88, z + 0.12),
            centerWorldX, centerWorldZ, internalHatch.r(), internalHatch.g(), internalHatch.b(), hatch.a(), 1.75F);
        drawWorldLine(pose, helper, lineBuffer, new ShapePoint(x + 0.12, z + 0.12), new ShapePoint(x + 0.88, z + 0.88),
            centerWorldX, centerWorldZ, internalHatch.r(), internalHatch.g(), internalHatch.b(), hatch.a(), 1.75F);
    }

    /**
     * World map counterpart of drawMinimapFootprintHatches.
     */
    private static void drawWorldMapFootprintHatches(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        PreparedFootprint prepared,
        FootprintColors colors,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock
    ) {
        if (!colors.hatchEnabled()) {
            return;
        }
        Rgba hatch = Rgba.fromArgb(colors.hatchColor());
        for (long cell : prepared.cells()) {
            int x = SelectionFootprint.cellX(cell);
            int z = SelectionFootprint.cellZ(cell);
            if (colors.shouldHatchCell(x, z)) {
                drawWorldMapCellHatchMarker(pose, lineBuffer, x, z, originBlockX, originBlockZ, pixelsPerBlock, hatch);
            }
        }
    }

    /**
     * Uses the darkened AXIOM RGB with the hatch alpha, like the minimap marker.
     */
    private static void drawWorldMapCellHatchMarker(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        int x,
        int z,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        Rgba hatch
    ) {
        // Same marker as on the minimap, drawn inside each covered one-block cell.
        Rgba internalHatch = Rgba.fromArgb(darkenColor(AXIOM_LINE_COLOR));
        drawWorldMapLine(pose, lineBuffer, new ShapePoint(x + 0.12, z + 0.88), new ShapePoint(x + 0.88, z + 0.12),
            originBlockX, originBlockZ, pixelsPerBlock, internalHatch.r(), internalHatch.g(), internalHatch.b(),
            hatch.a(), WORLD_MAP_LINE_WIDTH);
        drawWorldMapLine(pose, lineBuffer, new ShapePoint(x + 0.12, z + 0.12), new ShapePoint(x + 0.88, z + 0.88),
            originBlockX, originBlockZ, pixelsPerBlock, internalHatch.r(), internalHatch.g(), internalHatch.b(),
            hatch.a(), WORLD_MAP_LINE_WIDTH);
    }

    /**
     * World map counterpart of drawMinimapFootprint. Perimeter and interior edges share
     * WORLD_MAP_LINE_WIDTH and differ only in color.
     */
    private static void drawWorldMapFootprint(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        SelectionFootprint footprint,
        FootprintColors colors,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        boolean drawHatches
    ) {
        if (!footprint.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }

        PreparedFootprint prepared = preparedFootprint(footprint);
        for (PreparedFootprintEdge edge : prepared.edges()) {
            FootprintCellColors edgeColors = colors.forEdge(edge.x1(), edge.z1(), edge.x2(), edge.z2());
            Rgba grid = Rgba.fromArgb(edgeColors.gridColor());
            Rgba boundary = Rgba.fromArgb(edgeColors.edgeColor());
            boolean perimeter = edge.boundary() || colors.isLayerPerimeterEdge(edge.x1(), edge.z1(), edge.x2(), edge.z2());
            Rgba color = perimeter ? boundary : grid;
            drawWorldMapLine(pose, lineBuffer, new ShapePoint(edge.x1(), edge.z1()), new ShapePoint(edge.x2(), edge.z2()),
                originBlockX, originBlockZ, pixelsPerBlock, color.r(), color.g(), color.b(), color.a(), WORLD_MAP_LINE_WIDTH);
        }
        if (drawHatches) {
            drawWorldMapFootprintHatches(pose, lineBuffer, prepared, colors, originBlockX, originBlockZ, pixelsPerBlock);
        }
    }

    /**
     * Draws the cross-and-square markers for both stored points of a source on the minimap. The
     * whole call returns early without points or in another dimension; a single missing point is
     * skipped inside drawMinimapPointMarker.
     */
    private static void drawMinimapMarkers(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        SelectionSource source,
        int fallbackColor,
        double centerWorldX,
        double centerWorldZ
    ) {
        SelectionPoints points = SelectionStore.getPoints(source);
        if (points == null || !points.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }

        // WORLDEDIT point colors come from WorldEditCuiColors. For other sources point one keeps
        // the fallback color and point two is brightened so the two can be told apart.
        int pointOneColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.pointOneColor(fallbackColor)
            : fallbackColor;
        int pointTwoColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.pointTwoColor(fallbackColor)
            : brightenColor(fallbackColor);
        // The cross uses the point color. The border may borrow the WORLDEDIT edge color through
        // markerBorderColor.
        drawMinimapPointMarker(pose, helper, lineBuffer, points.pointOne(), centerWorldX, centerWorldZ,
            Rgba.fromArgb(markerBorderColor(source, points.pointOne(), pointOneColor)),
            Rgba.fromArgb(pointOneColor));
        drawMinimapPointMarker(pose, helper, lineBuffer, points.pointTwo(), centerWorldX, centerWorldZ,
            Rgba.fromArgb(markerBorderColor(source, points.pointTwo(), pointTwoColor)),
            Rgba.fromArgb(pointTwoColor));
    }

    /**
     * World map counterpart of drawMinimapMarkers, using the same color rules.
     */
    private static void drawWorldMapMarkers(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        SelectionSource source,
        int fallbackColor,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock
    ) {
        SelectionPoints points = SelectionStore.getPoints(source);
        if (points == null || !points.dimensionKey().equals(DimensionUtil.currentDimensionId(class_310.method_1551()))) {
            return;
        }

        int pointOneColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.pointOneColor(fallbackColor)
            : fallbackColor;
        int pointTwoColor = source == SelectionSource.WORLDEDIT
            ? WorldEditCuiColors.pointTwoColor(fallbackColor)
            : brightenColor(fallbackColor);
        drawWorldMapPointMarker(pose, lineBuffer, points.pointOne(), originBlockX, originBlockZ, pixelsPerBlock,
            Rgba.fromArgb(markerBorderColor(source, points.pointOne(), pointOneColor)),
            Rgba.fromArgb(pointOneColor));
        drawWorldMapPointMarker(pose, lineBuffer, points.pointTwo(), originBlockX, originBlockZ, pixelsPerBlock,
            Rgba.fromArgb(markerBorderColor(source, points.pointTwo(), pointTwoColor)),
            Rgba.fromArgb(pointTwoColor));
    }

    /**
     * Gives an AXIOM point's border the WORLDEDIT edge color when AXIOM is not above WORLDEDIT and
     * the point's block column overlaps the WORLDEDIT selection; otherwise the fallback color is
     * kept.
     */
    private static int markerBorderColor(SelectionSource source, class_2338 point, int fallbackColor) {
        // topY is compared before any overlap test, so a higher AXIOM selection always keeps its
        // own border color.
        if (source != SelectionSource.AXIOM || point == null
            || topY(SelectionSource.AXIOM) > topY(SelectionSource.WORLDEDIT)) {
            return fallbackColor;
        }
        // Only the block's X and Z are tested; the point's Y is not used here.
        if (!cellOverlapsWorldEdit(point.method_10263(), point.method_10260())) {
            return fallbackColor;
        }
        return WorldEditCuiColors.edgeColor(worldEditShapeForColors(), WORLD_EDIT_LINE_COLOR);
    }

    /**
     * Outlines the point's one-block cell and crosses it, all on the minimap.
     */
    private static void drawMinimapPointMarker(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        class_2338 point,
        double centerWorldX,
        double centerWorldZ,
        Rgba borderColor,
        Rgba crossColor
    ) {
        if (point == null) {
            return;
        }

        // Corner names assume Z grows southward: nw is the block corner, se is the opposite corner
        // at +1, +1.
        ShapePoint nw = new ShapePoint(point.method_10263(), point.method_10260());
        ShapePoint ne = new ShapePoint(point.method_10263() + 1.0, point.method_10260());
        ShapePoint se = new ShapePoint(point.method_10263() + 1.0, point.method_10260() + 1.0);
        ShapePoint sw = new ShapePoint(point.method_10263(), point.method_10260() + 1.0);

        // The crosses are drawn before the border at 2.25, so the 2.0-wide border is laid over
        // their ends.
        drawWorldLine(pose, helper, lineBuffer, nw, se, centerWorldX, centerWorldZ,
            crossColor.r(), crossColor.g(), crossColor.b(), crossColor.a(), 2.25F);
        drawWorldLine(pose, helper, lineBuffer, ne, sw, centerWorldX, centerWorldZ,
            crossColor.r(), crossColor.g(), crossColor.b(), crossColor.a(), 2.25F);

        drawWorldLine(pose, helper, lineBuffer, nw, ne, centerWorldX, centerWorldZ,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), 2.0F);
        drawWorldLine(pose, helper, lineBuffer, ne, se, centerWorldX, centerWorldZ,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), 2.0F);
        drawWorldLine(pose, helper, lineBuffer, se, sw, centerWorldX, centerWorldZ,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), 2.0F);
        drawWorldLine(pose, helper, lineBuffer, sw, nw, centerWorldX, centerWorldZ,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), 2.0F);
    }

    /**
     * World map counterpart of drawMinimapPointMarker. The diagonals go through
     * drawWorldMapMarkerHatchLine, which draws each one in both directions.
     */
    private static void drawWorldMapPointMarker(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        class_2338 point,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        Rgba borderColor,
        Rgba crossColor
    ) {
        if (point == null) {
            return;
        }

        ShapePoint nw = new ShapePoint(point.method_10263(), point.method_10260());
        ShapePoint ne = new ShapePoint(point.method_10263() + 1.0, point.method_10260());
        ShapePoint se = new ShapePoint(point.method_10263() + 1.0, point.method_10260() + 1.0);
        ShapePoint sw = new ShapePoint(point.method_10263(), point.method_10260() + 1.0);

        // From nw to se and from ne to sw, one diagonal of each slope.
        drawWorldMapMarkerHatchLine(pose, lineBuffer, nw, se, originBlockX, originBlockZ, pixelsPerBlock, crossColor);
        drawWorldMapMarkerHatchLine(pose, lineBuffer, ne, sw, originBlockX, originBlockZ, pixelsPerBlock, crossColor);
        // The four border sides go through drawWorldMapLine, so the vertical sides may land in the
        // north-south buffer.
        drawWorldMapLine(pose, lineBuffer, nw, ne, originBlockX, originBlockZ, pixelsPerBlock,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), WORLD_MAP_LINE_WIDTH);
        drawWorldMapLine(pose, lineBuffer, ne, se, originBlockX, originBlockZ, pixelsPerBlock,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), WORLD_MAP_LINE_WIDTH);
        drawWorldMapLine(pose, lineBuffer, se, sw, originBlockX, originBlockZ, pixelsPerBlock,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), WORLD_MAP_LINE_WIDTH);
        drawWorldMapLine(pose, lineBuffer, sw, nw, originBlockX, originBlockZ, pixelsPerBlock,
            borderColor.r(), borderColor.g(), borderColor.b(), borderColor.a(), WORLD_MAP_LINE_WIDTH);
    }

    /**
     * The endpoints are not swapped or classified; each diagonal is added once forward and once
     * backward at 1.5 times the world map width.
     */
    private static void drawWorldMapMarkerHatchLine(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        ShapePoint from,
        ShapePoint to,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        Rgba color
    ) {
        // Marker diagonals are drawn slightly wider than boundary segments, in both directions.
        float x1 = (float) (from.x() - originBlockX);
        // Offsets from the origin are taken in double before the float cast, which keeps precision
        // at large block coordinates.
        float z1 = (float) (from.z() - originBlockZ);
        float x2 = (float) (to.x() - originBlockX);
        float z2 = (float) (to.z() - originBlockZ);
        // 1.75 × 1.5 gives 2.625.
        float width = WORLD_MAP_LINE_WIDTH * 1.5F;
        // Inside a batch both copies go to the north-south buffer with its fixed X shift; outside
        // one they go through the shared helper into the main buffer.
        if (worldMapNorthSouthLineBuffer != null) {
            addWorldMapDebugLine(pose, worldMapNorthSouthLineBuffer, x1, z1, x2, z2,
                color.r(), color.g(), color.b(), color.a(), width);
            addWorldMapDebugLine(pose, worldMapNorthSouthLineBuffer, x2, z2, x1, z1,
                color.r(), color.g(), color.b(), color.a(), width);
        } else {
            WORLD_MAP_LINE_HELPER.addColoredLineToExistingBuffer(pose, lineBuffer, x1, z1, x2, z2,
                color.r(), color.g(), color.b(), color.a(), width);
            WORLD_MAP_LINE_HELPER.addColoredLineToExistingBuffer(pose, lineBuffer, x2, z2, x1, z1,
                color.r(), color.g(), color.b(), color.a(), width);
        }
        // Counted once even though two segments were added.
        linesDrawn += 1;
    }

    /**
     * Fills a shape outline with a one-block grid. Axis-aligned rectangles take a direct path;
     * other outlines use scanlines clipped against the polygon.
     */
    private static void drawFootprintGrid(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        List<ShapePoint> outline,
        double centerWorldX,
        double centerWorldZ,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        // Bounds is null only for an empty outline, which draws nothing.
        Bounds bounds = Bounds.of(outline);
        if (bounds == null) {
            return;
        }

        // For a rectangle the bounds equal the shape, so full-length lines need no intersection
        // work.
        if (isAxisAlignedRectangle(outline)) {
            drawRectangleFootprintGrid(pose, helper, lineBuffer, bounds, centerWorldX, centerWorldZ, r, g, b, a, width);
            return;
        }

        // Scanlines sit on every integer X and then every integer Z inside the bounds.
        double step = 1.0;
        // Rounds up to the first whole block line: minX 2.3 starts at 3.0.
        double startX = Math.ceil(bounds.minX() / step) * step;
        for (double x = startX; x <= bounds.maxX(); x += step) {
            // The crossings of this vertical line with the outline, as Z values; consecutive
            // sorted pairs mark the spans inside the polygon.
            List<Double> intersections = intersectionsForX(outline, x);
            drawIntersectionSegments(pose, helper, lineBuffer, intersections, true, x, centerWorldX, centerWorldZ,
                r, g, b, a, width);
        }

        double startZ = Math.ceil(bounds.minZ() / step) * step;
        for (double z = startZ; z <= bounds.maxZ(); z += step) {
            List<Double> intersections = intersectionsForZ(outline, z);
            drawIntersectionSegments(pose, helper, lineBuffer, intersections, false, z, centerWorldX, centerWorldZ,
                r, g, b, a, width);
        }
    }

    /**
     * Draws the inside spans of one scanline. constantX says whether constant is an X, giving
     * vertical segments, or a Z, giving horizontal ones.
     */
    private static void drawIntersectionSegments(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        List<Double> intersections,
        boolean constantX,
        double constant,
        double centerWorldX,
        double centerWorldZ,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        // Fewer than two crossings cannot enclose a span.
        if (intersections.size() < 2) {
            return;
        }
        // Sorting in place is fine because the list is created fresh for each scanline.
        Collections.sort(intersections);
        // Pairs are taken as (0,1), (2,3) and so on, by even-odd filling; an unpaired last
        // crossing is dropped.
        for (int i = 0; i + 1 < intersections.size(); i += 2) {
            double aPoint = intersections.get(i);
            double bPoint = intersections.get(i + 1);
            // Pairs closer than 1.0E-4 are skipped because they would give a zero-length segment
            // where the scanline only grazes the outline.
            if (Math.abs(bPoint - aPoint) < 1.0E-4) {
                continue;
            }
            // The constant coordinate stays fixed and the crossing values give the other axis.
            ShapePoint from = constantX ? new ShapePoint(constant, aPoint) : new ShapePoint(aPoint, constant);
            ShapePoint to = constantX ? new ShapePoint(constant, bPoint) : new ShapePoint(bPoint, constant);
            drawWorldLine(pose, helper, lineBuffer, from, to, centerWorldX, centerWorldZ, r, g, b, a, width);
        }
    }

    /**
     * Draws grid lines on every whole block X and Z within the bounds, each spanning the full
     * opposite extent. Bounds from 0 to 5 give six lines per axis, x = 0 through 5, and the outer
     * ones coincide with the boundary that is drawn afterwards.
     */
    private static void drawRectangleFootprintGrid(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        Bounds bounds,
        double centerWorldX,
        double centerWorldZ,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        for (double x = Math.ceil(bounds.minX()); x <= Math.floor(bounds.maxX()); x += 1.0) {
            drawWorldLine(pose, helper, lineBuffer, new ShapePoint(x, bounds.minZ()),
                new ShapePoint(x, bounds.maxZ()), centerWorldX, centerWorldZ, r, g, b, a, width);
        }
        for (double z = Math.ceil(bounds.minZ()); z <= Math.floor(bounds.maxZ()); z += 1.0) {
            drawWorldLine(pose, helper, lineBuffer, new ShapePoint(bounds.minX(), z),
                new ShapePoint(bounds.maxX(), z), centerWorldX, centerWorldZ, r, g, b, a, width);
        }
    }

    /**
     * World map counterpart of drawFootprintGrid with identical scanline logic.
     */
    private static void drawWorldMapFootprintGrid(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        List<ShapePoint> outline,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        Bounds bounds = Bounds.of(outline);
        if (bounds == null) {
            return;
        }

        if (isAxisAlignedRectangle(outline)) {
            drawWorldMapRectangleFootprintGrid(pose, lineBuffer, bounds, originBlockX, originBlockZ, pixelsPerBlock,
                r, g, b, a, width);
            return;
        }

        double step = 1.0;
        double startX = Math.ceil(bounds.minX() / step) * step;
        for (double x = startX; x <= bounds.maxX(); x += step) {
            List<Double> intersections = intersectionsForX(outline, x);
            drawWorldMapIntersectionSegments(pose, lineBuffer, intersections, true, x,
                originBlockX, originBlockZ, pixelsPerBlock, r, g, b, a, width);
        }

        double startZ = Math.ceil(bounds.minZ() / step) * step;
        for (double z = startZ; z <= bounds.maxZ(); z += step) {
            List<Double> intersections = intersectionsForZ(outline, z);
            drawWorldMapIntersectionSegments(pose, lineBuffer, intersections, false, z,
                originBlockX, originBlockZ, pixelsPerBlock, r, g, b, a, width);
        }
    }

    /**
     * World map counterpart of drawIntersectionSegments.
     */
    private static void drawWorldMapIntersectionSegments(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        List<Double> intersections,
        boolean constantX,
        double constant,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        if (intersections.size() < 2) {
            return;
        }
        Collections.sort(intersections);
        for (int i = 0; i + 1 < intersections.size(); i += 2) {
            double aPoint = intersections.get(i);
            double bPoint = intersections.get(i + 1);
            if (Math.abs(bPoint - aPoint) < 1.0E-4) {
                continue;
            }
            ShapePoint from = constantX ? new ShapePoint(constant, aPoint) : new ShapePoint(aPoint, constant);
            ShapePoint to = constantX ? new ShapePoint(constant, bPoint) : new ShapePoint(bPoint, constant);
            drawWorldMapLine(pose, lineBuffer, from, to, originBlockX, originBlockZ, pixelsPerBlock,
                r, g, b, a, width);
        }
    }

    /**
     * World map counterpart of drawRectangleFootprintGrid.
     */
    private static void drawWorldMapRectangleFootprintGrid(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        Bounds bounds,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        for (double x = Math.ceil(bounds.minX()); x <= Math.floor(bounds.maxX()); x += 1.0) {
            drawWorldMapLine(pose, lineBuffer, new ShapePoint(x, bounds.minZ()),
                new ShapePoint(x, bounds.maxZ()), originBlockX, originBlockZ, pixelsPerBlock, r, g, b, a, width);
        }
        for (double z = Math.ceil(bounds.minZ()); z <= Math.floor(bounds.maxZ()); z += 1.0) {
            drawWorldMapLine(pose, lineBuffer, new ShapePoint(bounds.minX(), z),
                new ShapePoint(bounds.maxX(), z), originBlockX, originBlockZ, pixelsPerBlock, r, g, b, a, width);
        }
    }

    /**
     * Adds one minimap segment through the helper and counts it. Coordinates stay in blocks
     * relative to the map center.
     */
    private static void drawWorldLine(
        class_4587.class_4665 pose,
        MinimapRendererHelper helper,
        class_4588 lineBuffer,
        ShapePoint from,
        ShapePoint to,
        double centerWorldX,
        double centerWorldZ,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        // Orients every segment the same way, lower X first or lower Z when X is equal, so a
        // segment is emitted identically whichever end it was built from.
        if (shouldSwapLineDirection(from, to)) {
            ShapePoint swap = from;
            from = to;
            to = swap;
        }

        // Coordinates relative to the minimap center.
        float x1 = (float) (from.x() - centerWorldX);
        // The differences are computed in double before narrowing to float, which keeps precision
        // far from the world origin.
        float z1 = (float) (from.z() - centerWorldZ);
        float x2 = (float) (to.x() - centerWorldX);
        float z2 = (float) (to.z() - centerWorldZ);
        helper.addColoredLineToExistingBuffer(pose, lineBuffer, x1, z1, x2, z2, r, g, b, a, width);
        // Counts segments handed to the helper, not segments actually visible.
        linesDrawn += 1;
    }

    /**
     * Adds one world map segment. Inside a batch, vertical and diagonal segments go to the
     * north-south buffer with extra width; horizontal or degenerate segments, and all segments
     * outside a batch, go through the shared helper into lineBuffer.
     */
    private static void drawWorldMapLine(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        ShapePoint from,
        ShapePoint to,
        double originBlockX,
        double originBlockZ,
        double pixelsPerBlock,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        // Swapping before classifying guarantees that non-vertical segments have x2 >= x1, which
        // the slope test below relies on.
        if (shouldSwapLineDirection(from, to)) {
            ShapePoint swap = from;
            from = to;
            to = swap;
        }

        float x1 = (float) (from.x() - originBlockX);
        float z1 = (float) (from.z() - originBlockZ);
        float x2 = (float) (to.x() - originBlockX);
        float z2 = (float) (to.z() - originBlockZ);
        // Vertical means X is unchanged while Z changes; a zero-length segment is neither vertical
        // nor diagonal.
        boolean isVertical = Math.abs(x2 - x1) < 1.0E-6F && Math.abs(z2 - z1) >= 1.0E-6F;
        boolean isDiagonal = Math.abs(x2 - x1) >= 1.0E-6F && Math.abs(z2 - z1) >= 1.0E-6F;
        if (worldMapNorthSouthLineBuffer != null && (isVertical || isDiagonal)) {
            // The width is scaled 2.5× for vertical segments and 1.5× for diagonal ones: with 1.75
            // these give 4.375 and 2.625.
            addWorldMapDebugLine(pose, worldMapNorthSouthLineBuffer, x1, z1, x2, z2, r, g, b, a,
                isDiagonal ? width * 1.5F : width * 2.5F);
            // After the swap, dx > 0, so a positive product means Z increases along the segment.
            // Only those diagonals get a second, reversed copy at 1.5× width.
            if (isDiagonal && (x2 - x1) * (z2 - z1) > 0.0F) {
                addWorldMapDebugLine(pose, worldMapNorthSouthLineBuffer, x2, z2, x1, z1, r, g, b, a,
                    width * 1.5F);
            }
        } else {
            // Horizontal lines keep the plain width and use the helper's own buffer path.
            WORLD_MAP_LINE_HELPER.addColoredLineToExistingBuffer(pose, lineBuffer, x1, z1, x2, z2, r, g, b, a, width);
        }
        // Counted once, even when a reversed copy was also added.
        linesDrawn += 1;
    }

    /**
     * Convenience overload that applies the fixed 0.08 X shift used by every caller in this class.
     */
    private static void addWorldMapDebugLine(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        float x1,
        float z1,
        float x2,
        float z2,
        float r,
        float g,
        float b,
        float a,
        float width
    ) {
        // Both vertices are shifted by a small fixed X offset.
        addWorldMapDebugLine(pose, lineBuffer, x1, z1, x2, z2, r, g, b, a, width, 0.08F);
    }

    /**
     * Adds the two vertices of one line to lineBuffer. Both vertices get the same normalized
     * direction and width, and X is moved by xOffset.
     */
    private static void addWorldMapDebugLine(
        class_4587.class_4665 pose,
        class_4588 lineBuffer,
        float x1,
        float z1,
        float x2,
        float z2,
        float r,
        float g,
        float b,
        float a,
        float width,
        float xOffset
    ) {
        // Direction from the first point to the second; it is normalized to unit length when the
        // segment is longer than 1.0E-6.
        float dx = x2 - x1;
        float dz = z2 - z1;
        float len = (float) Math.sqrt(dx * dx + dz * dz);
        // A zero-length segment keeps the direction (0, 0) rather than dividing by zero.
        if (len > 1.0E-6F) {
            dx /= len;
            dz /= len;
        }
        // Each vertex chain receives the shifted position with a zero third coordinate, the color,
        // the direction and the width; vertex order follows the argument order, which is why
        // callers add reversed copies.
        lineBuffer.method_56824(pose, x1 + xOffset, z1, 0.0F).method_22915(r, g, b, a)
            .method_60831(pose, dx, dz, 0.0F).method_75298(width);
        lineBuffer.method_56824(pose, x2 + xOffset, z2, 0.0F).method_22915(r, g, b, a)
            .method_60831(pose, dx, dz, 0.0F).method_75298(width);
    }

    /**
     * True when the segment should be flipped so that it runs toward +X, or toward +Z when it is
     * vertical. (5, 2)→(3, 2) swaps, and (3, 4)→(3, 1) swaps.
     */
    private static boolean shouldSwapLineDirection(ShapePoint from, ShapePoint to) {
        double dx = to.x() - from.x();
        double dz = to.z() - from.z();
        // An X difference under 1.0E-6 counts as vertical, so only the Z direction decides.
        if (Math.abs(dx) < 1.0E-6) {
            return dz < 0.0;
        }
        if (Math.abs(dz) < 1.0E-6) {
            return dx < 0.0;
        }
        // Horizontal and sloped segments share the rule: swap when X decreases.
        return dx < 0.0;
    }

    /**
     * Returns the Z values where the vertical line at x crosses the outline's edges, in edge order
     * and unsorted.
     */
    private static List<Double> intersectionsForX(List<ShapePoint> outline, double x) {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < outline.size(); i++) {
            ShapePoint a = outline.get(i);
            ShapePoint b = outline.get((i + 1) % outline.size());
            // The half-open test (one end <= x, the other > x) counts a vertex lying on the line
            // once, not twice. It also skips edges parallel to the line, which avoids a division
            // by zero below.
            if (((a.x() <= x && b.x() > x) || (b.x() <= x && a.x() > x))) {
                // Linear interpolation: from (0, 0) to (4, 8) at x = 1 gives t = 0.25 and z = 2.0.
                double t = (x - a.x()) / (b.x() - a.x());
                out.add(a.z() + (b.z() - a.z()) * t);
            }
        }
        return out;
    }

    /**
     * Same as intersectionsForX with the axes swapped, returning X values where the horizontal
     * line at z crosses the outline.
     */
    private static List<Double> intersectionsForZ(List<ShapePoint> outline, double z) {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < outline.size(); i++) {
            ShapePoint a = outline.get(i);
            ShapePoint b = outline.get((i + 1) % outline.size());
            if (((a.z() <= z && b.z() > z) || (b.z() <= z && a.z() > z))) {
                double t = (z - a.z()) / (b.z() - a.z());
                out.add(a.x() + (b.x() - a.x()) * t);
            }
        }
        return out;
    }

    /**
     * Accepts only four-point outlines in which each edge changes exactly one axis; such an
     * outline is always an axis-aligned rectangle.
     */
    private static boolean isAxisAlignedRectangle(List<ShapePoint> outline) {
        if (outline.size() != 4) {
            return false;
        }
        for (int i = 0; i < outline.size(); i++) {
            ShapePoint a = outline.get(i);
            ShapePoint b = outline.get((i + 1) % outline.size());
            boolean sameX = Math.abs(a.x() - b.x()) < 1.0E-6;
            boolean sameZ = Math.abs(a.z() - b.z()) < 1.0E-6;
            // An edge whose X and Z both stay equal has zero length, and one where both change is
            // diagonal; either rejects the outline.
            if (sameX == sameZ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the deduplicated unit edges of a footprint's cells, marking which lie on the
     * boundary, and caches the result per source.
     */
    private static PreparedFootprint preparedFootprint(SelectionFootprint footprint) {
        PreparedFootprint cached = PREPARED_FOOTPRINTS.get(footprint.source());
        // The cache is checked by reference, so a new footprint object from SelectionStore
        // triggers a rebuild even when its cells are equal.
        if (cached != null && cached.footprint() == footprint) {
            return cached;
        }

        List<PreparedFootprintEdge> edges = new ArrayList<>();
        // Keys are direction-normalized, so an edge shared by two neighbouring cells is kept once:
        // two side-by-side cells yield 7 edges, not 8.
        Set<FootprintEdge> drawnEdges = new HashSet<>();
        for (long cell : footprint.cells()) {
            int x = SelectionFootprint.cellX(cell);
            int z = SelectionFootprint.cellZ(cell);
            // The four sides of cell (x, z) are its north, east, south and west edges in the unit
            // grid.
            addPreparedFootprintEdge(footprint, edges, drawnEdges, x, z, x + 1, z);
            addPreparedFootprintEdge(footprint, edges, drawnEdges, x + 1, z, x + 1, z + 1);
            addPreparedFootprintEdge(footprint, edges, drawnEdges, x, z + 1, x + 1, z + 1);
            addPreparedFootprintEdge(footprint, edges, drawnEdges, x, z, x, z + 1);
        }

        // The edge list is frozen with List.copyOf; the cells field takes whatever
        // footprint.cells() returns.
        PreparedFootprint prepared = new PreparedFootprint(footprint, List.copyOf(edges), footprint.cells());
        // Replaces any older entry for the same source, so the map holds at most one entry per
        // SelectionSource.
        PREPARED_FOOTPRINTS.put(footprint.source(), prepared);
        return prepared;
    }

    /**
     * Appends the edge only the first time its normalized key is seen, with its boundary flag
     * computed once.
     */
    private static void addPreparedFootprintEdge(
        SelectionFootprint footprint,
        List<PreparedFootprintEdge> edges,
        Set<FootprintEdge> drawnEdges,
        int x1,
        int z1,
        int x2,
        int z2
    ) {
        FootprintEdge edgeKey = FootprintEdge.of(x1, z1, x2, z2);
        if (!drawnEdges.add(edgeKey)) {
            return;
        }
        edges.add(new PreparedFootprintEdge(x1, z1, x2, z2, isBoundaryFootprintEdge(footprint, x1, z1, x2, z2)));
    }

    /**
     * An edge is on the boundary when exactly one of the two cells it separates belongs to the
     * footprint.
     */
    private static boolean isBoundaryFootprintEdge(SelectionFootprint footprint, int x1, int z1, int x2, int z2) {
        // A horizontal edge at z separates cell (x, z - 1) to the north from cell (x, z) to the
        // south, where x is the smaller end.
        if (z1 == z2) {
            int z = z1;
            int x = Math.min(x1, x2);
            boolean north = footprint.cells().contains(SelectionFootprint.cellKey(x, z - 1));
            boolean south = footprint.cells().contains(SelectionFootprint.cellKey(x, z));
            return north != south;
        }

        // A vertical edge at x separates cell (x - 1, z) to the west from cell (x, z) to the east.
        int x = x1;
        int z = Math.min(z1, z2);
        boolean west = footprint.cells().contains(SelectionFootprint.cellKey(x - 1, z));
        boolean east = footprint.cells().contains(SelectionFootprint.cellKey(x, z));
        return west != east;
    }

    /**
     * Tests whether block cell (x, z) shares any area with the WORLDEDIT selection, preferring its
     * shape outline over its box.
     */
    private static boolean cellOverlapsWorldEdit(int x, int z) {
        SelectionShape shape = SelectionStore.getShape(SelectionSource.WORLDEDIT);
        if (shape != null) {
            return cellOverlapsOutline(x, z, shape.outline());
        }
        RegionBox box = SelectionStore.get(SelectionSource.WORLDEDIT);
        // The box spans [min, max + 1) on each axis, so cells that only touch it fail: with maxX
        // 4, cell x = 5 gives 5 < 5, which is false.
        return box != null
            && x + 1.0 > box.minX()
            && x < box.maxX() + 1.0
            && z + 1.0 > box.minZ()
            && z < box.maxZ() + 1.0;
    }

    /**
     * Stops at the first covered cell; an empty footprint returns false.
     */
    private static boolean footprintHasCoveredWorldEditCell(SelectionFootprint footprint) {
        for (long cell : footprint.cells()) {
            int x = SelectionFootprint.cellX(cell);
            int z = SelectionFootprint.cellZ(cell);
            if (footprintCellIsCoveredByWorldEdit(footprint, x, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A cell counts as covered when it overlaps WORLDEDIT horizontally and its own top Y is not
     * above WORLDEDIT's top Y; a higher AXIOM cell stays exposed.
     */
    private static boolean footprintCellIsCoveredByWorldEdit(SelectionFootprint footprint, int x, int z) {
        return cellOverlapsWorldEdit(x, z) && footprint.cellTopY(x, z) <= topY(SelectionSource.WORLDEDIT);
    }

    /**
     * True when any of five evenly spread points along the edge lies inside or on the WORLDEDIT
     * selection.
     */
    private static boolean footprintEdgeOverlapsWorldEdit(int x1, int z1, int x2, int z2) {
        // Samples the endpoints, the midpoint and the two quarter points of the edge.
        return pointOverlapsWorldEdit(x1, z1)
            || pointOverlapsWorldEdit(x2, z2)
            || pointOverlapsWorldEdit((x1 + x2) * 0.5, (z1 + z2) * 0.5)
            || pointOverlapsWorldEdit(x1 * 0.75 + x2 * 0.25, z1 * 0.75 + z2 * 0.25)
            || pointOverlapsWorldEdit(x1 * 0.25 + x2 * 0.75, z1 * 0.25 + z2 * 0.75);
    }

    /**
     * Closed test: unlike cellOverlapsWorldEdit, points on the box border, such as x = maxX + 1,
     * count as inside.
     */
    private static boolean pointOverlapsWorldEdit(double x, double z) {
        SelectionShape shape = SelectionStore.getShape(SelectionSource.WORLDEDIT);
        if (shape != null) {
            return pointOverlapsOutline(shape.outline(), x, z);
        }
        RegionBox box = SelectionStore.get(SelectionSource.WORLDEDIT);
        return box != null
            && x >= box.minX()
            && x <= box.maxX() + 1.0
            && z >= box.minZ()
            && z <= box.maxZ() + 1.0;
    }

    /**
     * Cheap bounds rejection first, then the cell center, then four points just inside the
     * corners.
     */
    private static boolean cellOverlapsOutline(int x, int z, List<ShapePoint> outline) {
        Bounds bounds = Bounds.of(outline);
        // Cells that only touch the bounds along a side or a corner are rejected.
        if (bounds == null
            || x + 1.0 <= bounds.minX()
            || x >= bounds.maxX()
            || z + 1.0 <= bounds.minZ()
            || z >= bounds.maxZ()) {
            return false;
        }
        // Cell centers sit at +0.5, so cell (2, 3) is tested at (2.5, 3.5).
        double centerX = x + 0.5;
        double centerZ = z + 0.5;
        if (pointInsideOutline(outline, centerX, centerZ)) {
            return true;
        }

        // Also check points just inside each corner, for outlines that pass through the cell
        // without enclosing its center.
        double inset = 0.001;
        // The 0.001 inset keeps the samples off the cell's own sides, where the even-odd test is
        // unreliable.
        return pointInsideOutline(outline, x + inset, z + inset)
            || pointInsideOutline(outline, x + 1.0 - inset, z + inset)
            || pointInsideOutline(outline, x + 1.0 - inset, z + 1.0 - inset)
            || pointInsideOutline(outline, x + inset, z + 1.0 - inset);
    }

    /**
     * Inside by the even-odd test or lying on an edge; the edge test catches border points that
     * the crossing count may miss.
     */
    private static boolean pointOverlapsOutline(List<ShapePoint> outline, double x, double z) {
        Bounds bounds = Bounds.of(outline);
        if (bounds == null || x < bounds.minX() || x > bounds.maxX() || z < bounds.minZ() || z > bounds.maxZ()) {
            return false;
        }
        return pointInsideOutline(outline, x, z) || pointOnOutline(outline, x, z);
    }

    /**
     * True when the point lies on any edge within 1.0E-6, checked by collinearity and then by its
     * projection along the edge.
     */
    private static boolean pointOnOutline(List<ShapePoint> outline, double x, double z) {
        double epsilon = 1.0E-6;
        for (int i = 0; i < outline.size(); i++) {
            ShapePoint a = outline.get(i);
            ShapePoint b = outline.get((i + 1) % outline.size());
            double dx = b.x() - a.x();
            double dz = b.z() - a.z();
            // The cross product is not divided by the edge length, so the collinearity tolerance
            // gets tighter for longer edges.
            double cross = (x - a.x()) * dz - (z - a.z()) * dx;
            if (Math.abs(cross) > epsilon) {
                continue;
            }
            // A negative projection puts the point before the edge's start.
            double dot = (x - a.x()) * dx + (z - a.z()) * dz;
            if (dot < -epsilon) {
                continue;
            }
            double lengthSquared = dx * dx + dz * dz;
            // A projection above the squared length puts the point past the edge's end; (2, 0) on
            // the edge (0, 0)→(4, 0) gives dot 8 ≤ 16, so it counts.
            if (dot <= lengthSquared + epsilon) {
                return true;
            }
        }
        return false;
    }

    /**
     * Even-odd ray casting toward +X: each crossed edge flips the result, and j trails i so the
     * last point is joined to the first.
     */
    private static boolean pointInsideOutline(List<ShapePoint> outline, double x, double z) {
        boolean inside = false;
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            ShapePoint a = outline.get(i);
            ShapePoint b = outline.get(j);
            // The first condition guarantees that a.z and b.z differ, so the division cannot be by
            // zero.
            if (((a.z() > z) != (b.z() > z))
                && (x < (b.x() - a.x()) * (z - a.z()) / (b.z() - a.z()) + a.x())) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Scales alpha by 0.75 and RGB by 0.60 with rounding: WORLD_EDIT_LINE_COLOR gives alpha 191, r
     * 153, g 129 and b 0.
     */
    private static int mutedColor(int color) {
        int a = Math.round(((color >>> 24) & 0xFF) * 0.75F);
        int r = Math.round(((color >>> 16) & 0xFF) * 0.60F);
        int g = Math.round(((color >>> 8) & 0xFF) * 0.60F);
        int b = Math.round((color & 0xFF) * 0.60F);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales RGB by 1.25 and caps each channel at 255, keeping alpha: AXIOM_LINE_COLOR's channels
     * 64, 196 and 255 become 80, 245 and 255.
     */
    private static int brightenColor(int color) {
        int a = (color >>> 24) & 0xFF;
        int r = Math.min(255, Math.round(((color >>> 16) & 0xFF) * 1.25F));
        int g = Math.min(255, Math.round(((color >>> 8) & 0xFF) * 1.25F));
        int b = Math.min(255, Math.round((color & 0xFF) * 1.25F));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Halves RGB with rounding and keeps alpha: AXIOM_LINE_COLOR's channels 64, 196 and 255 become
     * 32, 98 and 128, since 127.5 rounds up.
     */
    private static int darkenColor(int color) {
        int a = (color >>> 24) & 0xFF;
        int r = Math.round(((color >>> 16) & 0xFF) * 0.50F);
        int g = Math.round(((color >>> 8) & 0xFF) * 0.50F);
        int b = Math.round((color & 0xFF) * 0.50F);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Color set for one footprint draw. gridColor and edgeColor are the source's own colors; the
     * borrowed pair applies where the footprint lies under WORLDEDIT; hatchEnabled turns the
     * coverage logic on.
     */
    @Environment(EnvType.CLIENT)
    private record FootprintColors(
        SelectionFootprint footprint,
        int gridColor,
        int edgeColor,
        int hatchColor,
        int borrowedGridColor,
        int borrowedEdgeColor,
        boolean hatchEnabled
    ) {
        FootprintCellColors forCell(int x, int z) {
            if (footprintCellIsCoveredByWorldEdit(footprint, x, z)) {
                return new FootprintCellColors(borrowedGridColor, borrowedEdgeColor);
            }
            return new FootprintCellColors(gridColor, edgeColor);
        }

        boolean shouldHatchCell(int x, int z) {
            // Hatching is decided per cell, not per grid edge.
            return hatchEnabled && footprintCellIsCoveredByWorldEdit(footprint, x, z);
        }

        /**
         * With hatching off every edge gets the own colors. With it on, an edge takes the borrowed
         * colors only when a sample on it touches WORLDEDIT and its neighbouring cells are covered
         * with none exposed.
         */
        FootprintCellColors forEdge(int x1, int z1, int x2, int z2) {
            if (!hatchEnabled) {
                return new FootprintCellColors(gridColor, edgeColor);
            }
            // Both parts must hold: the sample test alone would borrow colors for edges beside an
            // exposed, higher AXIOM cell.
            if (footprintEdgeOverlapsWorldEdit(x1, z1, x2, z2) && edgeIsCoveredByWorldEdit(x1, z1, x2, z2)) {
                return new FootprintCellColors(borrowedGridColor, borrowedEdgeColor);
            }
            return new FootprintCellColors(gridColor, edgeColor);
        }

        /**
         * True for an edge where one side is a covered cell and the other an exposed one, so a
         * covered area gets its own outline at the perimeter width.
         */
        boolean isLayerPerimeterEdge(int x1, int z1, int x2, int z2) {
            if (!hatchEnabled) {
                return false;
            }
            // Never true when hatching is off, because then no cell is classified.
            EdgeCoverage coverage = edgeCoverage(x1, z1, x2, z2);
            return coverage.covered() && coverage.exposed();
        }

        /**
         * Covered on at least one side and exposed on none, which also includes edges between a
         * covered cell and empty space.
         */
        private boolean edgeIsCoveredByWorldEdit(int x1, int z1, int x2, int z2) {
            EdgeCoverage coverage = edgeCoverage(x1, z1, x2, z2);
            return coverage.covered() && !coverage.exposed();
        }

        /**
         * Looks up the two cells an edge separates, using the same layout as
         * isBoundaryFootprintEdge, and merges their flags.
         */
        private EdgeCoverage edgeCoverage(int x1, int z1, int x2, int z2) {
            boolean covered;
            boolean exposed;
            // For a horizontal edge at z the neighbours are (x, z - 1) and (x, z), where x is the
            // smaller end.
            if (z1 == z2) {
                int x = Math.min(x1, x2);
                CellCoverage north = cellCoverage(x, z1 - 1);
                CellCoverage south = cellCoverage(x, z1);
                covered = north.covered() || south.covered();
                exposed = north.exposed() || south.exposed();
            } else {
                int x = x1;
                int z = Math.min(z1, z2);
                CellCoverage west = cellCoverage(x - 1, z);
                CellCoverage east = cellCoverage(x, z);
                covered = west.covered() || east.covered();
                exposed = west.exposed() || east.exposed();
            }
            return new EdgeCoverage(covered, exposed);
        }

        /**
         * Cells outside the footprint are NONE; cells inside are COVERED when
         * footprintCellIsCoveredByWorldEdit holds and EXPOSED otherwise.
         */
        private CellCoverage cellCoverage(int x, int z) {
            // Uses the same cell keying as SelectionFootprint, so it agrees with the prepared
            // edges.
            if (!footprint.cells().contains(SelectionFootprint.cellKey(x, z))) {
                return CellCoverage.NONE;
            }
            return footprintCellIsCoveredByWorldEdit(footprint, x, z) ? CellCoverage.COVERED : CellCoverage.EXPOSED;
        }
    }

    /**
     * Pair of ARGB ints chosen for one edge, one used for interior grid lines and one for
     * perimeter lines.
     */
    @Environment(EnvType.CLIENT)
    private record FootprintCellColors(int gridColor, int edgeColor) {
    }

    /**
     * Merged flags for both cells beside an edge; both may be true when a covered and an exposed
     * cell meet.
     */
    @Environment(EnvType.CLIENT)
    private record EdgeCoverage(boolean covered, boolean exposed) {
    }

    /**
     * Per-cell classification; each constant sets at most one of its two flags.
     */
    @Environment(EnvType.CLIENT)
    private enum CellCoverage {
        NONE(false, false),
        COVERED(true, false),
        EXPOSED(false, true);

        private final boolean covered;
        private final boolean exposed;

        CellCoverage(boolean covered, boolean exposed) {
            this.covered = covered;
            this.exposed = exposed;
        }

        private boolean covered() {
            return covered;
        }

        private boolean exposed() {
            return exposed;
        }
    }

    /**
     * Cache entry tying the prepared edges to the exact footprint instance they came from.
     */
    @Environment(EnvType.CLIENT)
    private record PreparedFootprint(
        SelectionFootprint footprint,
        List<PreparedFootprintEdge> edges,
        Set<Long> cells
    ) {
    }

    /**
     * Unit edge in block coordinates; boundary is true when exactly one adjacent cell belongs to
     * the footprint.
     */
    @Environment(EnvType.CLIENT)
    private record PreparedFootprintEdge(int x1, int z1, int x2, int z2, boolean boundary) {
    }

    /**
     * Direction-independent key for deduplicating unit edges; build instances through of so both
     * orders map to one key.
     */
    @Environment(EnvType.CLIENT)
    private record FootprintEdge(int x1, int z1, int x2, int z2) {
        /**
         * Puts the smaller X first, or the smaller Z when X ties: (3, 5, 3, 4) becomes (3, 4, 3,
         * 5).
         */
        static FootprintEdge of(int x1, int z1, int x2, int z2) {
            if (x1 < x2 || (x1 == x2 && z1 <= z2)) {
                return new FootprintEdge(x1, z1, x2, z2);
            }
            return new FootprintEdge(x2, z2, x1, z1);
        }
    }

    /**
     * Color channels as floats in the range 0 to 1, in the form the line helpers take.
     */
    @Environment(EnvType.CLIENT)
    private record Rgba(float r, float g, float b, float a) {
        /**
         * Alpha comes from the top byte: for AXIOM_LINE_COLOR it is 230 / 255 ≈ 0.902.
         */
        static Rgba fromArgb(int color) {
            return new Rgba(
                ((color >>> 16) & 0xFF) / 255.0F,
                ((color >>> 8) & 0xFF) / 255.0F,
                (color & 0xFF) / 255.0F,
                ((color >>> 24) & 0xFF) / 255.0F
            );
        }
    }

    /**
     * Axis-aligned box enclosing an outline, in block coordinates.
     */
    @Environment(EnvType.CLIENT)
    private record Bounds(double minX, double minZ, double maxX, double maxZ) {
        /**
         * Returns null for an empty list. One point gives a zero-size box, which makes the grid
         * draw at most a single point-sized segment per axis.
         */
        static Bounds of(List<ShapePoint> points) {
            if (points.isEmpty()) {
                return null;
            }
            double minX = Double.POSITIVE_INFINITY;
            double minZ = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;
            for (ShapePoint point : points) {
                minX = Math.min(minX, point.x());
                minZ = Math.min(minZ, point.z());
                maxX = Math.max(maxX, point.x());
                maxZ = Math.max(maxZ, point.z());
            }
            return new Bounds(minX, minZ, maxX, maxZ);
        }
    }
}
