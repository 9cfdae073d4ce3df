// Stand-in for WorldEdit's Fabric player, known by its id.
package com.sk89q.worldedit.fabric;

import java.util.UUID;

public record FabricPlayer(UUID getUniqueId) {
}
