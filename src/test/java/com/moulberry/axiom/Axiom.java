// Test fixture under one of the root names AxiomSelectionPoller scans: a selection object handed
// out by an accessor and replaced when the selection changes, its corners three levels below it.
package com.moulberry.axiom;

import net.minecraft.class_2338;

public final class Axiom {
    private static Object selection;

    private Axiom() {
    }

    public static Object getSelection() {
        return selection;
    }

    public static void select(class_2338 min, class_2338 max) {
        // For the same corners the new object equals the old by record equality; only its identity
        // changes.
        selection = new Nest(new Nest(new Nest(new Corners(min, max))));
    }

    private record Nest(Object inner) {
    }

    private record Corners(class_2338 min, class_2338 max) {
    }
}
