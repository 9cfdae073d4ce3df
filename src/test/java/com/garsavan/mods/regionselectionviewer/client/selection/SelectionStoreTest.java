/*
 * Checks SelectionStore through its static calls: setting equal data twice leaves the revision
 * counter alone, a changed footprint moves it by one, clearRegionOnly keeps a source's points
 * while clear drops them, and setting one form for a source replaces the other form held for it.
 */
package com.garsavan.mods.regionselectionviewer.client.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SelectionStoreTest {
    @BeforeEach
    void clearStore() {
        // The store's state is static and outlives each test, so every source is cleared first to
        // keep earlier tests from changing the revision or the getters here.
        for (SelectionSource source : SelectionSource.values()) {
            SelectionStore.clear(source);
        }
    }

    @Test
    void identicalFootprintOrPointsLeaveTheRevisionUnmoved() {
        SelectionStore.set(footprint(64));
        SelectionStore.set(SelectionPoints.of(SelectionSource.AXIOM, "minecraft:overworld", new class_2338(1, 2, 3), null));
        long revision = SelectionStore.revision();

        SelectionStore.set(footprint(64));
        SelectionStore.set(SelectionPoints.of(SelectionSource.AXIOM, "minecraft:overworld", new class_2338(1, 2, 3), null));
        assertEquals(revision, SelectionStore.revision());

        // Only the top Y differs, 64 against 65, and that one change moves the revision by exactly
        // one.
        SelectionStore.set(footprint(65));
        assertEquals(revision + 1, SelectionStore.revision());
    }

    @Test
    void clearRegionOnlyKeepsThePointsAndClearDropsThem() {
        SelectionStore.set(RegionBox.fromPositions(SelectionSource.WORLDEDIT, null, new class_2338(5, 70, 1), new class_2338(1, 64, 9)));
        RegionBox box = SelectionStore.get(SelectionSource.WORLDEDIT);
        // A null dimension comes back as "unknown", the corners are sorted into min 1,64,1 and max
        // 5,70,9, and the two given positions are kept in the order they were passed.
        assertEquals(new RegionBox(SelectionSource.WORLDEDIT, "unknown", 1, 64, 1, 5, 70, 9, new class_2338(5, 70, 1), new class_2338(1, 64, 9)), box);

        SelectionStore.clearRegionOnly(SelectionSource.WORLDEDIT);
        assertNull(SelectionStore.get(SelectionSource.WORLDEDIT));
        assertNotNull(SelectionStore.getPoints(SelectionSource.WORLDEDIT));

        long revision = SelectionStore.revision();
        // With no box left, a second clearRegionOnly must not move the revision.
        SelectionStore.clearRegionOnly(SelectionSource.WORLDEDIT);
        assertEquals(revision, SelectionStore.revision());
        SelectionStore.clear(SelectionSource.WORLDEDIT);
        assertNull(SelectionStore.getPoints(SelectionSource.WORLDEDIT));
    }

    @Test
    void eachSetterReplacesTheSourcesOtherForms() {
        SelectionStore.set(footprint(64));
        SelectionStore.set(RegionBox.fromPositions(SelectionSource.AXIOM, "minecraft:overworld", new class_2338(0, 0, 0), new class_2338(1, 1, 1)));

        assertNull(SelectionStore.getFootprint(SelectionSource.AXIOM));
        assertNotNull(SelectionStore.get(SelectionSource.AXIOM));
    }

    private static SelectionFootprint footprint(int topY) {
        long cell = SelectionFootprint.cellKey(1, -1);
        // The last argument, System.nanoTime, differs between calls, yet the first test expects
        // two footprint(64) results to leave the revision unmoved, so the store's sameness check
        // does not rest on it.
        return new SelectionFootprint(SelectionSource.AXIOM, "minecraft:overworld", Set.of(cell), Map.of(cell, topY), 1, -1, 1, -1, topY, System.nanoTime());
    }
}
