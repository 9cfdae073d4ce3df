/*
 * Reads the current WorldEdit selection by reflection and publishes it to SelectionStore under the
 * WORLDEDIT source. tick throttles calls to every fifth counted tick and catches failures, while
 * poll follows a chain of lookups: actor, WorldEdit instance, session manager, session, selection
 * world, region selector and, when the selector lacks a corner, the region. The chain stops at the
 * first missing link and records the reason in lastError. Corners are looked up through several
 * candidate method and field names. The static counters, last-seen class names and two cached
 * corners are shared by every call and reported by debugStatus.
 */
package com.garsavan.mods.regionselectionviewer.client.bridge;

import com.garsavan.mods.regionselectionviewer.client.selection.RegionBox;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.garsavan.mods.regionselectionviewer.client.util.DimensionUtil;
import com.garsavan.mods.regionselectionviewer.client.util.ReflectionUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * Polling bridge that reads the current selection from the integrated/server WorldEdit instance
 * through reflection.
 */
@Environment(EnvType.CLIENT)
public final class WorldEditSelectionPoller {
    /**
     * Counts only ticks that pass the null and mod-loaded checks in tick, so ticks without a
     * client world don't advance the poll schedule.
     */
    private static int tickCounter;
    /**
     * Diagnostic counters for debugStatus. polls counts only scheduled polls from tick, because
     * pollNow doesn't increment it. updates counts selections written to the store, misses counts
     * polls that stopped early or found an incomplete selection, and errors counts exceptions
     * caught in tick.
     */
    private static long polls;
    private static long updates;
    private static long misses;
    private static long errors;
    /**
     * Fully qualified class names of the last object seen at each stage, starting as "none". When
     * a later poll fails before reaching a stage, that stage keeps its previous value, so these
     * can describe an earlier poll.
     */
    private static String lastActorClass = "none";
    private static String lastSessionClass = "none";
    private static String lastSelectorClass = "none";
    private static String lastRegionClass = "none";
    /**
     * Reason for the last miss or error. It is reset to "none" only when a new selection is
     * published, so a successful poll with unchanged corners keeps the old text.
     */
    private static String lastError = "none";
    /**
     * The last corners published to SelectionStore. They are compared on each poll so the store is
     * written only on change. Both are nulled when the selection is incomplete so that the next
     * complete selection is published again.
     */
    private static class_2338 pointOne;
    private static class_2338 pointTwo;

    private WorldEditSelectionPoller() {
    }

