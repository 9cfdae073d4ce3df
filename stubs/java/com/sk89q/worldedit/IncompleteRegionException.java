// Stand-in for WorldEdit's error for a selection that lacks a position.
package com.sk89q.worldedit;

public class IncompleteRegionException extends Exception {
    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
