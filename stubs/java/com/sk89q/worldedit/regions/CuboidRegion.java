// Stand-in for WorldEdit's cuboid region between two positions.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public record CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
    public BlockVector3 getMinimumPoint() {
        return new BlockVector3(Math.min(pos1.x(), pos2.x()), Math.min(pos1.y(), pos2.y()), Math.min(pos1.z(), pos2.z()));
    }

    public BlockVector3 getMaximumPoint() {
        return new BlockVector3(Math.max(pos1.x(), pos2.x()), Math.max(pos1.y(), pos2.y()), Math.max(pos1.z(), pos2.z()));
    }
}
