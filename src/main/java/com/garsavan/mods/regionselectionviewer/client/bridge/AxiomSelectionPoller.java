/*
 * Mirrors the current selection of the Axiom mod into SelectionStore by reflection, on a
 * tick-count interval or on demand. Each poll first reads Axiom's selection buffer cell by cell
 * into a column footprint, keeping the highest y for each x/z column, and publishes it along with
 * two corner points. When no footprint comes out, it falls back to finding a min/max bounding box:
 * first through the selection buffer, then through a cached class, then by probing known root
 * classes recursively. Static fields carry state between polls: the tick counter, the last
 * published box, whether a footprint was published, and a buffer signature that lets an unchanged
 * buffer skip the cell walk. When nothing is found after something was published, the Axiom
 * entries are cleared from the store.
 */
package com.garsavan.mods.regionselectionviewer.client.bridge;

import com.garsavan.mods.regionselectionviewer.client.config.RsvConfig;
import com.garsavan.mods.regionselectionviewer.client.selection.RegionBox;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionFootprint;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionPoints;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.garsavan.mods.regionselectionviewer.client.util.DimensionUtil;
import com.garsavan.mods.regionselectionviewer.client.util.ReflectionUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class AxiomSelectionPoller {
	/**
	 * Root classes are tried in this order by scanKnownRoots. Names that fail to load are skipped.
	 */
	private static final String[] ROOT_CLASS_CANDIDATES = {
			"com.moulberry.axiom.Axiom",
			"com.moulberry.axiom.AxiomClient",
			"com.moulberry.axiom.client.AxiomClient",
			"com.moulberry.axiom.clipboard.Selection",
			"com.moulberry.axiom.editor.Editor",
			"com.moulberry.axiom.client.editor.Editor",
			"com.moulberry.axiomclientapi.AxiomClientAPI",
			"com.moulberry.axiomclientapi.AxiomClient",
			"com.moulberry.axiomclientapi.service.AxiomClientAPI",
			"com.moulberry.axiomclientapi.service.AxiomClient"
	};

	/**
	 * No-argument members invoked on each candidate, in order, to reach a nested object that may
	 * carry min/max bounds.
	 */
	private static final String[] ACCESSOR_NAMES = {
			"getInstance", "instance", "INSTANCE", "get", "client", "getClient", "editor", "getEditor",
			"selection", "getSelection", "region", "getRegion", "selectedRegion", "getSelectedRegion",
			"blockRegion", "getBlockRegion", "activeRegion", "getActiveRegion",
			"getSelectionBuffer"
	};

	/**
	 * Counts only ticks that pass the client, world and enabled checks. The poll interval is
	 * applied to this counter.
	 */
	private static int ticks;
	private static boolean axiomLoaded;
	private static String status = "not scanned";
	/**
	 * Class that last yielded a region, itself or through an accessor; tried first on later polls
	 * before the wider reflective scan.
	 */
	private static Class<?> cachedCandidate;
	/**
	 * Last box written by the fallback path; null once a footprint has been published or the
	 * selection has been cleared.
	 */
	private static RegionBox lastPublished;
	/**
	 * True while the store holds a footprint from this poller. The unchanged-signature shortcut
	 * depends on it.
	 */
	private static boolean lastFootprintPublished;
	private static String lastFootprintSummary = "none";
	/**
	 * Signature of the buffer behind the last published footprint; reset to null whenever the
	 * buffer is missing, empty or yields no cells.
	 */
	private static AxiomBufferSignature lastFootprintSignature;

	private AxiomSelectionPoller() {
	}

	public static void tick(class_310 client) {
		// Same readiness check as rescanNow: polling needs both client fields to be non-null.
		if (client.field_1724 == null || client.field_1687 == null) {
			return;
		}

		RsvConfig cfg = RsvConfig.get();
		if (!cfg.axiomSelectionsEnabled) {
			return;
		}

		ticks++;
		// The interval is clamped to at least 1 so that a zero or negative setting cannot make the
		// modulo fail. With axiomPollTicks = 20, polls run on counted ticks 20, 40, 60 and so on.
		int interval = Math.max(1, cfg.axiomPollTicks);
		if ((ticks % interval) != 0) {
			return;
		}

		poll(client);
	}

	public static void rescanNow() {
		// Dropping the cached class and the signature forces the next poll to walk the buffer
		// again and repeat the wide scan. That poll runs immediately only if the client is ready.
		cachedCandidate = null;
		lastFootprintSignature = null;
		status = "rescan requested";
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null && client.field_1687 != null) {
			poll(client);
		}
	}

	private static void poll(class_310 client) {
		// The mod id is checked on every poll, so status follows the loader's current answer.
		axiomLoaded = FabricLoader.getInstance().isModLoaded("axiom");
		if (!axiomLoaded) {
			status = "Axiom mod id not loaded";
			return;
		}

		FootprintScanResult footprintScan = scanAxiomSelectionBufferFootprint(client);
		// An unchanged buffer leaves the store and both published flags exactly as they are.
		if (footprintScan.unchanged()) {
			status = "selection footprint unchanged";
			return;
		}

		SelectionFootprint footprint = footprintScan.footprint();
		if (footprint != null) {
			SelectionStore.set(footprint);
			// Alongside the footprint, a points pair is stored at the footprint's top Y, spanning
			// its min and max corners.
			SelectionStore.set(SelectionPoints.of(
					SelectionSource.AXIOM,
					footprint.dimensionKey(),
					new class_2338(footprint.minX(), footprint.topY(), footprint.minZ()),
					new class_2338(footprint.maxX(), footprint.topY(), footprint.maxZ())));
			// Clearing lastPublished means a box found later is always treated as new, not
			// compared against a stale one.
			lastPublished = null;
			lastFootprintPublished = true;
			status = "selection footprint mirrored from com.moulberry.axiom.clipboard.Selection";
			lastFootprintSummary = footprint.cells().size() + " columns [" + footprint.minX() + "," + footprint.minZ() + "] -> ["
					+ footprint.maxX() + "," + footprint.maxZ() + "]";
			return;
		}

		RegionBox box = scanAxiomSelectionBuffer(client);
		// If the cached class also resolves, its box replaces the one read from the buffer.
		if (cachedCandidate != null) {
			RegionBox cached = tryResolveRegion(client, cachedCandidate, new HashSet<>(), 0);
			if (cached != null) {
				box = cached;
			}
		}
		if (box == null) {
			box = scanKnownRoots(client);
		}

		if (box != null) {
			// Both branches store the box; only the branch for a new box updates lastPublished,
			// since sameHorizontalBounds ignores vertical changes.
			if (lastPublished == null || !box.sameHorizontalBounds(lastPublished)) {
				SelectionStore.set(box);
				lastPublished = box;
			} else {
				// Same horizontal bounds: refresh the store but keep lastPublished as is.
				SelectionStore.set(box);
			}
			lastFootprintPublished = false;
			status = "selection mirrored from " + (cachedCandidate == null ? "reflective scan" : cachedCandidate.getName());
		} else if (lastPublished != null || lastFootprintPublished) {
			SelectionStore.clear(SelectionSource.AXIOM);
			lastPublished = null;
			lastFootprintPublished = false;
			lastFootprintSummary = "none";
			lastFootprintSignature = null;
			status = "Axiom selection cleared";
		}
	}

	private static RegionBox scanAxiomSelectionBuffer(class_310 client) {
		// Reads the selection buffer through a static getSelectionBuffer. On success, the
		// Selection class becomes the cached candidate.
		Class<?> selectionClass = ReflectionUtil.load("com.moulberry.axiom.clipboard.Selection");
		Object buffer = ReflectionUtil.invokeNoArg(selectionClass, "getSelectionBuffer");
		RegionBox box = tryResolveRegion(client, buffer, new HashSet<>(), 0);
		if (box != null) {
			cachedCandidate = selectionClass;
		}
		return box;
	}

	private static FootprintScanResult scanAxiomSelectionBufferFootprint(class_310 client) {
		Class<?> selectionClass = ReflectionUtil.load("com.moulberry.axiom.clipboard.Selection");
		Object buffer = ReflectionUtil.invokeNoArg(selectionClass, "getSelectionBuffer");
		if (buffer == null) {
			lastFootprintSignature = null;
			return FootprintScanResult.empty();
		}

		// A buffer that reports isEmpty/empty as true counts as no footprint, and the box fallback
		// runs next.
		Object emptyValue = ReflectionUtil.invokeNoArg(buffer, "isEmpty", "empty");
		if (emptyValue instanceof Boolean empty && empty) {
			lastFootprintSignature = null;
			return FootprintScanResult.empty();
		}

		AxiomBufferSignature signature = AxiomBufferSignature.from(client, buffer);
		// All three conditions must hold to skip the cell walk: an equal signature, a footprint
		// already published, and an Axiom footprint still present in the store. If the store was
		// cleared elsewhere, the buffer is read again.
		if (signature != null && signature.equals(lastFootprintSignature) && lastFootprintPublished
				&& SelectionStore.getFootprint(SelectionSource.AXIOM) != null) {
			return FootprintScanResult.unchangedResult();
		}

		// The client API package is tried first for the consumer interface, then the package
		// inside the mod.
		Class<?> consumerClass = ReflectionUtil.load("com.moulberry.axiomclientapi.funcinterfaces.TriIntConsumer");
		if (consumerClass == null) {
			consumerClass = ReflectionUtil.load("com.moulberry.axiom.funcinterfaces.TriIntConsumer");
		}
		if (consumerClass == null || !consumerClass.isInterface()) {
			return FootprintScanResult.empty();
		}

		FootprintCollector collector = new FootprintCollector();
		// A dynamic proxy implements the consumer interface. Every call whose first three
		// arguments are Numbers is fed to the collector as (x, y, z); any other call returns null.
		Object consumer = Proxy.newProxyInstance(
				consumerClass.getClassLoader(),
				new Class<?>[]{consumerClass},
				(proxy, method, args) -> {
					if (args == null || args.length < 3
							|| !(args[0] instanceof Number x)
							|| !(args[1] instanceof Number y)
							|| !(args[2] instanceof Number z)) {
						return null;
					}
					collector.accept(x.intValue(), y.intValue(), z.intValue());
					return null;
				});
		try {
			// getMethod needs a public forEach whose single parameter is exactly the consumer
			// interface. Any failure, including one thrown inside the walk, yields an empty
			// result.
			Method forEach = buffer.getClass().getMethod("forEach", consumerClass);
			forEach.invoke(buffer, consumer);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return FootprintScanResult.empty();
		}

		if (collector.cells.isEmpty()) {
			lastFootprintSignature = null;
			return FootprintScanResult.empty();
		}

		SelectionFootprint footprint = new SelectionFootprint(
				SelectionSource.AXIOM,
				DimensionUtil.currentDimensionId(client),
				collector.cells,
				collector.cellTopY,
				collector.minX,
				collector.minZ,
				collector.maxX,
				collector.maxZ,
				collector.topY,
				System.currentTimeMillis());
		// Buffers without size/min/max get a signature built from the footprint. from(client,
		// buffer) keeps returning null for such a buffer, so it is never seen as unchanged and is
		// walked on every poll.
		lastFootprintSignature = signature == null ? AxiomBufferSignature.from(footprint) : signature;
		return FootprintScanResult.changed(footprint);
	}

	private static RegionBox scanKnownRoots(class_310 client) {
		for (String className : ROOT_CLASS_CANDIDATES) {
			Class<?> clazz = ReflectionUtil.load(className);
			if (clazz == null) {
				continue;
			}

			// The class is tried first on its own, which reaches only static members, and then
			// through each accessor's return value. The first hit is cached.
			RegionBox direct = tryResolveRegion(client, clazz, new HashSet<>(), 0);
			if (direct != null) {
				cachedCandidate = clazz;
				return direct;
			}

			for (String accessor : ACCESSOR_NAMES) {
				Object value = ReflectionUtil.invokeNoArg(clazz, accessor);
				RegionBox box = tryResolveRegion(client, value, new HashSet<>(), 0);
				if (box != null) {
					cachedCandidate = clazz;
					return box;
				}
			}
		}

		// This status stays visible only if poll finds nothing and has nothing to clear.
		status = "Axiom is loaded, but no public/current selection object was found by reflection";
		return null;
	}

	private static RegionBox tryResolveRegion(class_310 client, Object candidate, Set<Object> seen, int depth) {
		// Depths 0 through 3 are probed, so at most four nested levels. seen relies on
		// equals/hashCode, which stops cycles and repeat visits to equal objects.
		if (candidate == null || depth > 3) {
			return null;
		}
		if (!seen.add(candidate)) {
			return null;
		}

		// Methods are tried before fields, each in the listed name order. A bound counts only if
		// asBlockPos can convert it.
		class_2338 min = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(candidate, "min", "getMin", "minimum", "getMinimum", "minPos", "getMinPos"));
		class_2338 max = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(candidate, "max", "getMax", "maximum", "getMaximum", "maxPos", "getMaxPos"));

		if (min == null) {
			min = ReflectionUtil.asBlockPos(ReflectionUtil.readField(candidate, "min", "minimum", "minPos", "pos1", "first"));
		}
		if (max == null) {
			max = ReflectionUtil.asBlockPos(ReflectionUtil.readField(candidate, "max", "maximum", "maxPos", "pos2", "second"));
		}
		if (min != null && max != null) {
			// A candidate with bounds whose empty flag is true clears the Axiom entries from the
			// store right away and ends this branch.
			Object emptyValue = ReflectionUtil.invokeNoArg(candidate, "isEmpty", "empty");
			if (emptyValue instanceof Boolean b && b) {
				SelectionStore.clear(SelectionSource.AXIOM);
				return null;
			}

			String dimension = DimensionUtil.currentDimensionId(client);
			return RegionBox.fromPositions(SelectionSource.AXIOM, dimension, min, max);
		}

		for (String name : ACCESSOR_NAMES) {
			Object value = ReflectionUtil.invokeNoArg(candidate, name);
			RegionBox box = tryResolveRegion(client, value, seen, depth + 1);
			if (box != null) {
				return box;
			}
		}

		// Only declared methods are walked, not inherited ones. For a Class candidate, only static
		// methods are invoked, with a null receiver. Names are filtered by keyword so that
		// arbitrary getters are not called.
		for (Method method : (candidate instanceof Class<?> clazz ? clazz.getDeclaredMethods() : candidate.getClass().getDeclaredMethods())) {
			if (method.getParameterCount() != 0 || method.getReturnType().isPrimitive()) {
				continue;
			}
			if (candidate instanceof Class<?> && !Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			String name = method.getName().toLowerCase(Locale.ROOT);
			if (!(name.contains("selection") || name.contains("region") || name.contains("editor") || name.contains("bounds") || name.contains("box"))) {
				continue;
			}
			try {
				// setAccessible can fail at runtime. The catch below skips that method too.
				method.setAccessible(true);
				Object value = method.invoke(candidate instanceof Class<?> ? null : candidate);
				RegionBox box = tryResolveRegion(client, value, seen, depth + 1);
				if (box != null) {
					return box;
				}
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				// Keep scanning the remaining methods.
			}
		}

		// As a last resort, it recurses into whatever ReflectionUtil.candidateValues returns for
		// the candidate.
		for (Object value : ReflectionUtil.candidateValues(candidate)) {
			RegionBox box = tryResolveRegion(client, value, seen, depth + 1);
			if (box != null) {
				return box;
			}
		}

		return null;
	}

	public static String debugStatus() {
		return "Axiom loaded=" + axiomLoaded + ", status=" + status + ", footprint=" + lastFootprintSummary;
	}

	/**
	 * Collects cells keyed by (x, z) with the highest y per column. For example, (1,5,2), (1,9,2)
	 * and (3,4,0) give 2 columns, with tops 9 and 4, bounds x 1..3 and z 0..2, and topY 9. The
	 * starting extremes are replaced by the first cell. They are read only when cells is
	 * non-empty.
	 */
	@Environment(EnvType.CLIENT)
	private static final class FootprintCollector {
		private final Set<Long> cells = new HashSet<>();
		private final Map<Long, Integer> cellTopY = new HashMap<>();
		private int minX = Integer.MAX_VALUE;
		private int minZ = Integer.MAX_VALUE;
		private int maxX = Integer.MIN_VALUE;
		private int maxZ = Integer.MIN_VALUE;
		private int topY = Integer.MIN_VALUE;

		private void accept(int x, int y, int z) {
			long key = SelectionFootprint.cellKey(x, z);
			cells.add(key);
			cellTopY.merge(key, y, Math::max);
			minX = Math.min(minX, x);
			minZ = Math.min(minZ, z);
			maxX = Math.max(maxX, x);
			maxZ = Math.max(maxZ, z);
			topY = Math.max(topY, y);
		}
	}

	@Environment(EnvType.CLIENT)
	private record FootprintScanResult(SelectionFootprint footprint, boolean unchanged) {
		private static FootprintScanResult changed(SelectionFootprint footprint) {
			return new FootprintScanResult(footprint, false);
		}

		private static FootprintScanResult unchangedResult() {
			return new FootprintScanResult(null, true);
		}

		private static FootprintScanResult empty() {
			return new FootprintScanResult(null, false);
		}
	}

	@Environment(EnvType.CLIENT)
	private record AxiomBufferSignature(String dimensionKey, String className, int identityHash, int size, class_2338 min, class_2338 max) {
		private static AxiomBufferSignature from(class_310 client, Object buffer) {
			Object sizeValue = ReflectionUtil.invokeNoArg(buffer, "size");
			class_2338 min = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(buffer, "min"));
			class_2338 max = ReflectionUtil.asBlockPos(ReflectionUtil.invokeNoArg(buffer, "max"));
			// Returns null unless size is a Number and both bounds convert to block positions.
			if (!(sizeValue instanceof Number size) || min == null || max == null) {
				return null;
			}
			return new AxiomBufferSignature(
					DimensionUtil.currentDimensionId(client),
					buffer.getClass().getName(),
					System.identityHashCode(buffer),
					size.intValue(),
					min,
					max);
		}

		private static AxiomBufferSignature from(SelectionFootprint footprint) {
			return new AxiomBufferSignature(
					footprint.dimensionKey(),
					"footprint",
					0,
					footprint.cells().size(),
					new class_2338(footprint.minX(), footprint.topY(), footprint.minZ()),
					new class_2338(footprint.maxX(), footprint.topY(), footprint.maxZ()));
		}
	}

}
