/*
 * Registers the client-side rsv command tree and routes each subcommand to a handler that reads or
 * changes shared state. status prints mod presence, config flags, calibration values, each
 * bridge's and renderer's debugStatus line, and the stored selection for every SelectionSource.
 * test and clearTest manage SelectionStore's test boxes, and the axiom rescan and worldedit poll
 * subcommands trigger those bridges at once. toggle and calibration subcommands edit the RsvConfig
 * singleton and save it immediately. Every handler returns 1 as its success count.
 */
package com.garsavan.mods.regionselectionviewer.client.command;

import com.garsavan.mods.regionselectionviewer.client.bridge.AxiomSelectionPoller;
import com.garsavan.mods.regionselectionviewer.client.bridge.WorldEditCuiBridge;
import com.garsavan.mods.regionselectionviewer.client.bridge.WorldEditSelectionPoller;
import com.garsavan.mods.regionselectionviewer.client.config.RsvConfig;
import com.garsavan.mods.regionselectionviewer.client.render.OverlayRenderer;
import com.garsavan.mods.regionselectionviewer.client.render.XaeroMapSelectionRenderer;
import com.garsavan.mods.regionselectionviewer.client.selection.RegionBox;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionFootprint;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionShape;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

/**
 * Client-side commands for testing and calibrating the overlays.
 */
@Environment(EnvType.CLIENT)
public final class RsvClientCommands {
    private RsvClientCommands() {
    }

