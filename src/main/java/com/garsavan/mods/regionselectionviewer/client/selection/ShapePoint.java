/*
 * Holds one vertex of a SelectionShape outline as fractional x and z, without Y.
 */
package com.garsavan.mods.regionselectionviewer.client.selection;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ShapePoint(double x, double z) {
}
