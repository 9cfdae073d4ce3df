// Stand-in for Xaero's world map processor: when the current map render started.
package xaero.map;

public class MapProcessor {
    private long renderStartTime = System.currentTimeMillis();

    public void resetRenderStartTime() {
        renderStartTime = System.currentTimeMillis();
    }
}
