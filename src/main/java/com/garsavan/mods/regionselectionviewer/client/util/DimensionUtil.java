package com.garsavan.mods.regionselectionviewer.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class DimensionUtil {
    private DimensionUtil() {
    }

    /**
     * The client world's dimension id, such as "minecraft:overworld"; "unknown" while no world is
     * loaded.
     */
    public static String currentDimensionId(class_310 client) {
        // A null client and a client with no world both give "unknown", the fallback RegionBox
        // also uses.
        if (client == null || client.field_1687 == null) {
            return "unknown";
        }
        return client.field_1687.method_27983().method_29177().toString();
    }
}
