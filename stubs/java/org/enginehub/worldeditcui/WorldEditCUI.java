// Stand-in for WorldEditCUI's controller: the region it currently renders, as its host sets it.
package org.enginehub.worldeditcui;

import org.enginehub.worldeditcui.render.region.Region;

public class WorldEditCUI {
    private Region selection;

    public void setSelection(Region selection) {
        this.selection = selection;
    }

    /**
     * The stand-in renders one selection, whichever is asked for.
     */
    public Region getSelection(boolean multi) {
        return selection;
    }
}
