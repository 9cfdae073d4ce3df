/*
 * Common mod entry point whose initialization hook is empty.
 */
package com.garsavan.mods.regionselectionviewer;

import net.fabricmc.api.ModInitializer;

public class RegionSelectionViewer implements ModInitializer {
	@Override
	public void onInitialize() {
	}
}
