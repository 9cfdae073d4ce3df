/*
 * Mirrors the player's WorldEdit selection into SelectionStore under the WORLDEDIT source, fed
 * from two paths: packets on the "worldedit:cui" channel, and periodic reflective reads of the
 * WorldEditCUI mod's active region. acceptPayload tries a structured event-and-arguments form
 * first and falls back to pipe-separated text; both forms end in acceptCuiEvent, which clears
 * state on clear or selection events and records up to two corners on point events. tick runs the
 * poll on every fifth qualifying tick. The poll turns the rendered region into a flat x-z outline
 * with a y range and republishes it only when its signature changes. Both paths share the static
 * corners, the suppression and published flags, the last point time and the counters reported by
 * debugStatus.
 */
package com.garsavan.mods.regionselectionviewer.client.bridge;

import com.garsavan.mods.regionselectionviewer.client.selection.RegionBox;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionPoints;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionShape;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.garsavan.mods.regionselectionviewer.client.selection.ShapePoint;
import com.garsavan.mods.regionselectionviewer.client.util.DimensionUtil;
import com.garsavan.mods.regionselectionviewer.client.util.ReflectionUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_8710;

@Environment(EnvType.CLIENT)
public final class WorldEditCuiBridge {
    /**
     * First corner from a point packet or from the rendered region's first point; null until one
     * is known.
     */
    private static class_2338 pointOne;
    /**
     * Second corner; a selection with exactly one of the two corners set counts as waiting for its
     * second point.
     */
    private static class_2338 pointTwo;
    /**
     * Last packet text or rebuilt event string, shown only by debugStatus.
     */
    private static String lastPacketText = "none";
    private static String lastPacketClass = "none";
    /**
     * Counts every payload on the CUI channel, parsed or not.
     */
    private static long packetsSeen;
    /**
     * Counts events that acceptCuiEvent acted on: clear, selection, or a point with valid
     * arguments.
     */
    private static long parsedPackets;
    private static long renderPolls;
    private static long renderUpdates;
    private static long renderMisses;
    private static long renderErrors;
    /**
     * Wall-clock time of the last valid point packet; the poll treats points younger than 2500 ms
     * as fresh.
     */
    private static long lastPointPacketMillis;
    /**
     * True once a rendered shape was stored; a later poll that finds no region then drops the
     * whole selection instead of keeping the points.
     */
    private static boolean renderedRegionPublished;
    /**
     * Set by clear and selection events and reset by the next valid point packet; while set, the
     * poll ignores any rendered region so a stale one can't come back after a clear.
     */
    private static boolean suppressRenderedRegionPoll;
    /**
     * Records that a point packet used index 0, which makes a later index 1 mean the second
     * corner.
     */
    private static boolean sawZeroBasedPointIndex;
    private static int tickCounter;
    private static String lastRenderRegionClass = "none";
    private static String lastRenderError = "none";
    /**
     * Kind, y range and outline of the last published shape; "none" forces the next shape to
     * publish.
     */
    private static String lastRenderSignature = "none";

    private WorldEditCuiBridge() {
    }

    /**
     * Returns before counting when the client or either of its two checked fields is null, so the
     * count advances only on usable ticks.
     */
    public static void tick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        tickCounter++;
        // Polls only when the counter is a multiple of 5, so the 5th, 10th, 15th usable tick poll
        // and the rest return.
        if (tickCounter % 5 != 0) {
            return;
        }

