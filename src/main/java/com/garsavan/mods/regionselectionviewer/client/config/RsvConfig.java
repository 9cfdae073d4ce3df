/*
 * Holds the client settings as public fields with built-in defaults and keeps them in a properties
 * file in the Fabric config directory. get() creates one shared instance on first use through
 * load(). load() starts from the defaults, replaces each value found in the file, and writes the
 * merged result back through save(). Read and write errors are swallowed, so a bad or missing file
 * never stops loading; the defaults or current values are used instead.
 */
package com.garsavan.mods.regionselectionviewer.client.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class RsvConfig {
    private static final String FILE_NAME = "region-selection-viewer.properties";

    /**
     * Shared instance, set by every load() call, so calling load() directly rereads the file and
     * replaces what get() returns.
     */
    private static RsvConfig instance;

    /**
     * These defaults apply when the file is absent, unreadable or lacks a key; each field uses the
     * same key name in load() and save().
     */
    public boolean minimapOverlayEnabled = true;
    public boolean worldMapOverlayEnabled = true;
    public boolean worldEditSelectionsEnabled = true;
    public boolean axiomSelectionsEnabled = true;
    public boolean showLabels = false;
    public boolean rotateMinimapWithPlayer = false;
    public boolean requireXaeroLoaded = true;

    public int minimapX = 12;
    public int minimapY = 12;
    public int minimapSize = 128;
    public double minimapBlocksPerPixel = 2.0;
    public double worldMapPixelsPerBlock = 1.0;
    public int worldMapOffsetX = 0;
    public int worldMapOffsetY = 0;
    public int axiomPollTicks = 10;

    private RsvConfig() {
    }

    /**
     * Only the first call reads the disk; later calls return the cached instance even if the file
     * has changed since.
     */
    public static RsvConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    public static RsvConfig load() {
        // Each load starts from a fresh object, so keys missing from the file take the field
        // initialisers' defaults rather than earlier in-memory values.
        RsvConfig cfg = new RsvConfig();
        Path path = path();
        if (Files.exists(path)) {
            Properties props = new Properties();
            try (Reader reader = Files.newBufferedReader(path)) {
                props.load(reader);
                cfg.minimapOverlayEnabled = bool(props, "minimapOverlayEnabled", cfg.minimapOverlayEnabled);
                cfg.worldMapOverlayEnabled = bool(props, "worldMapOverlayEnabled", cfg.worldMapOverlayEnabled);
                cfg.worldEditSelectionsEnabled = bool(props, "worldEditSelectionsEnabled", cfg.worldEditSelectionsEnabled);
                cfg.axiomSelectionsEnabled = bool(props, "axiomSelectionsEnabled", cfg.axiomSelectionsEnabled);
                cfg.showLabels = bool(props, "showLabels", cfg.showLabels);
                cfg.rotateMinimapWithPlayer = bool(props, "rotateMinimapWithPlayer", cfg.rotateMinimapWithPlayer);
                cfg.requireXaeroLoaded = bool(props, "requireXaeroLoaded", cfg.requireXaeroLoaded);
                cfg.minimapX = integer(props, "minimapX", cfg.minimapX);
                cfg.minimapY = integer(props, "minimapY", cfg.minimapY);
                cfg.minimapSize = integer(props, "minimapSize", cfg.minimapSize);
                cfg.minimapBlocksPerPixel = dbl(props, "minimapBlocksPerPixel", cfg.minimapBlocksPerPixel);
                cfg.worldMapPixelsPerBlock = dbl(props, "worldMapPixelsPerBlock", cfg.worldMapPixelsPerBlock);
                cfg.worldMapOffsetX = integer(props, "worldMapOffsetX", cfg.worldMapOffsetX);
                cfg.worldMapOffsetY = integer(props, "worldMapOffsetY", cfg.worldMapOffsetY);
                // Clamped to at least 1 after parsing, so a stored 0 or -5 loads as 1, and that
                // clamped value is what save() writes back.
                cfg.axiomPollTicks = Math.max(1, integer(props, "axiomPollTicks", cfg.axiomPollTicks));
            } catch (IOException ignored) {
                // A file that can't be read is left as it is; this session keeps the defaults.
                instance = cfg;
                return cfg;
            }
        }
        instance = cfg;
        // Writes the file back on every load that read it or found none, so a missing file is
        // created with defaults and missing or unparsable keys are filled with their current values.
        cfg.save();
        return cfg;
    }

    /**
     * Writes all fifteen keys from the current field values over the whole file, so any other keys
     * in the file are dropped.
     */
    public void save() {
        Properties props = new Properties();
        props.setProperty("minimapOverlayEnabled", Boolean.toString(minimapOverlayEnabled));
        props.setProperty("worldMapOverlayEnabled", Boolean.toString(worldMapOverlayEnabled));
        props.setProperty("worldEditSelectionsEnabled", Boolean.toString(worldEditSelectionsEnabled));
        props.setProperty("axiomSelectionsEnabled", Boolean.toString(axiomSelectionsEnabled));
        props.setProperty("showLabels", Boolean.toString(showLabels));
        props.setProperty("rotateMinimapWithPlayer", Boolean.toString(rotateMinimapWithPlayer));
        props.setProperty("requireXaeroLoaded", Boolean.toString(requireXaeroLoaded));
        props.setProperty("minimapX", Integer.toString(minimapX));
        props.setProperty("minimapY", Integer.toString(minimapY));
        props.setProperty("minimapSize", Integer.toString(minimapSize));
        props.setProperty("minimapBlocksPerPixel", Double.toString(minimapBlocksPerPixel));
        props.setProperty("worldMapPixelsPerBlock", Double.toString(worldMapPixelsPerBlock));
        props.setProperty("worldMapOffsetX", Integer.toString(worldMapOffsetX));
        props.setProperty("worldMapOffsetY", Integer.toString(worldMapOffsetY));
        props.setProperty("axiomPollTicks", Integer.toString(axiomPollTicks));

        Path path = path();
        try {
            // Creates the config directory first in case it does not exist yet; an IO failure here
            // or while writing is ignored, so the caller never sees an error.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                props.store(writer, "Region Selection Viewer client config");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * A missing key keeps the fallback, but any present value other than a case-insensitive "true"
     * parses as false, e.g. "yes" loads as false.
     */
    private static boolean bool(Properties props, String key, boolean fallback) {
        String value = props.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    /**
     * The fallback's text is the default, so a missing key parses back to the fallback; spaces are
     * trimmed, so " 20 " gives 20, while "abc" or "2.5" keeps the fallback.
     */
    private static int integer(Properties props, String key, int fallback) {
        try {
            return Integer.parseInt(props.getProperty(key, Integer.toString(fallback)).trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Same scheme as integer() for doubles: " 1.5 " gives 1.5 and unparsable text keeps the
     * fallback.
     */
    private static double dbl(Properties props, String key, double fallback) {
        try {
            return Double.parseDouble(props.getProperty(key, Double.toString(fallback)).trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
