// Stand-in for Xaero's minimap processor: the request to rebuild the cached minimap image.
package xaero.common.minimap;

public class MinimapProcessor {
    private boolean toResetImage;

    public void setToResetImage(boolean toResetImage) {
        this.toResetImage = toResetImage;
    }

    public boolean isToResetImage() {
        return toResetImage;
    }
}