        pollRenderedSelection(client);
    }

    /**
     * Wraps the reflective poll so any Throwable becomes an error count and message rather than
     * leaving tick; the last error message is reset only when the poll reports an update.
     */
    public static void pollRenderedSelection(class_310 client) {
        renderPolls++;
        try {
            if (pollRenderedSelectionInternal(client)) {
                renderUpdates++;
                lastRenderError = "none";
            }
        } catch (Throwable error) {
            renderErrors++;
            lastRenderError = error.getClass().getSimpleName() + ": " + error.getMessage();
        }
    }

    /**
     * Entry point for client payloads; anything without a channel id or on another channel is
     * ignored before any counter moves.
     */
    public static void acceptPayload(class_8710 payload) {
        if (payload == null || payload.method_56479() == null || payload.method_56479().comp_2242() == null) {
            return;
        }

        String channel = payload.method_56479().comp_2242().toString();
        if (!"worldedit:cui".equals(channel)) {
            return;
        }

        packetsSeen++;
        lastPacketClass = payload.getClass().getName();

        // The structured form wins; the string extraction below runs only when no event name can
        // be read from the payload.
        if (acceptStructuredPacket(payload)) {
            return;
        }

        String text = ReflectionUtil.extractString(payload);
        if (text == null || text.isBlank()) {
            // A payload with no readable text is recorded for debugging but changes no selection
            // state.
            lastPacketText = "<unparsed " + lastPacketClass + ">";
            return;
        }

        lastPacketText = text;
        acceptCuiMessage(text);
    }

    /**
     * Reads the event name through accessors first, then fields, and returns false when neither
     * yields a non-blank name so the caller can try the text form; on success it rebuilds a
     * pipe-joined string for debugStatus and dispatches the event.
     */
    private static boolean acceptStructuredPacket(Object payload) {
        Object eventType = ReflectionUtil.invokeNoArg(payload, "eventType", "getEventType", "type", "getType");
        String event = eventName(eventType);
        if (event == null || event.isBlank()) {
            eventType = ReflectionUtil.readField(payload, "eventType", "type");
            event = eventName(eventType);
        }
        if (event == null || event.isBlank()) {
            return false;
        }

        // Arguments may be missing; stringifyArgs then yields an empty list, which parsePointArgs
        // rejects for point events.
        Object argsObject = ReflectionUtil.invokeNoArg(payload, "args", "arguments", "getArgs", "getArguments");
        if (argsObject == null) {
            argsObject = ReflectionUtil.readField(payload, "args", "arguments");
        }

        List<String> args = stringifyArgs(argsObject);
        lastPacketText = event + (args.isEmpty() ? "" : "|" + String.join("|", args));
        acceptCuiEvent(event, args);
        return true;
    }

    /**
     * Flattens a collection or object array into strings, skipping null elements, and wraps any
     * other single value as a one-element list.
     */
    private static List<String> stringifyArgs(Object argsObject) {
        List<String> out = new ArrayList<>();
        if (argsObject == null) {
            return out;
        }
        if (argsObject instanceof Collection<?> collection) {
            for (Object value : collection) {
                if (value != null) {
                    out.add(value.toString());
                }
            }
            return out;
        }
        if (argsObject instanceof Object[] array) {
            for (Object value : array) {
                if (value != null) {
                    out.add(value.toString());
                }
            }
            return out;
        }

        out.add(argsObject.toString());
        return out;
    }

    /**
     * Splits text such as "+p|0|10|64|-3" into event "p" and arguments ["0", "10", "64", "-3"]; a
     * leading "+" is dropped from the event name before dispatch.
     */
    public static void acceptCuiMessage(String text) {
        if (text == null || text.isBlank()) {
            return;
        }

        // The -1 limit keeps trailing empty fields, so "s|" gives ["s", ""] rather than ["s"].
        String[] parts = text.split("\\|", -1);
        if (parts.length == 0) {
            return;
        }

        String event = parts[0];
        boolean multi = event.startsWith("+");
        if (multi) {
            event = event.substring(1);
        }

        List<String> args = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            args.add(parts[i]);
        }

        acceptCuiEvent(event, args);
    }

    /**
     * Dispatches on the normalized name: clear names and "s"/"selection" both wipe corners, flags
     * and the WorldEdit store entry and suppress the rendered region, while "p"/"point" updates
     * corners; any other event is ignored and not counted.
     */
    private static void acceptCuiEvent(String event, List<String> args) {
        if (event == null) {
            return;
        }

        String kind = normalizeEventName(event);
        if (isClearEvent(kind)) {
            pointOne = null;
            pointTwo = null;
            sawZeroBasedPointIndex = false;
            renderedRegionPublished = false;
            suppressRenderedRegionPoll = true;
            parsedPackets++;
            SelectionStore.clear(SelectionSource.WORLDEDIT);
            SelectionStore.invalidateRenderCaches();
            return;
        }

        // A new selection event resets like a clear and also drops the render signature, so the
        // next rendered shape is published even if it matches the old one.
        if (kind.equals("s") || kind.equals("selection")) {
            pointOne = null;
            pointTwo = null;
            sawZeroBasedPointIndex = false;
            renderedRegionPublished = false;
            suppressRenderedRegionPoll = true;
            lastRenderSignature = "none";
            SelectionStore.clear(SelectionSource.WORLDEDIT);
            SelectionStore.invalidateRenderCaches();
            parsedPackets++;
            return;
        }

        // A point event with both corners known publishes a box from the two corners; with only
        // one it publishes the lone point.
        if ((kind.equals("p") || kind.equals("point")) && parsePointArgs(args)) {
            parsedPackets++;
            if (pointOne != null && pointTwo != null) {
                publishIfReady();
            } else {
                publishPoints();
            }
        }
    }

    /**
     * Uses an enum constant's name, otherwise the value's text, and returns null for blank text so
     * callers can try another source.
     */
    private static String eventName(Object eventType) {
        if (eventType == null) {
            return null;
        }
        if (eventType instanceof Enum<?> enumValue) {
            return enumValue.name();
        }
        String text = eventType.toString();
        return text == null || text.isBlank() ? null : text;
    }

    /**
     * Lowercases, keeps only what follows the last ':' or '.', and turns '-' into '_':
     * "WorldEdit:Clear-Selection" becomes "clear_selection". A separator in last position is kept,
     * so "foo:" stays "foo:".
     */
    private static String normalizeEventName(String event) {
        String kind = event.trim().toLowerCase(Locale.ROOT);
        int separator = Math.max(kind.lastIndexOf(':'), kind.lastIndexOf('.'));
        if (separator >= 0 && separator + 1 < kind.length()) {
            kind = kind.substring(separator + 1);
        }
        return kind.replace("-", "_");
    }

    private static boolean isClearEvent(String kind) {
        return kind.equals("clear")
                || kind.equals("c")
                || kind.equals("reset")
                || kind.equals("clear_selection")
                || kind.equals("clearselection")
                || kind.equals("selection_clear")
                || kind.equals("selectionclear");
    }

    /**
     * Needs at least index, x, y and z as integers with the index between 0 and 2; extra arguments
     * are ignored. A rejected packet leaves all state untouched.
     */
    private static boolean parsePointArgs(List<String> args) {
        if (args == null || args.size() < 4) {
            return false;
        }

        Integer index = integer(args.get(0));
        Integer x = integer(args.get(1));
        Integer y = integer(args.get(2));
        Integer z = integer(args.get(3));
        if (index == null || index < 0 || index > 2 || x == null || y == null || z == null) {
            return false;
        }

        class_2338 pos = new class_2338(x, y, z);
        // Any accepted point resets render tracking: clearing the suppress flag lets polls read
        // the rendered region again, and the signature reset makes the next poll republish.
        lastPointPacketMillis = System.currentTimeMillis();
        renderedRegionPublished = false;
        suppressRenderedRegionPoll = false;
        lastRenderSignature = "none";
        SelectionStore.clearRegionOnly(SelectionSource.WORLDEDIT);
        // Index 0 is always the first corner and index 2 the second. Index 1 is the
        // second corner once a 0-based index was seen or the first corner is set;
        // otherwise it fills the first corner.
        if (index == 0) {
            sawZeroBasedPointIndex = true;
            pointOne = pos;
            return true;
        }

        if (index == 1) {
            if (sawZeroBasedPointIndex || pointOne != null) {
                pointTwo = pos;
            } else {
                pointOne = pos;
            }
            return true;
        }

        // Index 2 always sets the second corner, even when the first is still null.
        if (index == 2) {
            pointTwo = pos;
            return true;
        }

        return false;
    }

    /**
     * Builds a RegionBox from both corners in the current dimension; does nothing unless both are
     * set.
     */
    private static void publishIfReady() {
        if (pointOne == null || pointTwo == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        String dimension = DimensionUtil.currentDimensionId(client);
        SelectionStore.set(RegionBox.fromPositions(SelectionSource.WORLDEDIT, dimension, pointOne, pointTwo));
    }

    /**
     * Publishes whichever corners are known, passing null for a missing one; with neither set it
     * stores nothing.
     */
    private static void publishPoints() {
        if (pointOne == null && pointTwo == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        String dimension = DimensionUtil.currentDimensionId(client);
        SelectionStore.set(SelectionPoints.of(SelectionSource.WORLDEDIT, dimension, pointOne, pointTwo));
    }

    /**
     * Reads WorldEditCUI's controller by reflection and returns true only when a new shape was
     * stored. With no region it decides whether to keep point-only state; with a region it may be
     * suppressed, waiting for a second point, unreadable, unchanged, or published.
     */
    private static boolean pollRenderedSelectionInternal(class_310 client) {
        Object fabricMod = ReflectionUtil.invokeNoArg(
                ReflectionUtil.load("org.enginehub.worldeditcui.fabric.FabricModWorldEditCUI"),
                "getInstance"
        );
        Object controller = ReflectionUtil.invokeNoArg(fabricMod, "getController");
        if (controller == null) {
            renderMisses++;
            lastRenderError = "WorldEditCUI controller not available";
            return false;
        }

        // Tries getSelection with a true argument, the activeRegion field, getSelection with
        // false, then the selection field; the first non-null result is used.
        Object region = ReflectionUtil.invokeWithArgs(controller, new String[]{"getSelection"}, true);
        if (region == null) {
            region = ReflectionUtil.readField(controller, "activeRegion");
        }
        if (region == null) {
            region = ReflectionUtil.invokeWithArgs(controller, new String[]{"getSelection"}, false);
        }
        if (region == null) {
            region = ReflectionUtil.readField(controller, "selection");
        }

        if (region == null) {
            lastRenderSignature = "none";
            // Exactly one corner set means a single point that has no region yet.
            boolean singlePointSelection = (pointOne == null) != (pointTwo == null);
            // Points also count as fresh when no rendered shape was stored and the last point
            // packet came under 2500 ms ago: both corners set 1000 ms ago are kept, but 3000 ms
            // ago they are dropped.
            boolean freshPointOnlySelection = singlePointSelection
                    || !renderedRegionPublished && System.currentTimeMillis() - lastPointPacketMillis < 2500;
            // A previously rendered region that has vanished means the selection ended, so corners
            // and the store entry are cleared.
            if (renderedRegionPublished) {
                pointOne = null;
                pointTwo = null;
                sawZeroBasedPointIndex = false;
                renderedRegionPublished = false;
                SelectionStore.clear(SelectionSource.WORLDEDIT);
            } else if (pointOne == null && pointTwo == null) {
                sawZeroBasedPointIndex = false;
                SelectionStore.clear(SelectionSource.WORLDEDIT);
            } else {
                if (freshPointOnlySelection) {
                    SelectionStore.clearRegionOnly(SelectionSource.WORLDEDIT);
                    publishPoints();
                } else {
                    pointOne = null;
                    pointTwo = null;
                    sawZeroBasedPointIndex = false;
                    SelectionStore.clear(SelectionSource.WORLDEDIT);
                }
            }

            renderMisses++;
            lastRenderRegionClass = "none";
            lastRenderError = "WorldEditCUI has no active selection";
            return false;
        }

        // Recorded before the checks below so debugStatus names the region class even when it is
        // suppressed or unsupported.
        lastRenderRegionClass = region.getClass().getName();
        if (suppressRenderedRegionPoll) {
            SelectionStore.clear(SelectionSource.WORLDEDIT);
            renderMisses++;
            lastRenderError = "WorldEditCUI rendered selection suppressed after clear";
            return false;
        }
        // With only one corner the rendered region is ignored and the lone point is shown instead.
        if ((pointOne == null) != (pointTwo == null)) {
            SelectionStore.clearRegionOnly(SelectionSource.WORLDEDIT);
            publishPoints();
            renderMisses++;
            lastRenderError = "WorldEditCUI waiting for second point";
            return false;
        }

        SelectionShape shape = extractShape(client, region);
        if (shape == null) {
            // Extraction failed while a WorldEdit entry still exists: treated as an emptied
            // selection and fully reset; otherwise it counts as an unsupported region type.
            if (SelectionStore.hasAny(SelectionSource.WORLDEDIT)) {
                pointOne = null;
                pointTwo = null;
                sawZeroBasedPointIndex = false;
                renderedRegionPublished = false;
                lastRenderSignature = "none";
                SelectionStore.clear(SelectionSource.WORLDEDIT);
                SelectionStore.invalidateRenderCaches();
                renderMisses++;
                lastRenderError = "WorldEditCUI has an empty selection";
                return false;
            }

            renderMisses++;
            lastRenderError = "Unsupported WorldEditCUI region " + lastRenderRegionClass;
            return false;
        }

        // The signature joins kind, y range and outline text, so any change in a corner, radius or
        // height republishes.
        String signature = shape.kind() + ":" + shape.minY() + ":" + shape.maxY() + ":" + shape.outline();
        // An unchanged shape returns false, so renderUpdates counts only real changes and the
        // store isn't rewritten every poll.
        if (signature.equals(lastRenderSignature)) {
            return false;
        }

        lastRenderSignature = signature;

        // Corners are refreshed from the rendered region before publishPoints, so the published
        // points match the shape rather than older packet values.
        updateRenderedPoints(region);
        SelectionStore.set(shape);
        renderedRegionPublished = true;
        publishPoints();
        return true;
    }

    /**
     * Picks an outline builder by region kind and attaches the vertical bounds; fewer than two
     * outline points, including any unknown kind, yields null.
     */
    private static SelectionShape extractShape(class_310 client, Object region) {
        String dimension = DimensionUtil.currentDimensionId(client);
        String kind = regionKind(region);
        List<ShapePoint> outline = switch (kind) {
            case "CUBOID" -> extractCuboidOutline(region);
            case "POLYGON" -> extractPolygonOutline(region);
            case "CYLINDER" -> extractCylinderOutline(region);
            case "ELLIPSOID" -> extractEllipsoidOutline(region);
            case "POLYHEDRON" -> extractPolyhedronOutline(region);
            default -> List.of();
        };
        VerticalBounds bounds = extractVerticalBounds(region);
        return outline.size() >= 2
                ? SelectionShape.outline(SelectionSource.WORLDEDIT, dimension, kind.toLowerCase(Locale.ROOT), outline, bounds.minY(), bounds.maxY())
                : null;
    }

    /**
     * Prefers an enum from getType and otherwise guesses from the simple class name, so a class
     * named "CuboidRegion" maps to "CUBOID".
     */
    private static String regionKind(Object region) {
        Object type = ReflectionUtil.invokeNoArg(region, "getType");
        if (type instanceof Enum<?> enumValue) {
            return enumValue.name();
        }
        String className = region.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (className.contains("cuboid")) return "CUBOID";
        if (className.contains("polygon")) return "POLYGON";
        if (className.contains("cylinder")) return "CYLINDER";
        if (className.contains("ellipsoid")) return "ELLIPSOID";
        if (className.contains("polyhedron")) return "POLYHEDRON";
        return "UNKNOWN";
    }

    /**
     * Turns the two corner blocks into a rectangle in block-edge coordinates, in the order
     * min-min, max-min, max-max, min-max.
     */
    private static List<ShapePoint> extractCuboidOutline(Object region) {
        Object points = ReflectionUtil.readField(region, "points");
        if (points == null || !points.getClass().isArray() || Array.getLength(points) < 2) {
            return List.of();
        }

        ShapePoint first = pointCubeShapePoint(Array.get(points, 0));
        ShapePoint second = pointCubeShapePoint(Array.get(points, 1));
        if (first == null || second == null) {
            return List.of();
        }

        double minX = Math.min(first.x(), second.x());
        // Adding 1 covers the far block: corners at x 2 and -1 give an outline from -1 to 3,
        // spanning all four blocks.
        double maxX = Math.max(first.x(), second.x()) + 1.0;
        double minZ = Math.min(first.z(), second.z());
        double maxZ = Math.max(first.z(), second.z()) + 1.0;
        return List.of(
                new ShapePoint(minX, minZ),
                new ShapePoint(maxX, minZ),
                new ShapePoint(maxX, maxZ),
                new ShapePoint(minX, maxZ)
        );
    }

    /**
     * Keeps the polygon points in their stored order; points whose coordinates can't be read are
     * skipped.
     */
    private static List<ShapePoint> extractPolygonOutline(Object region) {
        Object pointsObject = ReflectionUtil.readField(region, "points");
        if (!(pointsObject instanceof Collection<?> points)) {
            return List.of();
        }

        List<ShapePoint> outline = new ArrayList<>();
        for (Object point : points) {
            ShapePoint shapePoint = pointRectangleShapePoint(point);
            if (shapePoint != null) {
                outline.add(shapePoint);
            }
        }
        return outline;
    }

    /**
     * Needs a readable centre and both radii above zero; the result is a 64-point ellipse in the
     * x-z plane.
     */
    private static List<ShapePoint> extractCylinderOutline(Object region) {
        ShapePoint centre = pointCubeShapePoint(ReflectionUtil.readField(region, "centre", "center"));
        Double radX = dbl(ReflectionUtil.readField(region, "radX", "radiusX"));
        Double radZ = dbl(ReflectionUtil.readField(region, "radZ", "radiusZ"));
        if (centre == null || radX == null || radZ == null || radX <= 0 || radZ <= 0) {
            return List.of();
        }
        return ellipseOutline(centre.x(), centre.z(), radX, radZ);
    }

    /**
     * Same as the cylinder case but radii come from a vector's x and z; the y radius only matters
     * for vertical bounds.
     */
    private static List<ShapePoint> extractEllipsoidOutline(Object region) {
        ShapePoint centre = pointCubeShapePoint(ReflectionUtil.readField(region, "centre", "center"));
        Object radii = ReflectionUtil.readField(region, "radii");
        Double radX = dbl(ReflectionUtil.invokeNoArg(radii, "getX"));
        Double radZ = dbl(ReflectionUtil.invokeNoArg(radii, "getZ"));
        if (centre == null || radX == null || radZ == null || radX <= 0 || radZ <= 0) {
            return List.of();
        }
        return ellipseOutline(centre.x(), centre.z(), radX, radZ);
    }

    /**
     * Projects every vertex onto x-z and keeps only the convex hull, so the outline follows the
     * footprint's edge.
     */
    private static List<ShapePoint> extractPolyhedronOutline(Object region) {
        Object verticesObject = ReflectionUtil.readField(region, "vertices");
        if (!(verticesObject instanceof Collection<?> vertices)) {
            return List.of();
        }

        List<ShapePoint> points = new ArrayList<>();
        for (Object vertex : vertices) {
            ShapePoint point = pointCubeShapePoint(vertex);
            if (point != null) {
                points.add(point);
            }
        }
        return convexHull(points);
    }

    /**
     * Samples 64 points around the ellipse; at i = 16 the angle is pi/2, giving (centerX, centerZ
     * + radZ).
     */
    private static List<ShapePoint> ellipseOutline(double centerX, double centerZ, double radX, double radZ) {
        List<ShapePoint> outline = new ArrayList<>();
        int segments = 64;
        for (int i = 0; i < segments; i++) {
            double angle = (Math.PI * 2.0 * i) / segments;
            outline.add(new ShapePoint(centerX + Math.cos(angle) * radX, centerZ + Math.sin(angle) * radZ));
        }
        return outline;
    }

    /**
     * Monotone chain hull: points sorted by x then z are swept forward for the lower chain and
     * backward for the upper chain. With three or fewer points the input is returned unchanged.
     */
    private static List<ShapePoint> convexHull(List<ShapePoint> points) {
        if (points.size() <= 3) {
            return points;
        }

        // Duplicates are removed first, since equal points would give zero cross products and
        // break the chain rules.
        List<ShapePoint> sorted = points.stream()
                .distinct()
                .sorted(Comparator.comparingDouble(ShapePoint::x).thenComparingDouble(ShapePoint::z))
                .toList();
        if (sorted.size() <= 3) {
            return sorted;
        }

        List<ShapePoint> lower = new ArrayList<>();
        for (ShapePoint point : sorted) {
            // A cross product of zero or less means a right turn or collinear point, so the last
            // point is popped; with origin (0,0), a (1,0) and b (1,1) the value is 1 and a stays.
            while (lower.size() >= 2 && cross(lower.get(lower.size() - 2), lower.get(lower.size() - 1), point) <= 0) {
                lower.remove(lower.size() - 1);
            }
            lower.add(point);
        }

        List<ShapePoint> upper = new ArrayList<>();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            ShapePoint point = sorted.get(i);
            while (upper.size() >= 2 && cross(upper.get(upper.size() - 2), upper.get(upper.size() - 1), point) <= 0) {
                upper.remove(upper.size() - 1);
            }
            upper.add(point);
        }

        // Each chain ends where the other begins, so the last point of each is dropped before
        // joining to avoid repeats.
        lower.remove(lower.size() - 1);
        upper.remove(upper.size() - 1);
        lower.addAll(upper);
        return lower;
    }

    /**
     * Twice the signed area of the triangle: positive when b lies left of the line from origin to
     * a in x-z.
     */
    private static double cross(ShapePoint origin, ShapePoint a, ShapePoint b) {
        return (a.x() - origin.x()) * (b.z() - origin.z()) - (a.z() - origin.z()) * (b.x() - origin.x());
    }

    /**
     * Copies the rendered region's first one or two points into the corners; it leaves them as
     * they are only when neither point can be read.
     */
    private static void updateRenderedPoints(Object region) {
        Object points = ReflectionUtil.readField(region, "points");
        if (points == null || !points.getClass().isArray() || Array.getLength(points) < 1) {
            return;
        }

        class_2338 first = pointCubePosition(Array.get(points, 0));
        // A single point clears the second corner to null.
        class_2338 second = Array.getLength(points) >= 2 ? pointCubePosition(Array.get(points, 1)) : null;
        if (first == null && second == null) {
            return;
        }

        pointOne = first;
        pointTwo = second;
    }

    /**
     * Tries sources in order: the region's points array, min/max y accessors or fields, min/max
     * point objects, centre plus y radius, then the stored corners, and finally 0..0.
     */
    private static VerticalBounds extractVerticalBounds(Object region) {
        Object points = ReflectionUtil.readField(region, "points");
        VerticalBounds pointBounds = verticalBoundsFromPoints(points);
        if (pointBounds != null) {
            return pointBounds;
        }

        // A source counts only when both values are found; a lone min or max falls through to the
        // next source.
        Integer minY = integer(ReflectionUtil.invokeNoArg(region, "getMinimumY", "getMinY", "minY"));
        Integer maxY = integer(ReflectionUtil.invokeNoArg(region, "getMaximumY", "getMaxY", "maxY"));
        if (minY == null) {
            minY = integer(ReflectionUtil.readField(region, "minY", "minimumY"));
        }
        if (maxY == null) {
            maxY = integer(ReflectionUtil.readField(region, "maxY", "maximumY"));
        }
        if (minY != null && maxY != null) {
            return new VerticalBounds(minY, maxY);
        }

        Object minPoint = ReflectionUtil.invokeNoArg(region, "getMinimumPoint", "getMinimum", "getMin");
        if (minPoint == null) {
            minPoint = ReflectionUtil.readField(region, "min", "minimum", "minPoint");
        }
        Object maxPoint = ReflectionUtil.invokeNoArg(region, "getMaximumPoint", "getMaximum", "getMax");
        if (maxPoint == null) {
            maxPoint = ReflectionUtil.readField(region, "max", "maximum", "maxPoint");
        }
        minY = yCoord(minPoint);
        maxY = yCoord(maxPoint);
        if (minY != null && maxY != null) {
            return new VerticalBounds(minY, maxY);
        }

        // For a centre y of 64 and a y radius of 3 this gives 61..67; a fractional radius is
        // truncated by intValue.
        Integer centerY = yCoord(ReflectionUtil.readField(region, "centre", "center"));
        Object radii = ReflectionUtil.readField(region, "radii");
        Integer radiusY = integer(ReflectionUtil.invokeNoArg(radii, "getY"));
        if (centerY != null && radiusY != null) {
            return new VerticalBounds(centerY - radiusY, centerY + radiusY);
        }

        if (pointOne != null && pointTwo != null) {
            return new VerticalBounds(pointOne.method_10264(), pointTwo.method_10264());
        }
        if (pointOne != null) {
            return new VerticalBounds(pointOne.method_10264(), pointOne.method_10264());
        }
        if (pointTwo != null) {
            return new VerticalBounds(pointTwo.method_10264(), pointTwo.method_10264());
        }

        return new VerticalBounds(0, 0);
    }

    /**
     * Returns the lowest and highest readable y among the array's entries, skipping unreadable
     * ones, or null when none can be read.
     */
    private static VerticalBounds verticalBoundsFromPoints(Object points) {
        if (points == null || !points.getClass().isArray() || Array.getLength(points) < 1) {
            return null;
        }

        Integer minY = null;
        Integer maxY = null;
        for (int i = 0; i < Array.getLength(points); i++) {
            Integer y = yCoord(Array.get(points, i));
            if (y == null) {
                continue;
            }
            minY = minY == null ? y : Math.min(minY, y);
            maxY = maxY == null ? y : Math.max(maxY, y);
        }

        return minY == null || maxY == null ? null : new VerticalBounds(minY, maxY);
    }

    /**
     * Tries a block position, a point-cube vector, a getPoint vector's getY, the value's own getY
     * or y, then the y fields; returns null when all fail.
     */
    private static Integer yCoord(Object value) {
        if (value == null) {
            return null;
        }

        class_2338 pos = ReflectionUtil.asBlockPos(value);
        if (pos != null) {
            return pos.method_10264();
        }

        class_2338 pointCube = pointCubePosition(value);
        if (pointCube != null) {
            return pointCube.method_10264();
        }

        Object vector = ReflectionUtil.invokeNoArg(value, "getPoint");
        Integer y = integer(ReflectionUtil.invokeNoArg(vector, "getY"));
        if (y == null) {
            y = integer(ReflectionUtil.invokeNoArg(value, "getY", "y"));
        }
        if (y == null) {
            y = integer(ReflectionUtil.readField(value, "y", "field_11176"));
        }
        return y;
    }

    /**
     * Floors each coordinate of the vector returned by getPoint into a block position; any missing
     * component gives null.
     */
    private static class_2338 pointCubePosition(Object pointCube) {
        Object vector = ReflectionUtil.invokeNoArg(pointCube, "getPoint");
        Double x = dbl(ReflectionUtil.invokeNoArg(vector, "getX"));
        Double y = dbl(ReflectionUtil.invokeNoArg(vector, "getY"));
        Double z = dbl(ReflectionUtil.invokeNoArg(vector, "getZ"));
        if (x == null || y == null || z == null) {
            return null;
        }

        return new class_2338(blockCoord(x), blockCoord(y), blockCoord(z));
    }

    /**
     * Keeps only x and z, unfloored, for outline use.
     */
    private static ShapePoint pointCubeShapePoint(Object pointCube) {
        Object vector = ReflectionUtil.invokeNoArg(pointCube, "getPoint");
        Double x = dbl(ReflectionUtil.invokeNoArg(vector, "getX"));
        Double z = dbl(ReflectionUtil.invokeNoArg(vector, "getZ"));
        if (x == null || z == null) {
            return null;
        }

        return new ShapePoint(x, z);
    }

    private static ShapePoint pointRectangleShapePoint(Object pointRectangle) {
        Object vector = ReflectionUtil.invokeNoArg(pointRectangle, "getPoint");
        Double x = dbl(ReflectionUtil.invokeNoArg(vector, "getX"));
        // The vector's second component is read through getY first, then getZ, and is used as the
        // outline z.
        Double z = dbl(ReflectionUtil.invokeNoArg(vector, "getY", "getZ"));
        if (x == null || z == null) {
            return null;
        }

        return new ShapePoint(x, z);
    }

    /**
     * Floors rather than truncating, so -0.5 maps to block -1, not 0.
     */
    private static int blockCoord(double value) {
        return (int) Math.floor(value);
    }

    private static Double dbl(Object value) {
        return value instanceof Number number ? number.doubleValue() : null;
    }

    /**
     * Trims before parsing, so " 12 " gives 12; null or non-numeric text gives null.
     */
    private static Integer integer(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException ignored) {
            return null;
        }
    }

    /**
     * Non-numbers give null; intValue truncates, so 3.7 gives 3.
     */
    private static Integer integer(Object value) {
        return value instanceof Number number ? number.intValue() : null;
    }

    /**
     * Single-line snapshot of counters, corners and last packet or render details for diagnostics.
     */
    public static String debugStatus() {
        return "WorldEditCUI packets=" + packetsSeen
                + ", parsed=" + parsedPackets
                + ", renderPolls=" + renderPolls
                + ", renderUpdates=" + renderUpdates
                + ", renderMisses=" + renderMisses
                + ", renderErrors=" + renderErrors
                + ", p1=" + format(pointOne)
                + ", p2=" + format(pointTwo)
                + ", renderRegion=" + simple(lastRenderRegionClass)
                + ", suppressAfterClear=" + suppressRenderedRegionPoll
                + ", lastClass=" + lastPacketClass
                + ", lastPacket=" + lastPacketText
                + ", lastRender=" + lastRenderError;
    }

    /**
     * Strips the package, so "a.b.CuboidRegion" becomes "CuboidRegion"; null or blank becomes
     * "none".
     */
    private static String simple(String className) {
        if (className == null || className.isBlank()) {
            return "none";
        }
        int dot = className.lastIndexOf('.');
        return dot >= 0 ? className.substring(dot + 1) : className;
    }

    /**
     * Formats a position as "x,y,z", or "null" when absent.
     */
    private static String format(class_2338 pos) {
        return pos == null ? "null" : pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
    }

    @Environment(EnvType.CLIENT)
    private record VerticalBounds(int minY, int maxY) {
        /**
         * Orders the pair so callers may pass the y values in either order: (70, 60) is stored as
         * minY 60, maxY 70.
         */
        private VerticalBounds {
            int min = Math.min(minY, maxY);
            int max = Math.max(minY, maxY);
            minY = min;
            maxY = max;
        }
    }
}
