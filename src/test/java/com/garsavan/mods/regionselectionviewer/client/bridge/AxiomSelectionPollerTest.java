/*
 * Runs in the test's own JVM and calls the poller directly instead of going through a game run.
 * The loader is pointed at a temporary config dir with axiom marked loaded, and a client is built
 * in the overworld. One selection is read by an immediate rescan; a second replaces it and must be
 * picked up by ticking alone.
 */
package com.garsavan.mods.regionselectionviewer.client.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garsavan.mods.regionselectionviewer.client.selection.SelectionSource;
import com.garsavan.mods.regionselectionviewer.client.selection.SelectionStore;
import com.moulberry.axiom.Axiom;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AxiomSelectionPollerTest {
    @TempDir
    Path configDir;

    @Test
    void selectionReplacedUnderARootAccessorIsMirroredOnTheNextPoll() {
        // Marking "axiom" loaded is what lets the poller read Axiom's selection at all.
        FabricLoader.host(configDir, Set.of("axiom"));
        class_310 client = new class_310(new class_746(UUID.randomUUID(), 0, 64, 0, 0),
                new class_638(new class_5321<class_1937>(new class_2960("minecraft", "overworld"))));
        Axiom.select(new class_2338(0, 64, 0), new class_2338(4, 64, 4));
        // rescanNow reads at once, so the first box (max X 4) is stored without any ticks.
        AxiomSelectionPoller.rescanNow();
        assertEquals(4, SelectionStore.get(SelectionSource.AXIOM).maxX());

        Axiom.select(new class_2338(10, 64, 10), new class_2338(14, 64, 14));
        // Ten ticks reach the default poll interval of 10 from the fresh config, so the replaced
        // selection (max X 14) must be read on one of them.
        for (int i = 0; i < 10; i++) {
            AxiomSelectionPoller.tick(client);
        }

        assertEquals(14, SelectionStore.get(SelectionSource.AXIOM).maxX());
    }
}
