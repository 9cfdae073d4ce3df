// Stand-in for Minecraft's vertex consumer (intermediary class_4588): a vertex's position, colour,
// normal and line width, in that order.
package net.minecraft;

public interface class_4588 {
    class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z);

    class_4588 method_22915(float r, float g, float b, float a);

    class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z);

    class_4588 method_75298(float width);
}
