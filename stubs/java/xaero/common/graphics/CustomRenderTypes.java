// Stand-in for Xaero's custom render types: the map line layer.
package xaero.common.graphics;

import net.minecraft.class_1921;

public final class CustomRenderTypes {
    public static final class_1921 MAP_LINES = new class_1921("map_lines");

    private CustomRenderTypes() {
    }
}
