// Stand-in for Minecraft's GUI draw context (intermediary class_332). It has a screen size; fills
// and scissors are not rebuilt, as no map stand-in draws through them.
package net.minecraft;

public class class_332 {
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_44379(int left, int top, int right, int bottom) {
    }

    public void method_44380() {
    }

    /**
     * Draws nothing in this stub, unlike Minecraft, which fills the rectangle.
     */
    public void method_25294(int left, int top, int right, int bottom, int color) {
    }
}
