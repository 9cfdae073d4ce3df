/*
 * Draws the stored WorldEdit and Axiom selections onto two map overlays, each as an outline plus a
 * muted grid of interior lines. The two public render entry points check the config, find a screen
 * rectangle and a MapProjection by reflecting over the map objects they are handed, and then pass
 * both to drawAllSelections. From there each shape goes edge by edge through drawProjectedLine,
 * which plots clipped one-pixel fills. Static counters and the last-seen strings are shared by
 * both hooks and are reported only through debugStatus.
 */
package com.garsavan.mods.regionselectionviewer.client.render;

import com.garsavan.mods.regionselectionviewer.client.config.RsvConfig;
import com.garsavan.mods.regionselectionviewer.client.selection.RegionBox;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionShape;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.garsavan.mods.regionselectionviewer.client.selection.ShapePoint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Draws WorldEdit and Axiom selection shapes on the Xaero minimap and world map overlays.
 *
 * <p>The minimap path is the rotated one: world coordinates are projected through the render
 * angle read from Xaero's renderer, falling back to the player's yaw.
 */
@Environment(EnvType.CLIENT)
public final class OverlayRenderer {
    /**
     * Colors are ARGB with full alpha; muted() derives the grid color from them, so the grid keeps
     * the same hue as the outline at lower alpha.
     */
    private static final int WORLD_EDIT_LINE_COLOR = 0xFFFFD700;
    private static final int AXIOM_LINE_COLOR = 0xFF40C4FF;

    /**
     * Diagnostic state that is written on every hook call and read only by debugStatus; nothing
     * here resets the call counters.
     */
    private static int minimapHookCalls;
    private static int minimapHookCallsWithoutGraphics;
    private static int worldMapHookCalls;
    /**
     * Reset at the start of each drawAllSelections and bumped once per plotted pixel, so it
     * describes only the most recent draw pass.
     */
    private static int linesDrawn;
    private static long lastMinimapHookMs;
    private static long lastWorldMapHookMs;
    /**
     * Human-readable record of whether the last rectangle came from the Xaero objects or from
     * config, and of the last world map camera values or the reason that read failed.
     */
    private static String lastMinimapRectSource = "none";
    private static String lastWorldMapProjection = "none";

    private OverlayRenderer() {
    }

    public static void renderXaeroMinimap(
        class_332 graphics,
        Object renderer,
        Object session,
        Object context
    ) {
        // The call is counted and timestamped before any early return, so skipped frames still
        // show up in debugStatus.
        minimapHookCalls++;
        lastMinimapHookMs = System.currentTimeMillis();
        if (graphics == null) {
            minimapHookCallsWithoutGraphics++;
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) return;
        RsvConfig cfg = RsvConfig.get();
        if (!cfg.minimapOverlayEnabled) return;
        if (cfg.requireXaeroLoaded && !FabricLoader.getInstance().isModLoaded("xaerominimap")) return;

        // All three Xaero objects are searched for the rectangle, but only the session is used to
        // reach the renderer for zoom and angle.
        Rect rect = resolveMinimapRect(graphics, cfg, renderer, session, context);
        MapProjection projection = resolveMinimapProjection(client, rect, cfg, session);
        drawAllSelections(graphics, projection, rect, cfg);
    }

    /**
     * Counts a hook that fired with no graphics object; unlike renderXaeroMinimap it leaves
     * minimapHookCalls unchanged.
     */
    public static void noteXaeroMinimapHookWithoutGraphics() {
        minimapHookCallsWithoutGraphics++;
        lastMinimapHookMs = System.currentTimeMillis();
    }

    public static void renderXaeroWorldMap(class_332 graphics, Object guiMap) {
        worldMapHookCalls++;
        lastWorldMapHookMs = System.currentTimeMillis();
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || graphics == null) return;
        RsvConfig cfg = RsvConfig.get();
        if (!cfg.worldMapOverlayEnabled) return;
        if (cfg.requireXaeroLoaded && !FabricLoader.getInstance().isModLoaded("xaeroworldmap")) return;

