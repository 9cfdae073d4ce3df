/*
 * Points the loader at a temporary config dir before each test, then loads RsvConfig from the
 * properties file there. The tests cover writing defaults when the file is missing, falling back
 * per key when values do not parse, and sharing the loaded instance.
 */
package com.garsavan.mods.regionselectionviewer.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RsvConfigTest {
    @TempDir
    Path configDir;

    private Path file;

    @BeforeEach
    void hostConfigDir() {
        // The mod set is empty because only the config directory matters here.
        FabricLoader.host(configDir, Set.of());
        file = configDir.resolve("region-selection-viewer.properties");
    }

    @Test
    void missingFileIsWrittenWithDefaults() throws Exception {
        RsvConfig cfg = RsvConfig.load();

        assertEquals(128, cfg.minimapSize);
        String written = Files.readString(file);
        assertTrue(written.contains("minimapSize=128"), written);
        assertTrue(written.contains("showLabels=false"), written);
    }

    @Test
    void unreadableValuesFallBackAndPollTicksAreAtLeastOne() throws Exception {
        // " 40 " still parses as 40, so values are trimmed. axiomPollTicks=0 is raised to the
        // minimum of 1.
        Files.writeString(file, "minimapSize=big\nminimapBlocksPerPixel=x\nshowLabels=yes\nminimapX= 40 \naxiomPollTicks=0\n");

        RsvConfig cfg = RsvConfig.load();

        assertEquals(128, cfg.minimapSize);
        assertEquals(2.0, cfg.minimapBlocksPerPixel);
        // Any word but "true" reads as false.
        assertFalse(cfg.showLabels);
        assertEquals(40, cfg.minimapX);
        assertEquals(1, cfg.axiomPollTicks);
        // The file is written back with the fallback values, so "big" is replaced by the default
        // 128.
        assertTrue(Files.readString(file).contains("minimapSize=128"));
    }

    @Test
    void loadReplacesTheSharedInstance() throws Exception {
        Files.writeString(file, "minimapOverlayEnabled=false\n");

        RsvConfig cfg = RsvConfig.load();

        // load() both returns the instance and installs it as the one get() gives.
        assertEquals(cfg, RsvConfig.get());
        assertFalse(RsvConfig.get().minimapOverlayEnabled);
    }
}
