/*
 * Each test drives the optional mods through console lines of the game run, such as CUI regions
 * and events, WorldEdit position commands and Axiom buffer edits. It then reads the "/rsv status"
 * text back. Ticks are sent explicitly, because the bridges only look at the mods when their polls
 * run on a tick. Several tests split the output on the status title so each status block can be
 * checked on its own.
 */
package com.garsavan.mods.regionselectionviewer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The WorldEditCUI render poll, the WorldEdit API poll and the Axiom poll, reading the stood-in
 * mods through the host runner.
 */
class ModBridgesTest {
    @TempDir
    Path dir;

    @Test
    void renderPollMirrorsEachRegionKindAndClearsWhenNoneIsShown() throws Exception {
        // Each region kind is set, then five ticks let the render poll copy it before status.
        // Polygon arguments are the Y range 60..70 and three X,Z points; cylinder and ellipsoid
        // outlines both come out as 64 points.
        String output = GameRun.run(dir,
                "cuiregion cuboid 0 60 0 4 70 4", "tick 5", "/rsv status",
                "cuiregion polygon 60 70 0 0 10 0 5 8", "tick 5", "/rsv status",
                "cuiregion cylinder 0 64 0 5 3 60 70", "tick 5", "/rsv status",
                "cuiregion ellipsoid 0 64 0 5 4 3", "tick 5", "/rsv status",
                "cuiregion polyhedron 0 0 0 10 0 0 0 0 10 10 5 10 5 5 5", "tick 5", "/rsv status",
                "cuiregion none", "tick 5", "/rsv status");

        assertTrue(output.contains("WorldEdit: cuboid outline, points=4 in minecraft:overworld"), output);
        assertTrue(output.contains("WorldEdit: polygon outline, points=3 in minecraft:overworld"), output);
        assertTrue(output.contains("WorldEdit: cylinder outline, points=64 in minecraft:overworld"), output);
        assertTrue(output.contains("WorldEdit: ellipsoid outline, points=64 in minecraft:overworld"), output);
        assertTrue(output.contains("WorldEdit: polyhedron outline, points=4 in minecraft:overworld"), output);
        // After "none" the mirrored region is dropped, so all three sources report no selection at
        // the very end of the output.
        assertTrue(output.endsWith("WorldEdit: no selection\nAxiom: no selection\nTest: no selection\n"), output);
    }

    @Test
    void newSelectionEventKeepsTheStaleRegionOffUntilTheNextPoints() throws Exception {
        // The cuboid is still the shown region after the selection event. Only the point events
        // that follow may bring a WorldEdit outline back.
        String output = GameRun.run(dir,
                "cuiregion cuboid 0 60 0 4 70 4", "tick 5",
                "cuievent selection cuboid", "tick 5", "/rsv status",
                "cuievent point 0 0 60 0", "cuievent point 1 4 70 4", "tick 5", "/rsv status");

        // Index 0 is the text before the first status block, so index 1 is the first status.
        String[] statuses = output.split("Region Selection Viewer");
        assertTrue(statuses[1].contains("suppressAfterClear=true"), statuses[1]);
        assertTrue(statuses[1].contains("WorldEdit: no selection"), statuses[1]);
        assertTrue(statuses[2].contains("WorldEdit: cuboid outline, points=4"), statuses[2]);
    }

    @Test
    void worldEditPollReadsTheSessionSelector() throws Exception {
        // After only //pos1 the poll reports an incomplete selection with p2 null. After //pos2
        // both corners give the box [1,64,1] -> [9,70,5].
        String output = GameRun.run(dir,
                "//pos1 1,64,1", "/rsv worldedit poll",
                "//pos2 9,70,5", "/rsv worldedit poll", "/rsv status");

        assertTrue(output.contains("last=Selection incomplete: p1=1,64,1, p2=null"), output);
        assertTrue(output.contains("WorldEdit: [1,64,1] -> [9,70,5] in minecraft:overworld"), output);
    }

    @Test
    void axiomBufferIsMirroredAsAFootprintOnItsPollTicks() throws Exception {
        // With the default axiomPollTicks of 10, nine ticks read nothing and the tenth mirrors the
        // buffer. 4x4 plus 2x2 columns give 20, with topY 65 from the second box. The rescan then
        // adds the single column at (20,20) at once, giving 21, without waiting for a tick.
        String output = GameRun.run(dir,
                "axiom 0 64 0 3 64 3", "axiom 10 64 10 11 65 11", "tick 9", "/rsv status", "tick 1", "/rsv status",
                "axiom 20 64 20 20 64 20", "/rsv axiom rescan", "/rsv status",
                "axiom clear", "tick 10", "/rsv status");

        String[] statuses = output.split("Region Selection Viewer");
        assertTrue(statuses[1].contains("Axiom: no selection"), statuses[1]);
        assertTrue(statuses[2].contains("Axiom: footprint, columns=20, bounds=[0,0] -> [11,11], topY=65 in minecraft:overworld"), statuses[2]);
        assertTrue(statuses[3].contains("Axiom: footprint, columns=21, bounds=[0,0] -> [20,20]"), statuses[3]);
        assertTrue(statuses[4].contains("status=Axiom selection cleared"), statuses[4]);
        assertTrue(statuses[4].contains("Axiom: no selection"), statuses[4]);
    }

    @Test
    void axiomLeftOutIsReportedAsNotLoaded() throws Exception {
        // Without axiom in --mods, a rescan reports that the mod id is not loaded instead of
        // trying to read it.
        String output = GameRun.run(dir, List.of("--mods", "xaerominimap,xaeroworldmap"), "/rsv axiom rescan", "/rsv status");

        assertTrue(output.contains("Axiom loaded=false, status=Axiom mod id not loaded"), output);
    }

    @Test
    void minimapTakesWorldEditCuiColoursOnlyWhenItIsLoaded() throws Exception {
        // Both runs use their own subdirectory of dir, so neither sees the other's config.
        // ffe04040 must appear only with WorldEditCUI loaded and ffffd700 only without it.
        String[] box = {"payload worldedit:cui p|0|0|64|0", "payload worldedit:cui p|1|20|70|12", "minimap"};

        String withCui = GameRun.run(dir.resolve("with"), box);
        String withoutCui = GameRun.run(dir.resolve("without"), List.of("--mods", "xaerominimap,xaeroworldmap"), box);

        assertTrue(withCui.contains("ffe04040"), withCui);
        assertFalse(withCui.contains("ffffd700"), withCui);
        assertTrue(withoutCui.contains("ffffd700"), withoutCui);
        assertFalse(withoutCui.contains("ffe04040"), withoutCui);
    }
}
