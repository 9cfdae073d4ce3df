package com.garsavan.mods.regionselectionviewer.client.selection;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Where a selection came from; status lists the sources in this order.
 */
@Environment(EnvType.CLIENT)
public enum SelectionSource {
    /**
     * Declaration order is the order of the status lines, WorldEdit, Axiom, then Test; reordering
     * these changes that output.
     */
    WORLDEDIT("WorldEdit"),
    AXIOM("Axiom"),
    TEST("Test");

    private final String displayName;

    SelectionSource(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
