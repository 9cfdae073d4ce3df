// Stand-in for WorldEditCUI's rendered regions: one class per kind, holding its points as
// WorldEditCUI draws them (block coordinates in double vectors).
package org.enginehub.worldeditcui.render.region;

import java.util.ArrayList;
import java.util.List;

public abstract class Region {
    private final RegionType type;

    protected Region(RegionType type) {
        this.type = type;
    }

    public RegionType getType() {
        return type;
    }

    public static final class Cuboid extends Region {
        private final PointCube[] points;

        public Cuboid(int x1, int y1, int z1, int x2, int y2, int z2) {
            super(RegionType.CUBOID);
            points = new PointCube[]{new PointCube(x1, y1, z1), new PointCube(x2, y2, z2)};
        }
    }

    public static final class Polygon extends Region {
        private final List<PointRectangle> points = new ArrayList<>();
        private final int minY;
        private final int maxY;

        /**
         * The corners come as x, z pairs.
         */
        public Polygon(int minY, int maxY, int... corners) {
            super(RegionType.POLYGON);
            for (int i = 0; i + 1 < corners.length; i += 2) {
                points.add(new PointRectangle(corners[i], corners[i + 1]));
            }
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    public static final class Cylinder extends Region {
        private final PointCube centre;
        private final double radX;
        private final double radZ;
        private final int minY;
        private final int maxY;

        public Cylinder(int x, int y, int z, double radX, double radZ, int minY, int maxY) {
            super(RegionType.CYLINDER);
            centre = new PointCube(x, y, z);
            this.radX = radX;
            this.radZ = radZ;
            this.minY = minY;
            this.maxY = maxY;
        }
    }

    public static final class Ellipsoid extends Region {
        private final PointCube centre;
        private final Vector3 radii;

        public Ellipsoid(int x, int y, int z, double radX, double radY, double radZ) {
            super(RegionType.ELLIPSOID);
            centre = new PointCube(x, y, z);
            radii = new Vector3(radX, radY, radZ);
        }
    }

    public static final class Polyhedron extends Region {
        private final List<PointCube> vertices = new ArrayList<>();

        /**
         * The vertices come as x, y, z triples.
         */
        public Polyhedron(int... coordinates) {
            super(RegionType.POLYHEDRON);
            for (int i = 0; i + 2 < coordinates.length; i += 3) {
                vertices.add(new PointCube(coordinates[i], coordinates[i + 1], coordinates[i + 2]));
            }
        }
    }

    private record Vector3(double getX, double getY, double getZ) {
    }

    private record Vector2(double getX, double getY) {
    }

    private static final class PointCube {
        private final Vector3 point;

        private PointCube(int x, int y, int z) {
            point = new Vector3(x, y, z);
        }

        public Vector3 getPoint() {
            return point;
        }
    }

    private static final class PointRectangle {
        private final Vector2 point;

        private PointRectangle(int x, int z) {
            point = new Vector2(x, z);
        }

        public Vector2 getPoint() {
            return point;
        }
    }
}
