// Stand-in for Minecraft's identifier (intermediary class_2960), printed as namespace:path.
package net.minecraft;

public record class_2960(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
