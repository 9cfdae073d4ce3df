// Part of the host runner: it plays the frames in which Xaero's minimap and world map draw, and
// stands in for the game's renderer by writing the drawn lines to PNG files.
package host.game;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.render.MinimapFBORenderer;
import xaero.common.settings.ModSettings;
import xaero.hud.minimap.module.MinimapSession;
import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.lib.client.graphics.XaeroBufferProvider.Segment;
import xaero.map.MapProcessor;
import xaero.map.gui.GuiMap;

final class MapFrames {
    private static final int MINIMAP_BUFFER_SIZE = 512;
    private static final int SCREEN_WIDTH = 854;
    private static final int SCREEN_HEIGHT = 480;

    private final Path dir;
    private final MinimapFBORenderer minimapRenderer = new MinimapFBORenderer();
    private final MinimapProcessor minimapProcessor = new MinimapProcessor();
    private final XaeroBufferProvider minimapBuffers = new XaeroBufferProvider();
    private final XaeroBufferProvider worldMapBuffers = new XaeroBufferProvider();
    private final GuiMap worldMap = new GuiMap(new MapProcessor(), worldMapBuffers, 1.0);
    /**
     * The minimap's image, kept until it is drawn anew.
     */
    private List<Segment> minimapImage = List.of();

    MapFrames(Path dir) {
        this.dir = dir;
    }

    void minimap(class_310 client) {
        int redraws = minimapRenderer.redraws();
        class_243 position = new class_243(client.field_1724.method_23317(), 0.0, client.field_1724.method_23321());
        minimapRenderer.renderChunks(new MinimapSession(), minimapProcessor, position, client.field_1687.method_27983(), 1.0,
                MINIMAP_BUFFER_SIZE, MINIMAP_BUFFER_SIZE, 1.0F, 0.0F, 15, false, true, 0, 0.0, 1.0, false, false,
                new ModSettings(), minimapBuffers);
        List<Segment> drawn = minimapBuffers.takeDrawn();
        boolean reset = minimapRenderer.redraws() != redraws;
        if (reset) {
            minimapImage = drawn;
        }
        write(minimapImage, MINIMAP_BUFFER_SIZE, MINIMAP_BUFFER_SIZE, "minimap.png");
        System.out.println("minimap: " + drawn.size() + " segments drawn, image " + (reset ? "reset" : "kept")
                + colours(minimapImage) + ", wrote minimap.png");
    }

    void worldMap(Double scale) {
        if (scale != null) {
            worldMap.setScale(scale);
        }
        int clears = GuiMap.primaryScaleClears();
        worldMap.method_25394(new class_332(SCREEN_WIDTH, SCREEN_HEIGHT), SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 0.0F);
        List<Segment> drawn = worldMapBuffers.takeDrawn();
        boolean cleared = GuiMap.primaryScaleClears() != clears;
        write(drawn, SCREEN_WIDTH, SCREEN_HEIGHT, "worldmap.png");
        System.out.println("worldmap: " + drawn.size() + " segments drawn, cached map " + (cleared ? "cleared" : "kept")
                + colours(drawn) + ", wrote worldmap.png");
    }

    private static String colours(List<Segment> segments) {
        TreeSet<String> colours = new TreeSet<>();
        segments.forEach(segment -> colours.add(String.format(Locale.ROOT, "%08x", segment.color())));
        return colours.isEmpty() ? "" : ", colours " + String.join(" ", colours);
    }

    /**
     * Draws each segment in its colour and width on a dark ground, with a white cross at the
     * centre for the player.
     */
    private void write(List<Segment> segments, int width, int height, String fileName) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xFF202428, true));
        graphics.fillRect(0, 0, width, height);
        for (Segment segment : segments) {
            graphics.setColor(new Color(segment.color(), true));
            graphics.setStroke(new BasicStroke(segment.width()));
            graphics.drawLine(Math.round(segment.x1()), Math.round(segment.y1()), Math.round(segment.x2()), Math.round(segment.y2()));
        }
        graphics.setColor(Color.WHITE);
        graphics.setStroke(new BasicStroke(1.0F));
        graphics.drawLine(width / 2 - 4, height / 2, width / 2 + 4, height / 2);
        graphics.drawLine(width / 2, height / 2 - 4, width / 2, height / 2 + 4);
        graphics.dispose();
        try {
            Files.createDirectories(dir);
            ImageIO.write(image, "png", dir.resolve(fileName).toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
