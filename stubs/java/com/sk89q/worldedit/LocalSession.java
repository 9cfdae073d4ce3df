// Stand-in for WorldEdit's per-player session: a cuboid selector tied to the world it was made in.
package com.sk89q.worldedit;

import com.sk89q.worldedit.fabric.FabricWorld;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.CuboidRegionSelector;

public class LocalSession {
    private FabricWorld selectionWorld;
    private CuboidRegionSelector selector = new CuboidRegionSelector();

    public FabricWorld getSelectionWorld() {
        return selectionWorld;
    }

    /**
     * A selector asked for in another world starts empty there.
     */
    public CuboidRegionSelector getRegionSelector(FabricWorld world) {
        if (!world.equals(selectionWorld)) {
            selector = new CuboidRegionSelector();
            selectionWorld = world;
        }
        return selector;
    }

    public CuboidRegion getSelection(FabricWorld world) throws IncompleteRegionException {
        CuboidRegionSelector selected = getRegionSelector(world);
        return new CuboidRegion(selected.getPrimaryPosition(), selected.getSecondaryPosition());
    }
}
