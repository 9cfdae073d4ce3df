// Part of the host runner: WorldEdit's selection commands as the server would run them for the
// player, each printing one line.
package host.game;

import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.fabric.FabricAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegionSelector;

import net.minecraft.class_2338;
import net.minecraft.class_310;

final class WorldEditInput {
    private WorldEditInput() {
    }

    /**
     * //pos1 [X,Y,Z] and //pos2 [X,Y,Z] take the player's block when no position is given; //sel
     * clears the selection.
     */
    static void handle(class_310 client, String[] words) {
        CuboidRegionSelector selector = WorldEdit.getInstance().getSessionManager()
                .get(FabricAdapter.adapt(client.field_1724))
                .getRegionSelector(FabricAdapter.adapt(client.field_1687));
        switch (words[0]) {
            case "//pos1", "//pos2" -> {
                BlockVector3 position = position(client, words);
                if (words[0].equals("//pos1")) {
                    selector.selectPrimary(position);
                } else {
                    selector.selectSecondary(position);
                }
                System.out.println((words[0].equals("//pos1") ? "First" : "Second") + " position set to ("
                        + position.x() + ", " + position.y() + ", " + position.z() + ").");
            }
            case "//sel" -> {
                selector.clear();
                System.out.println("Selection cleared.");
            }
            default -> System.out.println("Unknown WorldEdit command: " + words[0]);
        }
    }

    private static BlockVector3 position(class_310 client, String[] words) {
        if (words.length < 2) {
            class_2338 block = client.field_1724.method_24515();
            return new BlockVector3(block.method_10263(), block.method_10264(), block.method_10260());
        }
        // X,Y,Z needs three comma-separated integers; spaces around each are allowed.
        String[] xyz = words[1].split(",");
        return new BlockVector3(Integer.parseInt(xyz[0].trim()), Integer.parseInt(xyz[1].trim()), Integer.parseInt(xyz[2].trim()));
    }
}