    /**
     * The tree is built inside the ClientCommandRegistrationCallback listener. Nothing is
     * registered directly here; the tree is added each time that event fires.
     */
    public static void register() {
        // Brigadier enforces the argument ranges before any handler runs. radius is 1..2048,
        // minimap x and y are -4000..4000, size is 32..1024, blocksPerPixel is 0.1..128 and
        // pixelsPerBlock is 0.01..64, so the handlers store values without further checks. Minimap
        // calibration executes only once all four arguments are given; "rsv minimap 10 10" has no
        // executes and is rejected as incomplete.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("rsv")
                        .then(ClientCommandManager.literal("status")
                                .executes(context -> status(context.getSource())))
                        .then(ClientCommandManager.literal("test")
                                .then(ClientCommandManager.argument("radius", IntegerArgumentType.integer(1, 2048))
                                        .executes(context -> test(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                        .then(ClientCommandManager.literal("clearTest")
                                .executes(context -> clearTest(context.getSource())))
                        .then(ClientCommandManager.literal("axiom")
                                .then(ClientCommandManager.literal("rescan")
                                        .executes(context -> rescanAxiom(context.getSource()))))
                        .then(ClientCommandManager.literal("worldedit")
                                .then(ClientCommandManager.literal("poll")
                                        .executes(context -> pollWorldEdit(context.getSource()))))
                        .then(ClientCommandManager.literal("toggle")
                                .then(ClientCommandManager.literal("minimap")
                                        .executes(context -> toggleMinimap(context.getSource())))
                                .then(ClientCommandManager.literal("worldmap")
                                        .executes(context -> toggleWorldMap(context.getSource())))
                                .then(ClientCommandManager.literal("worldedit")
                                        .executes(context -> toggleWorldEdit(context.getSource())))
                                .then(ClientCommandManager.literal("axiom")
                                        .executes(context -> toggleAxiom(context.getSource())))
                                .then(ClientCommandManager.literal("labels")
                                        .executes(context -> toggleLabels(context.getSource())))
                                .then(ClientCommandManager.literal("requireXaero")
                                        .executes(context -> toggleRequireXaero(context.getSource()))))
                        .then(ClientCommandManager.literal("minimap")
                                .then(ClientCommandManager.argument("x", IntegerArgumentType.integer(-4000, 4000))
                                        .then(ClientCommandManager.argument("y", IntegerArgumentType.integer(-4000, 4000))
                                                .then(ClientCommandManager.argument("size", IntegerArgumentType.integer(32, 1024))
                                                        .then(ClientCommandManager.argument("blocksPerPixel", DoubleArgumentType.doubleArg(0.1D, 128.0D))
                                                                .executes(context -> minimap(
                                                                        context.getSource(),
                                                                        IntegerArgumentType.getInteger(context, "x"),
                                                                        IntegerArgumentType.getInteger(context, "y"),
                                                                        IntegerArgumentType.getInteger(context, "size"),
                                                                        DoubleArgumentType.getDouble(context, "blocksPerPixel")
                                                                )))))))
                        .then(ClientCommandManager.literal("worldmap")
                                .then(ClientCommandManager.argument("pixelsPerBlock", DoubleArgumentType.doubleArg(0.01D, 64.0D))
                                        .executes(context -> worldMapScale(context.getSource(), DoubleArgumentType.getDouble(context, "pixelsPerBlock")))))
        ));
    }

    /**
     * Sends each diagnostic as its own feedback line and only reads state. The loop at the end
     * lists every SelectionSource value, including sources with nothing stored.
     */
    private static int status(FabricClientCommandSource source) {
        RsvConfig cfg = RsvConfig.get();
        source.sendFeedback(class_2561.method_43470("Region Selection Viewer"));
        source.sendFeedback(class_2561.method_43470("Loaded mods: xaerominimap=" + loaded("xaerominimap")
                + ", xaeroworldmap=" + loaded("xaeroworldmap")
                + ", worldedit=" + loaded("worldedit")
                + ", worldeditcui=" + loaded("worldeditcui")
                + ", axiom=" + loaded("axiom")));
        source.sendFeedback(class_2561.method_43470("Overlays: minimap=" + cfg.minimapOverlayEnabled + ", worldmap=" + cfg.worldMapOverlayEnabled + ", WorldEdit=" + cfg.worldEditSelectionsEnabled + ", Axiom=" + cfg.axiomSelectionsEnabled));
        source.sendFeedback(class_2561.method_43470("Minimap calibration: x=" + cfg.minimapX + ", y=" + cfg.minimapY + ", size=" + cfg.minimapSize + ", blocksPerPixel=" + cfg.minimapBlocksPerPixel));
        source.sendFeedback(class_2561.method_43470("World map calibration: pixelsPerBlock=" + cfg.worldMapPixelsPerBlock + ", offset=" + cfg.worldMapOffsetX + "," + cfg.worldMapOffsetY));
        source.sendFeedback(class_2561.method_43470(WorldEditSelectionPoller.debugStatus()));
        source.sendFeedback(class_2561.method_43470(WorldEditCuiBridge.debugStatus()));
        source.sendFeedback(class_2561.method_43470(AxiomSelectionPoller.debugStatus()));
        source.sendFeedback(class_2561.method_43470(OverlayRenderer.debugStatus()));
        source.sendFeedback(class_2561.method_43470(XaeroMapSelectionRenderer.debugStatus()));

        for (SelectionSource selectionSource : SelectionSource.values()) {
            SelectionFootprint footprint = SelectionStore.getFootprint(selectionSource);
            SelectionShape shape = SelectionStore.getShape(selectionSource);
            RegionBox box = SelectionStore.get(selectionSource);
            // Each source is shown in its richest stored form: footprint first, then shape, then
            // box. A source holding both a footprint and a box therefore prints only the
            // footprint.
            String status = footprint != null ? format(footprint) : shape != null ? format(shape) : box == null ? "no selection" : format(box);
            source.sendFeedback(class_2561.method_43470(selectionSource.displayName() + ": " + status));
        }
        return 1;
    }

    /**
     * The radius reaching SelectionStore.createTestBox has already been limited to 1..2048 by the
     * argument type.
     */
    private static int test(FabricClientCommandSource source, int radius) {
        SelectionStore.createTestBox(radius);
        source.sendFeedback(class_2561.method_43470("Created a test selection box with radius " + radius + "."));
        return 1;
    }

    private static int clearTest(FabricClientCommandSource source) {
        // Clears test selections through SelectionStore without touching the WorldEdit or Axiom
        // entries handled elsewhere.
        SelectionStore.clearTests();
        source.sendFeedback(class_2561.method_43470("Cleared test selection box."));
        return 1;
    }

    /**
     * Polls WorldEdit immediately and echoes its debug line. An exception thrown by pollNow isn't
     * caught here, and the debug line is then not sent.
     */
    private static int pollWorldEdit(FabricClientCommandSource source) {
        WorldEditSelectionPoller.pollNow();
        source.sendFeedback(class_2561.method_43470(WorldEditSelectionPoller.debugStatus()));
        return 1;
    }

    /**
     * Only requests the rescan; the feedback confirms the request, not its outcome.
     */
    private static int rescanAxiom(FabricClientCommandSource source) {
        AxiomSelectionPoller.rescanNow();
        source.sendFeedback(class_2561.method_43470("Requested an Axiom selection reflection rescan."));
        return 1;
    }

    /**
     * Each toggle flips one boolean on the shared config, saves at once and echoes the new value.
     * The toggles differ only in the field they change.
     */
    private static int toggleMinimap(FabricClientCommandSource source) {
        RsvConfig cfg = RsvConfig.get();
        cfg.minimapOverlayEnabled = !cfg.minimapOverlayEnabled;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("Minimap overlay: " + cfg.minimapOverlayEnabled));
        return 1;
    }

    private static int toggleWorldMap(FabricClientCommandSource source) {
        RsvConfig cfg = RsvConfig.get();
        cfg.worldMapOverlayEnabled = !cfg.worldMapOverlayEnabled;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("World map overlay: " + cfg.worldMapOverlayEnabled));
        return 1;
    }

