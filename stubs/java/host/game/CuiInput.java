// Part of the host runner: what WorldEditCUI shows (cuiregion) and the typed CUI events that the
// server sends it (cuievent).
package host.game;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_634;
import org.enginehub.worldeditcui.fabric.FabricModWorldEditCUI;
import org.enginehub.worldeditcui.protocol.CuiPayload;
import org.enginehub.worldeditcui.render.region.Region;

final class CuiInput {
    private CuiInput() {
    }

    static void handle(String[] words, class_634 packetListener) {
        if (words[0].equals("cuievent")) {
            CuiPayload.EventType event = CuiPayload.EventType.valueOf(words[1].toUpperCase(Locale.ROOT));
            packetListener.method_11152(new CuiPayload(event, List.of(words).subList(2, words.length)));
            return;
        }
        int[] n = Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray();
        Region region = switch (words[1]) {
            case "cuboid" -> new Region.Cuboid(n[0], n[1], n[2], n[3], n[4], n[5]);
            case "polygon" -> new Region.Polygon(n[0], n[1], Arrays.copyOfRange(n, 2, n.length));
            case "cylinder" -> new Region.Cylinder(n[0], n[1], n[2], n[3], n[4], n[5], n[6]);
            case "ellipsoid" -> new Region.Ellipsoid(n[0], n[1], n[2], n[3], n[4], n[5]);
            case "polyhedron" -> new Region.Polyhedron(n);
            case "none" -> null;
            default -> throw new IllegalArgumentException("unknown region kind " + words[1]);
        };
        FabricModWorldEditCUI.getInstance().getController().setSelection(region);
        System.out.println("WorldEditCUI region: " + words[1]);
    }
}
