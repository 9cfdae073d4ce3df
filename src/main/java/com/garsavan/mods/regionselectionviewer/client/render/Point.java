/*
 * Holds one projected screen position in double precision, before drawProjectedLine rounds it to
 * pixels.
 */
package com.garsavan.mods.regionselectionviewer.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
record Point(double x, double y) {
}