        // Each read tries the listed names in order, and the first one that yields a number wins,
        // so the order sets priority when a map object exposes several.
        Double cameraX = readDoubleMember(guiMap, "cameraX", "mapCenterX", "centerX", "xCenter", "viewerX");
        Double cameraZ = readDoubleMember(guiMap, "cameraZ", "mapCenterZ", "centerZ", "zCenter", "viewerZ");
        Double scale = readDoubleMember(guiMap, "scale", "mapScale", "zoom", "zoomScale");
        if (cameraX == null || cameraZ == null || scale == null) {
            // Saving the reason lets debugStatus explain why nothing is drawn on the world map.
            lastWorldMapProjection = "missing camera/scale fields on " + guiMap.getClass().getName();
            return;
        }

        // The world map overlay spans the full graphics extent from the origin, so this rectangle
        // also serves as the clip region.
        Rect rect = new Rect(0, 0, graphics.method_51421(), graphics.method_51443());
        // Clamping keeps a zero or negative scale from collapsing or mirroring the projection.
        double pixelsPerBlock = Math.max(0.01, scale);
        lastWorldMapProjection = "camera=" + cameraX + "," + cameraZ + ", ppb=" + pixelsPerBlock;
        MapProjection projection = MapProjection.worldMapCamera(
            rect,
            cameraX,
            cameraZ,
            pixelsPerBlock,
            cfg.worldMapOffsetX,
            cfg.worldMapOffsetY
        );
        drawAllSelections(graphics, projection, rect, cfg);
    }

    public static String debugStatus() {
        return "Renderer hooks: xaeroMinimapCalls=" + minimapHookCalls
            + ", xaeroMinimapNoGraphicsCalls=" + minimapHookCallsWithoutGraphics
            + ", xaeroWorldMapCalls=" + worldMapHookCalls
            + ", linesDrawn=" + linesDrawn
            + ", lastMinimapRect=" + lastMinimapRectSource
            + ", lastWorldMap=" + lastWorldMapProjection
            + ", lastMinimapMs=" + lastMinimapHookMs
            + ", lastWorldMapMs=" + lastWorldMapHookMs;
    }

    private static void drawAllSelections(
        class_332 graphics,
        MapProjection projection,
        Rect clip,
        RsvConfig cfg
    ) {
        linesDrawn = 0;
        // method_44379 is opened with the clip edges and closed by method_44380 only after both
        // sources are drawn, so the pair must stay balanced around the draws. Axiom is drawn
        // second and therefore lands on top where the two overlap.
        graphics.method_44379(clip.left(), clip.top(), clip.right(), clip.bottom());
        if (cfg.worldEditSelectionsEnabled) drawSelection(graphics, projection, clip, SelectionSource.WORLDEDIT, WORLD_EDIT_LINE_COLOR);
        if (cfg.axiomSelectionsEnabled) drawSelection(graphics, projection, clip, SelectionSource.AXIOM, AXIOM_LINE_COLOR);
        graphics.method_44380();
    }

    private static void drawSelection(
        class_332 graphics,
        MapProjection projection,
        Rect clip,
        SelectionSource source,
        int color
    ) {
        SelectionShape shape = SelectionStore.getShape(source);
        if (shape != null) {
            drawShape(graphics, projection, clip, shape, color);
            return;
        }

        // When there is no stored shape, the box becomes a four-corner outline. The +1 on the max
        // coordinates pushes the edge past the last block, so minX=0 and maxX=2 draw from x=0 to
        // x=3, which is three blocks wide.
        RegionBox box = SelectionStore.get(source);
        if (box == null) return;
        drawShape(graphics, projection, clip, SelectionShape.outline(
            source,
            box.dimensionKey(),
            "cuboid",
            List.of(
                new ShapePoint(box.minX(), box.minZ()),
                new ShapePoint(box.maxX() + 1.0D, box.minZ()),
                new ShapePoint(box.maxX() + 1.0D, box.maxZ() + 1.0D),
                new ShapePoint(box.minX(), box.maxZ() + 1.0D)
            )
        ), color);
    }

    private static void drawShape(
        class_332 graphics,
        MapProjection projection,
        Rect clip,
        SelectionShape shape,
        int color
    ) {
        // At least two points are needed to form an edge, and the same guard keeps Bounds.of from
        // receiving an empty list here.
        if (shape.outline().size() < 2) return;
        // The grid is drawn before the outline so the brighter edges paint over it.
        drawFootprintGrid(graphics, projection, clip, shape.outline(), muted(color));
        for (int i = 0; i < shape.outline().size(); i++) {
            ShapePoint from = shape.outline().get(i);
            // The modulo wraps the last point back to the first, which closes the polygon.
            ShapePoint to = shape.outline().get((i + 1) % shape.outline().size());
            drawProjectedLine(graphics, projection, from, to, clip, color);
        }
    }

    /**
     * Fills the interior with a scanline pattern: lines of constant x at multiples of the step,
     * then lines of constant z. Each line is cut against every polygon edge, and the cut points
     * are paired into the spans that lie inside the shape.
     */
    private static void drawFootprintGrid(
        class_332 graphics,
        MapProjection projection,
        Rect clip,
        List<ShapePoint> outline,
        int color
    ) {
        Bounds bounds = Bounds.of(outline);
        if (bounds == null) return;
        double step = gridStep(projection);

        // Starts at the first multiple of the step that is not below the minimum; for example
        // minX=5 and step=4 give ceil(1.25)*4 = 8.
        double startX = Math.ceil(bounds.minX() / step) * step;
        for (double x = startX; x <= bounds.maxX(); x += step) {
            List<Double> intersections = intersectionsForX(outline, x);
            drawIntersectionSegments(graphics, projection, clip, intersections, true, x, color);
        }

        double startZ = Math.ceil(bounds.minZ() / step) * step;
        for (double z = startZ; z <= bounds.maxZ(); z += step) {
            List<Double> intersections = intersectionsForZ(outline, z);
            drawIntersectionSegments(graphics, projection, clip, intersections, false, z, color);
        }
    }

    /**
     * Picks a block spacing so grid lines are about 8 pixels apart or more. At 0.5 pixels per
     * block the step is ceil(16) = 16 blocks, at 4 it is 2 blocks, and from 8 upward it is 1
     * block.
     */
    private static double gridStep(MapProjection projection) {
        double pixelsPerBlock = Math.max(0.01D, projection.pixelsPerBlock());
        return Math.max(1.0D, Math.ceil(8.0D / pixelsPerBlock));
    }

    private static void drawIntersectionSegments(
        class_332 graphics,
        MapProjection projection,
        Rect clip,
        List<Double> intersections,
        boolean constantX,
        double constant,
        int color
    ) {
        if (intersections.size() < 2) return;
        // After sorting, consecutive pairs are entry and exit points under the even-odd rule; an
        // odd leftover value stays unpaired and is not drawn.
        Collections.sort(intersections);
        for (int i = 0; i + 1 < intersections.size(); i += 2) {
            double a = intersections.get(i);
            double b = intersections.get(i + 1);
            // Drops zero-length spans, which occur where a grid line touches the shape at a single
            // point.
            if (Math.abs(b - a) < 0.0001D) continue;
            ShapePoint from = constantX ? new ShapePoint(constant, a) : new ShapePoint(a, constant);
            ShapePoint to = constantX ? new ShapePoint(constant, b) : new ShapePoint(b, constant);
            drawProjectedLine(graphics, projection, from, to, clip, color);
        }
    }

    private static List<Double> intersectionsForX(List<ShapePoint> outline, double x) {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < outline.size(); i++) {
            ShapePoint a = outline.get(i);
            ShapePoint b = outline.get((i + 1) % outline.size());
            // The half-open test (one end at or below x, the other strictly above) counts a shared
            // vertex on only one of its two edges. It also never matches an edge with equal x
            // ends, so t never divides by zero. For example, edge (0,0)-(4,8) at x=2 gives t=0.5
            // and z=4.
            if ((a.x() <= x && b.x() > x) || (b.x() <= x && a.x() > x)) {
                double t = (x - a.x()) / (b.x() - a.x());
                out.add(a.z() + (b.z() - a.z()) * t);
            }
        }
        return out;
    }

    /**
     * Mirrors intersectionsForX with the axes swapped, returning x values where a line of constant
     * z crosses the edges.
     */
    private static List<Double> intersectionsForZ(List<ShapePoint> outline, double z) {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < outline.size(); i++) {
            ShapePoint a = outline.get(i);
            ShapePoint b = outline.get((i + 1) % outline.size());
            if ((a.z() <= z && b.z() > z) || (b.z() <= z && a.z() > z)) {
                double t = (z - a.z()) / (b.z() - a.z());
                out.add(a.x() + (b.x() - a.x()) * t);
            }
        }
        return out;
    }

    private static void drawProjectedLine(
        class_332 graphics,
        MapProjection projection,
        ShapePoint from,
        ShapePoint to,
        Rect clip,
        int color
    ) {
        Point a = projection.project(from.x(), from.z());
        Point b = projection.project(to.x(), to.z());
        double dx = b.x() - a.x();
        double dy = b.y() - a.y();
        // Samples once per pixel along the longer screen axis; dx=10 and dy=3 give 10 steps and 11
        // fills. The minimum of 1 keeps t defined when both ends project to the same pixel.
        int steps = Math.max(1, (int)Math.ceil(Math.max(Math.abs(dx), Math.abs(dy))));
        for (int i = 0; i <= steps; i++) {
            double t = (double)i / steps;
            int x = (int)Math.round(a.x() + dx * t);
            int y = (int)Math.round(a.y() + dy * t);
            fillPixelRect(graphics, x, y, 1, color, clip);
            linesDrawn++;
        }
    }

    private static int muted(int color) {
        int alpha = (color >>> 24) & 0xFF;
        // Halves the alpha but keeps at least 80, so 0xFF becomes 127 and any alpha of 160 or less
        // becomes 80, while the RGB bits pass through unchanged.
        return (Math.max(80, alpha / 2) << 24) | (color & 0x00FFFFFF);
    }

    private static void fillPixelRect(class_332 graphics, int x, int y, int size, int color, Rect clip) {
        int right = x + size;
        int bottom = y + size;
        // Rectangles that lie wholly outside the clip are skipped, and the rest are trimmed to its
        // edges before filling.
        if (right < clip.left() || x > clip.right() || bottom < clip.top() || y > clip.bottom()) return;
        graphics.method_25294(Math.max(x, clip.left()), Math.max(y, clip.top()), Math.min(right, clip.right()), Math.min(bottom, clip.bottom()), color);
    }

    @Environment(EnvType.CLIENT)
    private record Bounds(double minX, double minZ, double maxX, double maxZ) {
        /**
         * Returns the axis-aligned extent of the points, or null for an empty list; the infinities
         * make the first point set all four values.
         */
        static Bounds of(List<ShapePoint> points) {
            if (points.isEmpty()) return null;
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

    /**
     * Each of x, y, width and height is searched across all candidates on its own, so they can
     * come from different objects. The result is used only if all four are found, both sizes
     * exceed 8, and they fit within the graphics extents.
     */
    private static Rect resolveMinimapRect(class_332 graphics, RsvConfig cfg, Object... candidates) {
        Integer x = readIntMember(candidates, "minimapX", "mapX", "renderX", "x", "left", "screenX");
        Integer y = readIntMember(candidates, "minimapY", "mapY", "renderY", "y", "top", "screenY");
        Integer w = readIntMember(candidates, "minimapWidth", "mapWidth", "renderWidth", "width", "w", "size");
        Integer h = readIntMember(candidates, "minimapHeight", "mapHeight", "renderHeight", "height", "h", "size");
        if (x != null && y != null && w != null && h != null
            && w > 8 && h > 8 && w <= graphics.method_51421() && h <= graphics.method_51443()) {
            lastMinimapRectSource = "xaero-context " + x + "," + y + " " + w + "x" + h;
            return new Rect(x, y, x + w, y + h);
        }

        int size = Math.max(32, cfg.minimapSize);
        // A negative config offset is measured back from the far edge; for example an extent of
        // 1920 and minimapX=-150 give 1770.
        int fallbackX = cfg.minimapX < 0 ? graphics.method_51421() + cfg.minimapX : cfg.minimapX;
        int fallbackY = cfg.minimapY < 0 ? graphics.method_51443() + cfg.minimapY : cfg.minimapY;
        lastMinimapRectSource = "config-fallback " + fallbackX + "," + fallbackY + " " + size + "x" + size;
        return new Rect(fallbackX, fallbackY, fallbackX + size, fallbackY + size);
    }

    private static MapProjection resolveMinimapProjection(class_310 client, Rect rect, RsvConfig cfg, Object session) {
        Object processor = invokeNoArg(session, "getProcessor");
        Object xaeroRenderer = invokeNoArg(processor, "getRenderer");

        Double zoom = readDoubleMember(xaeroRenderer, "zoom");
        if (zoom == null) zoom = readDoubleMember(processor, "minimapZoom");
        // Xaero's zoom is taken as blocks per pixel, so zoom 2 gives 0.5 pixels per block. The
        // config fallback is floored at 0.1, which caps the result at 10 pixels per block.
        double pixelsPerBlock = zoom != null && zoom > 0.0D
            ? 1.0D / zoom
            : 1.0D / Math.max(0.1, cfg.minimapBlocksPerPixel);

        // getRenderAngle takes one boolean and is called with false. Either source is in degrees
        // and is converted to radians before projecting.
        Double renderAngle = invokeDouble(xaeroRenderer, "getRenderAngle", false);
        double angleRadians = Math.toRadians(renderAngle != null
            ? renderAngle
            : -90.0D - client.field_1724.method_36454());
        return MapProjection.minimap(client, rect, pixelsPerBlock, true, angleRadians);
    }

    private static Integer readIntMember(Object[] candidates, String... names) {
        for (Object candidate : candidates) {
            Double value = readDoubleMember(candidate, names);
            // Non-finite values are skipped so the next candidate can supply a usable one; the
            // first finite value is rounded to the nearest int.
            if (value != null && Double.isFinite(value)) return (int)Math.round(value);
        }
        return null;
    }

    /**
     * For each name in turn, tries a no-argument method, then its get-prefixed getter, then a
     * field. All three lookups for one name are tried before moving on to the next name.
     */
    private static Double readDoubleMember(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            Double fromMethod = readDoubleMethod(target, name);
            if (fromMethod != null) return fromMethod;
            Double fromGetter = readDoubleMethod(target, getterName(name));
            if (fromGetter != null) return fromGetter;
            Double fromField = readDoubleField(target, name);
            if (fromField != null) return fromField;
        }
        return null;
    }

    private static Object invokeNoArg(Object target, String name) {
        if (target == null) return null;
        Class<?> type = target.getClass();
        // Walks up the superclasses with getDeclaredMethod so private and inherited methods are
        // both found. Any failure other than not finding the method ends the search with null.
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name);
                if (method.getParameterCount() != 0) return null;
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    private static Double invokeDouble(Object target, String name, boolean value) {
        if (target == null) return null;
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                // Only a method taking a single boolean parameter matches, and its result is
                // passed through number().
                Method method = type.getDeclaredMethod(name, boolean.class);
                method.setAccessible(true);
                return number(method.invoke(target, value));
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    private static String getterName(String name) {
        if (name == null || name.isBlank()) return name;
        // Capitalises the first character with the root locale; "zoom" becomes "getZoom", and null
        // or blank names are returned unchanged.
        return "get" + name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }

    private static Double readDoubleMethod(Object target, String name) {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(name);
                if (method.getParameterCount() != 0) return null;
                method.setAccessible(true);
                return number(method.invoke(target));
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return null;
            }
        }
        return null;
    }

    private static Double readDoubleField(Object target, String name) {
        Class<?> type = target.getClass();
        // Searches declared fields up the class chain, as the method lookups do, so private fields
        // of superclasses are reachable.
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return number(field.get(target));
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (IllegalAccessException | IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }

    private static Double number(Object value) {
        // Anything that is not a Number, including null, becomes null, which makes callers move on
        // to their next candidate.
        if (value instanceof Number number) return number.doubleValue();
        return null;
    }
}