    private static int toggleWorldEdit(FabricClientCommandSource source) {
        RsvConfig cfg = RsvConfig.get();
        cfg.worldEditSelectionsEnabled = !cfg.worldEditSelectionsEnabled;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("WorldEdit selections: " + cfg.worldEditSelectionsEnabled));
        return 1;
    }

    private static int toggleAxiom(FabricClientCommandSource source) {
        RsvConfig cfg = RsvConfig.get();
        cfg.axiomSelectionsEnabled = !cfg.axiomSelectionsEnabled;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("Axiom selections: " + cfg.axiomSelectionsEnabled));
        return 1;
    }

    private static int toggleLabels(FabricClientCommandSource source) {
        RsvConfig cfg = RsvConfig.get();
        cfg.showLabels = !cfg.showLabels;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("Overlay labels: " + cfg.showLabels));
        return 1;
    }

    private static int toggleRequireXaero(FabricClientCommandSource source) {
        // Flips whether overlays wait for the Xaero mods. The check itself happens wherever the
        // flag is read, not in this class.
        RsvConfig cfg = RsvConfig.get();
        cfg.requireXaeroLoaded = !cfg.requireXaeroLoaded;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("Require Xaero mods before drawing overlays: " + cfg.requireXaeroLoaded));
        return 1;
    }

    /**
     * Overwrites all four minimap calibration values and saves once. x and y may be negative
     * within -4000..4000, and nothing here compares them with the window size.
     */
    private static int minimap(FabricClientCommandSource source, int x, int y, int size, double blocksPerPixel) {
        RsvConfig cfg = RsvConfig.get();
        cfg.minimapX = x;
        cfg.minimapY = y;
        cfg.minimapSize = size;
        cfg.minimapBlocksPerPixel = blocksPerPixel;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("Minimap overlay calibration saved."));
        return 1;
    }

    /**
     * Changes only the world-map scale. The world-map offsets printed by status keep their values,
     * and no subcommand in this tree sets them.
     */
    private static int worldMapScale(FabricClientCommandSource source, double pixelsPerBlock) {
        RsvConfig cfg = RsvConfig.get();
        cfg.worldMapPixelsPerBlock = pixelsPerBlock;
        cfg.save();
        source.sendFeedback(class_2561.method_43470("World map overlay scale saved."));
        return 1;
    }

    /**
     * Asks Fabric Loader by mod id, so status reports whether a mod is present, not whether its
     * integration is working.
     */
    private static boolean loaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    /**
     * Prints the minimum and maximum corners followed by the dimension key, for example "[0,60,0]
     * -> [15,70,15] in " plus the key.
     */
    private static String format(RegionBox box) {
        return "[" + box.minX() + "," + box.minY() + "," + box.minZ() + "] -> ["
                + box.maxX() + "," + box.maxY() + "," + box.maxZ() + "] in " + box.dimensionKey();
    }

    /**
     * Reports the shape kind and the number of outline points, not the points themselves.
     */
    private static String format(SelectionShape shape) {
        return shape.kind() + " outline, points=" + shape.outline().size() + " in " + shape.dimensionKey();
    }

    /**
     * A footprint has horizontal bounds only, in x and z, plus one topY. columns is the number of
     * cells, so a 3 by 4 filled area would report 12 if each column has its own cell.
     */
    private static String format(SelectionFootprint footprint) {
        return "footprint, columns=" + footprint.cells().size()
                + ", bounds=[" + footprint.minX() + "," + footprint.minZ() + "] -> ["
                + footprint.maxX() + "," + footprint.maxZ() + "]"
                + ", topY=" + footprint.topY() + " in " + footprint.dimensionKey();
    }
}
