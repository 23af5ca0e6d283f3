package app.geocode;

import java.util.ArrayList;

/**
 * A boundary of one or more rings of [longitude, latitude] vertices. A point is inside when a ray
 * from it crosses the rings an odd number of times, so islands and holes both count right.
 */
public class PolygonBoundary {

    /** A point with x = longitude and y = latitude. */
    public static class Coordinate {
        final double x;
        final double y;

        public Coordinate(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    private final ArrayList<ArrayList<double[]>> rings;

    public PolygonBoundary(ArrayList<ArrayList<double[]>> rings) {
        this.rings = rings;
    }

    public boolean contains(Coordinate point) {
        boolean inside = false;
        for (ArrayList<double[]> ring : rings) {
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                double[] a = ring.get(i);
                double[] b = ring.get(j);
                if ((a[1] > point.y) != (b[1] > point.y)
                        && point.x < (b[0] - a[0]) * (point.y - a[1]) / (b[1] - a[1]) + a[0]) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
