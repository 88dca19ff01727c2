/*
 * Mutable pair of public ints; the no-argument constructor leaves both at 0, and toString prints
 * the pair as "(x, y)".
 */
package com.dradezo.common;

/**
 * A pair of ints: a map or rail point, or an index and its count in the ad orders.
 */
public final class Point {
    public int x;
    public int y;

    /** Used by Gson when it reads the level maps. */
    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        return "(" + this.x + ", " + this.y + ")";
    }
}
