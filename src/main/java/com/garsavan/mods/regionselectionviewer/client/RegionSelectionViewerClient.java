/*
 * Client entry point: loads the config, registers client commands, then attaches the Axiom and
 * WorldEdit CUI bridges to the end of every client tick. The config is loaded first so that the
 * tick handlers, which read RsvConfig.get(), see loaded values from their first call.
 */
package com.garsavan.mods.regionselectionviewer.client;

import com.garsavan.mods.regionselectionviewer.client.bridge.AxiomSelectionPoller;
import com.garsavan.mods.regionselectionviewer.client.bridge.WorldEditCuiBridge;
import com.garsavan.mods.regionselectionviewer.client.command.RsvClientCommands;
import com.garsavan.mods.regionselectionviewer.client.config.RsvConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

@Environment(EnvType.CLIENT)
public class RegionSelectionViewerClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		RsvConfig.load();
		RsvClientCommands.register();

		ClientTickEvents.END_CLIENT_TICK.register(AxiomSelectionPoller::tick);
		ClientTickEvents.END_CLIENT_TICK.register(WorldEditCuiBridge::tick);
	}
}
