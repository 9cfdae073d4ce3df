// Stand-in for Minecraft's render layer table (intermediary class_12249).
package net.minecraft;

public final class class_12249 {
    private static final class_1921 LINES = new class_1921("lines");

    private class_12249() {
    }

    public static class_1921 method_76015() {
        return LINES;
    }
}
