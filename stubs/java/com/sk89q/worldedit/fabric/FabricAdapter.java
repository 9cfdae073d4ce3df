// Stand-in for WorldEdit's Fabric adapter: game player and world to WorldEdit's own.
package com.sk89q.worldedit.fabric;

import net.minecraft.class_1937;
import net.minecraft.class_746;

public final class FabricAdapter {
    private FabricAdapter() {
    }

    public static FabricPlayer adapt(class_746 player) {
        return new FabricPlayer(player.method_5667());
    }

    public static FabricWorld adapt(class_1937 world) {
        return new FabricWorld(world.method_27983().method_29177().toString());
    }
}
