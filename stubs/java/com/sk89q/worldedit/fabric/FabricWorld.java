// Stand-in for WorldEdit's Fabric world, known by its dimension id.
package com.sk89q.worldedit.fabric;

public record FabricWorld(String dimension) {
}
