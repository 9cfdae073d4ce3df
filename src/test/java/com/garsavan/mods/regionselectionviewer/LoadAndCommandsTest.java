/*
 * Each test runs a fresh game process through GameRun.run in its own temporary directory, sends
 * console lines, and asserts on the printed text or on the properties file written under
 * dir/config. Every run is a separate JVM, so static mod state never carries between runs. Files
 * in dir do carry over, which lets one test check that a setting holds after a restart.
 */
package com.garsavan.mods.regionselectionviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The entrypoints, the /rsv commands and the CUI payload path, through the host runner.
 */
class LoadAndCommandsTest {
    /**
     * JUnit gives each test a new empty directory, so each one starts without a config file.
     */
    @TempDir
    Path dir;

    @Test
    void loadRunsTheEntrypointsAndWritesTheDefaultConfig() throws Exception {
        // "quit" ends the session at once, so the default config must already be written by
        // loading alone.
        String output = GameRun.run(dir, "quit");

        assertTrue(output.contains("Ran 1 main and 1 client entrypoint(s)"), output);
        Properties config = new Properties();
        // The config lives under dir/config, which the run's --dir option sets as the game
        // directory.
        try (Reader reader = Files.newBufferedReader(dir.resolve("config/region-selection-viewer.properties"))) {
            config.load(reader);
        }
        assertEquals("true", config.getProperty("minimapOverlayEnabled"));
        assertEquals("10", config.getProperty("axiomPollTicks"));
        assertEquals("2.0", config.getProperty("minimapBlocksPerPixel"));
    }

    @Test
    void statusReportsModsFlagsCalibrationDebugLinesAndEachSource() throws Exception {
        // --mods decides which mod ids count as loaded; the first assertion lists all five checked
        // ids with only the two given ones true.
        String output = GameRun.run(dir, List.of("--mods", "xaerominimap,worldedit"), "/rsv status");

        assertTrue(output.contains("Loaded mods: xaerominimap=true, xaeroworldmap=false, worldedit=true, worldeditcui=false, axiom=false"), output);
        assertTrue(output.contains("Overlays: minimap=true, worldmap=true, WorldEdit=true, Axiom=true"), output);
        assertTrue(output.contains("Minimap calibration: x=12, y=12, size=128, blocksPerPixel=2.0"), output);
        assertTrue(output.contains("WorldEdit API polls=0"), output);
        assertTrue(output.contains("WorldEditCUI packets=0"), output);
        assertTrue(output.contains("Axiom loaded=false"), output);
        assertTrue(output.contains("Renderer hooks:"), output);
        assertTrue(output.contains("Native renderer:"), output);
        // The per-source lines follow SelectionSource's declaration order, each on its own line.
        assertTrue(output.contains("WorldEdit: no selection\nAxiom: no selection\nTest: no selection"), output);
    }

    @Test
    void testBoxIsMadeAroundThePlayerAndCleared() throws Exception {
        // The player stands at (10.5, 70, -3.2). The expected bounds centre on the floored block
        // (10, 70, -4), with 16 blocks each way in X and Z and 8 in Y: x -6..26, y 62..78, z
        // -20..12.
        String output = GameRun.run(dir, "pos 10.5 70 -3.2", "/rsv test 16", "/rsv status", "/rsv clearTest", "/rsv status", "/rsv test 0");

        assertTrue(output.contains("Created a test selection box with radius 16."), output);
        assertTrue(output.contains("Test: [-6,62,-20] -> [26,78,12] in minecraft:overworld"), output);
        assertTrue(output.contains("Cleared test selection box.\n"), output);
        // "/rsv test 0" is rejected by argument parsing because the radius minimum is 1. Its error
        // must be the last output, after the cleared status.
        assertTrue(output.endsWith("Test: no selection\nSyntax error: Integer must not be less than 1, found 0\n"), output);
    }

    @Test
    void toggleIsSavedAndHoldsAfterARestart() throws Exception {
        // The first run saves the toggle. The second run is a new JVM on the same dir, so the
        // false value can only come from the saved file.
        assertTrue(GameRun.run(dir, "/rsv toggle worldmap").contains("World map overlay: false"));

        String output = GameRun.run(dir, "/rsv status");

        assertTrue(output.contains("Overlays: minimap=true, worldmap=false"), output);
    }

    @Test
    void calibrationIsSavedAndShownInStatus() throws Exception {
        // "worldmap 65" fails because the scale maximum is 64.0, so the earlier "worldmap 2" value
        // stays and shows as pixelsPerBlock=2.0.
        String output = GameRun.run(dir, "/rsv minimap 10 -20 160 1.5", "/rsv worldmap 2", "/rsv worldmap 65", "/rsv status");

        assertTrue(output.contains("Minimap overlay calibration saved."), output);
        assertTrue(output.contains("Syntax error: Double must not be more than 64.0"), output);
        assertTrue(output.contains("Minimap calibration: x=10, y=-20, size=160, blocksPerPixel=1.5"), output);
        assertTrue(output.contains("World map calibration: pixelsPerBlock=2.0, offset=0,0"), output);
        assertTrue(Files.readString(dir.resolve("config/region-selection-viewer.properties")).contains("minimapSize=160"));
    }

    @Test
    void cuiPointPayloadsMakeAWorldEditBoxAndOtherChannelsAreIgnored() throws Exception {
        // Payloads take the form "p|index|x|y|z". The other:cui line is on a different channel, so
        // only the two worldedit:cui lines are counted and parsed, giving corners (1,64,1) and
        // (9,70,5).
        String output = GameRun.run(dir,
                "payload worldedit:cui p|0|1|64|1",
                "payload other:cui p|1|50|50|50",
                "payload worldedit:cui p|1|9|70|5",
                "/rsv status");

        assertTrue(output.contains("WorldEditCUI packets=2, parsed=2"), output);
        assertTrue(output.contains("WorldEdit: [1,64,1] -> [9,70,5] in minecraft:overworld"), output);
    }

    @Test
    void dataGenerationCreatesOneEmptyPack() throws Exception {
        // Data generation runs without the client setup, so no config file appears and the output
        // is a single line.
        String output = GameRun.run(dir, List.of("--datagen"));

        assertEquals("Data generation: 1 pack(s) created, 0 file(s) written\n", output);
        assertFalse(Files.exists(dir.resolve("config/region-selection-viewer.properties")));
    }
}
