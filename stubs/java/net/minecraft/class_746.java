// Stand-in for Minecraft's client player (intermediary class_746): a position, a yaw and an id.
package net.minecraft;

import java.util.UUID;

public class class_746 {
    /**
     * Position and yaw are fixed when the player is built, unlike Minecraft's player, whose
     * position and yaw change as it moves.
     */
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;

    public class_746(UUID uuid, double x, double y, double z, float yaw) {
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float method_36454() {
        return yaw;
    }

    public double method_23317() {
        return x;
    }

    public double method_23321() {
        return z;
    }

    public UUID method_5667() {
        return uuid;
    }
}
