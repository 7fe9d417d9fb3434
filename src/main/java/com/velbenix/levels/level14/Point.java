/*
 * An immutable pair of float coordinates, used for polygon vertices and for points to test.
 */
package com.velbenix.levels.level14;

public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
