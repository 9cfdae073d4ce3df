/*
 * Builds a minimap projection for a player facing west and checks where points ten blocks ahead
 * and to the right land. The numbers work out as follows: the 100x100 rect has its centre at
 * (50,50), and 2 blocks per pixel turns 10 blocks into 5 pixels.
 */
package com.garsavan.mods.regionselectionviewer.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;

class MapProjectionTest {
    @Test
    void rotatedMinimapPutsThePlayersHeadingUp() {
        // Yaw 90 faces west, so north is on the player's right.
        class_310 client = new class_310(new class_746(UUID.randomUUID(), 0.5, 64, 0.5, 90.0F),
            new class_638(new class_5321<class_1937>(new class_2960("minecraft", "overworld"))));
        // The final true turns on rotation, so the player's heading points up the map.
        MapProjection projection = MapProjection.minimap(client, new Rect(0, 0, 100, 100), 2.0, true);

        // The player is at x 0.5, so x -9.5 is 10 blocks west and ahead, giving 5 pixels up: (50,
        // 45). z -9.5 is 10 blocks north, on the right, giving (55, 50).
        Point ahead = projection.project(-9.5, 0.5);
        Point right = projection.project(0.5, -9.5);

        assertEquals(50.0, ahead.x(), 1e-9);
        assertEquals(45.0, ahead.y(), 1e-9);
        assertEquals(55.0, right.x(), 1e-9);
        assertEquals(50.0, right.y(), 1e-9);
    }
}
