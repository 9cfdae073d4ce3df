/*
 * Reads selection colors from WorldEditCUI's ConfiguredColour enum by reflection, and returns the
 * caller's fallback whenever the enum, the constant or the ARGB getter is unavailable. Shape kinds
 * are mapped to enum constant names by substring. The class lookup runs lazily on the first color
 * request and is kept for later calls, whether it succeeded or not.
 */
package com.garsavan.mods.regionselectionviewer.client.bridge;

import com.garsavan.mods.regionselectionviewer.client.selection.SelectionShape;

import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class WorldEditCuiColors {
	private static Class<? extends Enum> configuredColourClass;
	private static Method getColourIntArgbMethod;
	private static boolean initialized;

	private WorldEditCuiColors() {
	}

	public static int gridColor(SelectionShape shape, int fallback) {
		return color(gridKey(shape), fallback);
	}

	public static int edgeColor(SelectionShape shape, int fallback) {
		return color(edgeKey(shape), fallback);
	}

	public static int pointOneColor(int fallback) {
		return color("CUBOIDPOINT1", fallback);
	}

	public static int pointTwoColor(int fallback) {
		return color("CUBOIDPOINT2", fallback);
	}

	private static String gridKey(SelectionShape shape) {
		// The checks are substrings tested in order, so a kind containing both "poly" and
		// "cylinder" maps to POLYGRID. Anything unmatched maps to the cuboid key.
		String kind = shape.kind().toLowerCase(Locale.ROOT);
		if (kind.contains("poly")) {
			return "POLYGRID";
		}
		if (kind.contains("cylinder")) {
			return "CYLINDERGRID";
		}
		if (kind.contains("ellipsoid")) {
			return "ELLIPSOIDGRID";
		}
		return "CUBOIDGRID";
	}

	private static String edgeKey(SelectionShape shape) {
		String kind = shape.kind().toLowerCase(Locale.ROOT);
		if (kind.contains("poly")) {
			return "POLYBOX";
		}
		if (kind.contains("cylinder")) {
			return "CYLINDERBOX";
		}
		if (kind.contains("ellipsoid")) {
			// Ellipsoids map to the same constant for edges as for grids.
			return "ELLIPSOIDGRID";
		}
		return "CUBOIDBOX";
	}

	private static int color(String key, int fallback) {
		init();
		if (configuredColourClass == null || getColourIntArgbMethod == null) {
			return fallback;
		}
		try {
			@SuppressWarnings("unchecked")
			Enum colour = Enum.valueOf(configuredColourClass, key);
			Object value = getColourIntArgbMethod.invoke(colour);
			return value instanceof Number number ? number.intValue() : fallback;
		} catch (Throwable ignored) {
			return fallback;
		}
	}

	private static void init() {
		if (initialized) {
			return;
		}
		// initialized is set before the lookup, so a failed lookup is not retried and every later
		// call returns its fallback.
		initialized = true;
		try {
			Class<?> rawClass = Class.forName("org.enginehub.worldeditcui.render.ConfiguredColour");
			configuredColourClass = rawClass.asSubclass(Enum.class);
			getColourIntArgbMethod = rawClass.getMethod("getColourIntARGB");
		} catch (Throwable ignored) {
			configuredColourClass = null;
			getColourIntArgbMethod = null;
		}
	}
}
