package com.garsavan.mods.regionselectionviewer.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Screen-space rectangle in pixels, as left, top, right and bottom edges.
 */
@Environment(EnvType.CLIENT)
record Rect(int left, int top, int right, int bottom) {
}
