// Stand-in for Axiom's selection: the current selection buffer, replaced on every change.
package com.moulberry.axiom.clipboard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2338;

public final class Selection {
    private static SelectionBuffer buffer = new SelectionBuffer(Set.of());

    private Selection() {
    }

    public static SelectionBuffer getSelectionBuffer() {
        return buffer;
    }

    /**
     * Adds every block of the box between the two corners; blocks already selected stay once.
     */
    public static void addBox(int x1, int y1, int z1, int x2, int y2, int z2) {
        Set<class_2338> blocks = new LinkedHashSet<>(buffer.blocks());
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    blocks.add(new class_2338(x, y, z));
                }
            }
        }
        buffer = new SelectionBuffer(blocks);
    }

    public static void clear() {
        buffer = new SelectionBuffer(Set.of());
    }
}
