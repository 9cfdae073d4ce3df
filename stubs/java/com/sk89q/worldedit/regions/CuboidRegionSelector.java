// Stand-in for WorldEdit's cuboid selector: the two clicked positions.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.math.BlockVector3;

public class CuboidRegionSelector {
    private BlockVector3 position1;
    private BlockVector3 position2;

    public void selectPrimary(BlockVector3 position) {
        // WorldEdit's version returns whether the position changed; this one only stores it.
        position1 = position;
    }

    public void selectSecondary(BlockVector3 position) {
        position2 = position;
    }

    public void clear() {
        position1 = null;
        position2 = null;
    }

    public BlockVector3 getPrimaryPosition() throws IncompleteRegionException {
        if (position1 == null) {
            throw new IncompleteRegionException();
        }
        return position1;
    }

    public BlockVector3 getSecondaryPosition() throws IncompleteRegionException {
        if (position2 == null) {
            throw new IncompleteRegionException();
        }
        return position2;
    }
}