    /**
     * Returns without counting when client, field_1724 or field_1687 is null or the worldedit mod
     * isn't loaded. Any Throwable from poll, including linkage errors raised by reflective calls,
     * is counted and stored here instead of propagating to the caller.
     */
    public static void tick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null || !FabricLoader.getInstance().isModLoaded("worldedit")) {
            return;
        }

        tickCounter++;
        // Polls when the counter reaches 5, 10, 15 and so on; the four counted ticks in between
        // return here.
        if (tickCounter % 5 != 0) {
            return;
        }

        polls++;
        try {
            poll(client);
        } catch (Throwable throwable) {
            errors++;
            lastError = throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
        }
    }

    /**
     * Immediate poll used by the worldedit poll command. It checks only that a client instance
     * exists and doesn't advance polls. Exceptions from poll reach the caller, since only tick
     * catches them.
     */
    public static void pollNow() {
        class_310 client = class_310.method_1551();
        if (client != null) {
            poll(client);
        }
    }

    /**
     * Each early return below increments misses and sets lastError but leaves the store and cached
     * corners untouched. Only the incomplete-selection branch clears them.
     */
    private static void poll(class_310 client) {
        Object actor = resolveWorldEditActor(client);
        if (actor == null) {
            misses++;
            lastError = "No WorldEdit actor found for client/integrated-server player";
            return;
        }
        lastActorClass = actor.getClass().getName();

        Object worldEdit = invokeStaticNoArg("com.sk89q.worldedit.WorldEdit", "getInstance");
        if (worldEdit == null) {
            misses++;
            lastError = "WorldEdit.getInstance() returned null";
            return;
        }

        Object sessionManager = ReflectionUtil.invokeNoArg(worldEdit, "getSessionManager");
        if (sessionManager == null) {
            misses++;
            lastError = "WorldEdit SessionManager not available";
            return;
        }

        // The session is requested by calling get or findByName on the session manager with the
        // actor as the single argument.
        Object session = ReflectionUtil.invokeWithArgs(sessionManager, new String[]{"get", "findByName"}, actor);
        if (session == null) {
            misses++;
            lastError = "No LocalSession for actor " + lastActorClass;
            return;
        }
        lastSessionClass = session.getClass().getName();

        // When the session reports no selection world, the client's own world adapted to WorldEdit
        // is used instead. If that also yields null, the no-argument overloads of
        // getRegionSelector and getSelection are called.
        Object selectionWorld = ReflectionUtil.invokeNoArg(session, "getSelectionWorld");
        if (selectionWorld == null) {
            selectionWorld = resolveWorldEditWorld(client);
        }

        Object selector = selectionWorld == null
                ? ReflectionUtil.invokeNoArg(session, "getRegionSelector")
                : ReflectionUtil.invokeWithArgs(session, new String[]{"getRegionSelector"}, selectionWorld);
        if (selector != null) {
            lastSelectorClass = selector.getClass().getName();
        }

        // Corners come from the selector first. The region is consulted only when a corner is
        // missing, so a selector that supplies both corners skips the region lookup entirely.
        class_2338 first = extractPrimaryPosition(selector);
        class_2338 second = extractSecondaryPosition(selector);

        Object region = null;
        if (first == null || second == null) {
            // The region comes from the session's selection. When the session returns null, the
            // selector's region getters are tried.
            region = selectionWorld == null
                    ? ReflectionUtil.invokeNoArg(session, "getSelection")
                    : ReflectionUtil.invokeWithArgs(session, new String[]{"getSelection"}, selectionWorld);
            if (region == null && selector != null) {
                region = ReflectionUtil.invokeNoArg(selector, "getRegion", "getIncompleteRegion", "getNativeRegion");
            }
            if (region != null) {
                lastRegionClass = region.getClass().getName();
                if (first == null) {
                    // The region candidates include minimum and maximum point getters. For region
                    // types that have no primary or secondary getter, the corners therefore become
                    // the region's minimum and maximum.
                    first = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(
                            region,
                            "getPrimaryPosition",
                            "getPos1",
                            "getMinimumPoint",
                            "getMinimumPosition",
                            "getMinimum",
                            "minimumPoint"
                    ));
                }
                if (second == null) {
                    second = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(
                            region,
                            "getSecondaryPosition",
                            "getPos2",
                            "getMaximumPoint",
                            "getMaximumPosition",
                            "getMaximum",
                            "maximumPoint"
                    ));
                }
            }
        }

        // When either corner is missing, the WORLDEDIT entry is cleared from the store and the
        // cache is reset. A later complete selection then compares unequal and is published.
        if (first == null || second == null) {
            pointOne = null;
            pointTwo = null;
            SelectionStore.clear(SelectionSource.WORLDEDIT);
            misses++;
            lastError = "Selection incomplete: p1=" + format(first) + ", p2=" + format(second)
                    + ", selector=" + lastSelectorClass + ", region=" + lastRegionClass;
            return;
        }

        // first and second are non-null here, so equals can be called on them while the cache is
        // still null. For example, on the first complete poll pointOne is null, the comparison
        // fails, and the selection is published.
        if (!first.equals(pointOne) || !second.equals(pointTwo)) {
            pointOne = first;
            pointTwo = second;
            // The dimension is read from the client when the selection is published, not from
            // WorldEdit's selection world.
            String dimension = DimensionUtil.currentDimensionId(client);
            SelectionStore.set(RegionBox.fromPositions(SelectionSource.WORLDEDIT, dimension, pointOne, pointTwo));
            updates++;
            lastError = "none";
        }
    }

    /**
     * First tries to adapt field_1724 directly. If FabricAdapter yields nothing, the object with
     * the same UUID is looked up in the server's player list, first through getPlayer and then
     * through getPlayerForLogin, and that object is adapted instead.
     */
    private static Object resolveWorldEditActor(class_310 client) {
        Object clientPlayerActor = adaptToWorldEdit(client.field_1724);
        if (clientPlayerActor != null) {
            return clientPlayerActor;
        }

        Object server = ReflectionUtil.invokeNoArg(client, "getSingleplayerServer", "getServer");
        Object playerList = ReflectionUtil.invokeNoArg(server, "getPlayerList");
        UUID uuid = client.field_1724.method_5667();
        Object serverPlayer = ReflectionUtil.invokeWithArgs(playerList, new String[]{"getPlayer"}, uuid);
        if (serverPlayer == null) {
            serverPlayer = ReflectionUtil.invokeWithArgs(playerList, new String[]{"getPlayerForLogin"}, uuid);
        }

        return adaptToWorldEdit(serverPlayer);
    }

    /**
     * Works the same way for the world. It adapts field_1687 first; otherwise it asks the server
     * for the level keyed by field_1687.method_27983() and adapts that.
     */
    private static Object resolveWorldEditWorld(class_310 client) {
        Object clientWorld = adaptToWorldEdit(client.field_1687);
        if (clientWorld != null) {
            return clientWorld;
        }

        Object server = ReflectionUtil.invokeNoArg(client, "getSingleplayerServer", "getServer");
        Object registryKey = client.field_1687.method_27983();
        Object serverWorld = ReflectionUtil.invokeWithArgs(server, new String[]{"getLevel"}, registryKey);
        return adaptToWorldEdit(serverWorld);
    }

    /**
     * Converts a game object to its WorldEdit counterpart through FabricAdapter.adapt. Returns
     * null for null input or when the adapter class can't be loaded.
     */
    private static Object adaptToWorldEdit(Object minecraftObject) {
        if (minecraftObject == null) {
            return null;
        }

        Class<?> adapter = ReflectionUtil.load("com.sk89q.worldedit.fabric.FabricAdapter");
        if (adapter == null) {
            return null;
        }

        return ReflectionUtil.invokeWithArgs(adapter, new String[]{"adapt"}, minecraftObject);
    }

    /**
     * Tries the getter names first. Only when asBlockPos gives null for their result does it read
     * fields by name.
     */
    private static class_2338 extractPrimaryPosition(Object selector) {
        if (selector == null) {
            return null;
        }

        class_2338 direct = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(
                selector,
                "getPrimaryPosition",
                "getPrimary",
                "getPos1",
                "getPosition1",
                "primaryPosition",
                "position1"
        ));
        if (direct != null) {
            return direct;
        }

        return ReflectionUtil.asBlockPos(ReflectionUtil.readField(
                selector,
                "primaryPosition",
                "primary",
                "pos1",
                "position1",
                "first",
                "primaryBlock"
        ));
    }

    /**
     * Counterpart of extractPrimaryPosition using the second-corner names. The getter and field
     * name lists are kept parallel to the primary ones.
     */
    private static class_2338 extractSecondaryPosition(Object selector) {
        if (selector == null) {
            return null;
        }

        class_2338 direct = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(
                selector,
                "getSecondaryPosition",
                "getSecondary",
                "getPos2",
                "getPosition2",
                "secondaryPosition",
                "position2"
        ));
        if (direct != null) {
            return direct;
        }

        return ReflectionUtil.asBlockPos(ReflectionUtil.readField(
                selector,
                "secondaryPosition",
                "secondary",
                "pos2",
                "position2",
                "second",
                "secondaryBlock"
        ));
    }

    /**
     * Calls a declared static method that takes no arguments, looked up by exact name. Returns
     * null when the class can't be loaded, the method is absent or not static, or the lookup or
     * invocation throws.
     */
    private static Object invokeStaticNoArg(String className, String methodName) {
        Class<?> type = ReflectionUtil.load(className);
        if (type == null) {
            return null;
        }

        try {
            Method method = type.getDeclaredMethod(methodName);
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0) {
                return null;
            }
            // Needed when the method isn't public. A RuntimeException raised here is caught below
            // and also yields null.
            method.setAccessible(true);
            return method.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A single-line summary, shown by the status and worldedit poll commands. Class names are
     * shortened through simple.
     */
    public static String debugStatus() {
        return "WorldEdit API polls=" + polls
                + ", updates=" + updates
                + ", misses=" + misses
                + ", errors=" + errors
                + ", p1=" + format(pointOne)
                + ", p2=" + format(pointTwo)
                + ", actor=" + simple(lastActorClass)
                + ", session=" + simple(lastSessionClass)
                + ", selector=" + simple(lastSelectorClass)
                + ", region=" + simple(lastRegionClass)
                + ", last=" + lastError;
    }

    /**
     * Drops everything up to the last dot, so "a.b.Foo" becomes "Foo" and "a.b.Outer$Inner"
     * becomes "Outer$Inner". Null or blank input gives "none", and a name without a dot is
     * returned unchanged.
     */
    private static String simple(String className) {
        if (className == null || className.isBlank()) {
            return "none";
        }
        int dot = className.lastIndexOf('.');
        return dot >= 0 ? className.substring(dot + 1) : className;
    }

    /**
     * Joins the position's three coordinate getters with commas, giving for example "10,64,-3". A
     * missing corner prints as "null".
     */
    private static String format(class_2338 pos) {
        return pos == null ? "null" : pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
    }
}
