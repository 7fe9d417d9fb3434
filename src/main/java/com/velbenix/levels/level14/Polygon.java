/*
 * An ordered ring of vertices, collected through Builder and tested with contains. The side from
 * the last vertex back to the first closes the shape.
 */
package com.velbenix.levels.level14;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

    private final List<Point> vertices;

    private Polygon(List<Point> vertices) {
        this.vertices = vertices;
    }

    /** Even-odd rule: a ray from the point to the right crosses the sides an odd number of times. */
    public boolean contains(Point p) {
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so each pass tests the side between
        // vertex j and vertex i, including the closing side.
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            Point a = vertices.get(i), b = vertices.get(j);
            // The first test keeps only sides that straddle the point's y. This also skips
            // horizontal sides, so the division never divides by zero. The second test checks that
            // the crossing lies to the right of the point.
            if ((a.y > p.y) != (b.y > p.y) && p.x < a.x + (p.y - a.y) * (b.x - a.x) / (b.y - a.y)) {
                inside = !inside;
            }
        }
        // With no vertices the loop does not run, so nothing is contained.
        return inside;
    }

    public static class Builder {
        private final List<Point> vertices = new ArrayList<Point>();

        public Builder addVertex(Point point) {
            vertices.add(point);
            return this;
        }

        public Polygon build() {
            return new Polygon(vertices);
        }
    }
}
