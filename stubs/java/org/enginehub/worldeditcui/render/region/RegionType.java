// Stand-in for WorldEditCUI's region kinds.
package org.enginehub.worldeditcui.render.region;

public enum RegionType {
    CUBOID,
    POLYGON,
    CYLINDER,
    ELLIPSOID,
    POLYHEDRON
}
