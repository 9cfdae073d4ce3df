// Stand-in for WorldEditCUI's configurable colours, with colours of this stand-in's own.
package org.enginehub.worldeditcui.render;

public enum ConfiguredColour {
    CUBOIDBOX(0xFFE04040),
    CUBOIDGRID(0xCC803030),
    CUBOIDPOINT1(0xFF40E040),
    CUBOIDPOINT2(0xFF4080FF),
    POLYGRID(0xCC308030),
    POLYBOX(0xFF40C040),
    CYLINDERGRID(0xCC803080),
    CYLINDERBOX(0xFFE040E0),
    ELLIPSOIDGRID(0xCC30A0A0);

    private final int argb;

    ConfiguredColour(int argb) {
        this.argb = argb;
    }

    public int getColourIntARGB() {
        return argb;
    }
}
