/*
 * Feeds raw CUI message strings to WorldEditCuiBridge and checks what SelectionStore holds for the
 * WorldEdit source. Point messages carry an index and x, y and z. Two valid corners make a box,
 * while one corner is kept only as points. New-selection and clear messages empty the source, and
 * malformed points leave it untouched. The bridge and store are static, so a reset before each
 * test clears what the last one left.
 */
package com.garsavan.mods.regionselectionviewer.client.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garsavan.mods.regionselectionviewer.client.selection.RegionBox;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionPoints;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldEditCuiBridgeTest {
    @BeforeEach
    void resetBridge() {
        // The client is not stored, yet the boxes below carry minecraft:the_end. The bridge
        // therefore finds the dimension from this client without being handed it.
        new class_310(new class_746(UUID.randomUUID(), 0, 64, 0, 0), new class_638(new class_5321<class_1937>(new class_2960("minecraft", "the_end"))));
        // "c" clears the WorldEdit source, so no corner from an earlier test can pair with a new
        // one.
        WorldEditCuiBridge.acceptCuiMessage("c");
    }

    @Test
    void zeroBasedPointsMakeABox() {
        WorldEditCuiBridge.acceptCuiMessage("p|0|9|70|5");
        // A trailing bar is accepted. Index 0 becomes pointOne as given, while the bounds are
        // ordered, so min X is 1 and max Y is 70.
        WorldEditCuiBridge.acceptCuiMessage("p|1|1|64|1|");

        RegionBox box = SelectionStore.get(SelectionSource.WORLDEDIT);
        assertEquals("minecraft:the_end", box.dimensionKey());
        assertEquals(new class_2338(9, 70, 5), box.pointOne());
        assertEquals(1, box.minX());
        assertEquals(70, box.maxY());
    }

    @Test
    void oneBasedPointsMakeABox() {
        // Indices 1 and 2 also work as the two corners, mapping to pointOne and pointTwo.
        WorldEditCuiBridge.acceptCuiMessage("p|1|1|64|1");
        WorldEditCuiBridge.acceptCuiMessage("p|2|9|70|5");

        RegionBox box = SelectionStore.get(SelectionSource.WORLDEDIT);
        assertEquals(new class_2338(1, 64, 1), box.pointOne());
        assertEquals(new class_2338(9, 70, 5), box.pointTwo());
    }

    @Test
    void singleCornerIsStoredAsPointsOnly() {
        // With one corner there is no box, only the stored points, with pointTwo null.
        WorldEditCuiBridge.acceptCuiMessage("p|1|3|64|3");

        assertNull(SelectionStore.get(SelectionSource.WORLDEDIT));
        SelectionPoints points = SelectionStore.getPoints(SelectionSource.WORLDEDIT);
        assertEquals(new class_2338(3, 64, 3), points.pointOne());
        assertNull(points.pointTwo());
    }

    @Test
    void newSelectionAndClearEventsDropEverything() {
        WorldEditCuiBridge.acceptCuiMessage("p|0|1|64|1");
        WorldEditCuiBridge.acceptCuiMessage("p|1|9|70|5");
        // A new-selection event drops the finished box as well as its points.
        WorldEditCuiBridge.acceptCuiMessage("s|cuboid");
        assertFalse(SelectionStore.hasAny(SelectionSource.WORLDEDIT));

        WorldEditCuiBridge.acceptCuiMessage("p|0|1|64|1");
        WorldEditCuiBridge.acceptCuiMessage("worldedit:Clear-Selection");
        assertFalse(SelectionStore.hasAny(SelectionSource.WORLDEDIT));
    }

    @Test
    void malformedPointsAreIgnored() {
        // The three lines are a fractional coordinate, an index of 3 and a missing Z; none stores
        // anything.
        WorldEditCuiBridge.acceptCuiMessage("p|0|1.5|64|1");
        WorldEditCuiBridge.acceptCuiMessage("p|3|1|64|1");
        WorldEditCuiBridge.acceptCuiMessage("p|0|1|64");

        assertFalse(SelectionStore.hasAny(SelectionSource.WORLDEDIT));
    }
}
