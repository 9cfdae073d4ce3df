// Stand-in for Minecraft's client (intermediary class_310): the one client that the host makes.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();

    public class_310(class_746 player, class_638 world) {
        field_1724 = player;
        field_1687 = world;
        instance = this;
    }

    /**
     * Null before any client is constructed, unlike Minecraft, whose client always exists.
     */
    public static class_310 method_1551() {
        return instance;
    }
}
