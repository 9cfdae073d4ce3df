// Stand-in for WorldEditCUI's Fabric mod entry: the one instance and its controller.
package org.enginehub.worldeditcui.fabric;

import org.enginehub.worldeditcui.WorldEditCUI;

public final class FabricModWorldEditCUI {
    private static final FabricModWorldEditCUI INSTANCE = new FabricModWorldEditCUI();

    private final WorldEditCUI controller = new WorldEditCUI();

    private FabricModWorldEditCUI() {
    }

    public static FabricModWorldEditCUI getInstance() {
        return INSTANCE;
    }

    public WorldEditCUI getController() {
        return controller;
    }
}
