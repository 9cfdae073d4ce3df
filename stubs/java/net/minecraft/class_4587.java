// Stand-in for Minecraft's pose stack (intermediary class_4587): one pose of scale and translation,
// which is all that the map stand-ins set up.
package net.minecraft;

public class class_4587 {
    private final class_4665 pose = new class_4665();

    public class_4665 method_23760() {
        return pose;
    }

    /**
     * Translates in the current pose's units.
     */
    public void method_46416(float x, float y, float z) {
        // Ignores z, unlike Minecraft, which translates along all three axes.
        pose.translateX += pose.scaleX * x;
        pose.translateY += pose.scaleY * y;
    }

    public void method_22905(float x, float y, float z) {
        pose.scaleX *= x;
        pose.scaleY *= y;
    }

    public static final class class_4665 {
        private float scaleX = 1.0F;
        private float scaleY = 1.0F;
        private float translateX;
        private float translateY;

        /**
         * Where a point of this pose lands on the target, in pixels.
         */
        public float[] transform(float x, float y) {
            return new float[]{x * scaleX + translateX, y * scaleY + translateY};
        }
    }
}
