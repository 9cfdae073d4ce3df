/*
 * Each test builds a WorldEdit box from two CUI payloads, then asks for map frames with the
 * "minimap" and "worldmap" console lines. frames() reduces every printed frame report to its map
 * name, segment count and cache state. The tests check how many outline segments were drawn and
 * whether the map image or cached map was reset, cleared or kept between frames.
 */
package com.garsavan.mods.regionselectionviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two Xaero mixins, woven into the map stand-ins, drawing a WorldEdit box into map frames.
 */
class MapFramesTest {
    /**
     * Corners (0,64,0) and (20,70,12); most tests send them in this order before any frame.
     */
    private static final String[] BOX = {"payload worldedit:cui p|0|0|64|0", "payload worldedit:cui p|1|20|70|12"};
    /**
     * Groups: 1 the map, 2 the segment count, 3 the cache word, 4 its state.
     */
    private static final Pattern FRAME = Pattern.compile("(minimap|worldmap): (\\d+) segments drawn, (image|cached map) (\\w+)");

    @TempDir
    Path dir;

    @Test
    void minimapRedrawsItsImageOnlyWhenTheSelectionChanges() throws Exception {
        // The second frame has an unchanged selection and keeps its image. The payload then moves
        // a corner from x=20 to x=21, so the third frame must reset it.
        List<String[]> frames = frames(GameRun.run(dir, BOX[0], BOX[1], "minimap", "minimap", "payload worldedit:cui p|1|21|70|12", "minimap"));

        assertTrue(Integer.parseInt(frames.get(0)[1]) > 40);
        assertEquals("reset", frames.get(0)[2]);
        assertEquals("0", frames.get(1)[1]);
        assertEquals("kept", frames.get(1)[2]);
        assertEquals("reset", frames.get(2)[2]);
        // The box outline's top-left corner, 4 pixels a block from the player at the centre.
        BufferedImage image = ImageIO.read(dir.resolve("minimap.png").toFile());
        // 0xFFE04040 is the colour ModBridgesTest expects when WorldEditCUI is among the loaded
        // mods, as it is by default here.
        assertEquals(0xFFE04040, image.getRGB(254 + 42, 254));
    }

    @Test
    void minimapOverlayToggledOffDrawsNothing() throws Exception {
        List<String[]> frames = frames(GameRun.run(dir, BOX[0], BOX[1], "/rsv toggle minimap", "minimap"));

        assertEquals("0", frames.get(0)[1]);
        assertEquals("reset", frames.get(0)[2]);
    }

    @Test
    void worldMapDrawsEveryFrameAndClearsItsCacheOnlyOnChange() throws Exception {
        // "worldmap 2" draws a frame at scale 2, and the plain "worldmap" draws again with nothing
        // changed. The dim line then moves the client to the Nether while the box stays in the
        // overworld.
        List<String[]> frames = frames(GameRun.run(dir, BOX[0], BOX[1], "worldmap 2", "worldmap", "dim minecraft:the_nether", "worldmap"));

        assertTrue(Integer.parseInt(frames.get(0)[1]) > 40);
        assertEquals("cleared", frames.get(0)[2]);
        // Equal counts show the world map redraws the outline each frame even while its cache is
        // kept.
        assertEquals(frames.get(0)[1], frames.get(1)[1]);
        assertEquals("kept", frames.get(1)[2]);
        // A selection made in another dimension is not drawn.
        assertEquals("0", frames.get(2)[1]);
    }

    @Test
    void worldMapOverlayToggledOffDrawsNothing() throws Exception {
        List<String[]> frames = frames(GameRun.run(dir, BOX[0], BOX[1], "/rsv toggle worldmap", "worldmap"));

        assertEquals("0", frames.get(0)[1]);
    }

    /**
     * Each frame line as its map, segment count, cache word and cache state.
     */
    private static List<String[]> frames(String output) {
        Matcher matcher = FRAME.matcher(output);
        // Group 3 is dropped, so index 2 of each array is the state word, not the cache word.
        return matcher.results().map(result -> new String[]{result.group(1), result.group(2), result.group(4)}).toList();
    }
}
