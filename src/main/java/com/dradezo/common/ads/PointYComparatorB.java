/*
 * Compares two Points by y alone, returning first.y minus second.y, so sorting puts smaller y
 * first. Arguments must be Points.
 */
package com.dradezo.common.ads;

import com.dradezo.common.Point;

import java.util.Comparator;

final class PointYComparatorB implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Point point = (Point) first;
        return point.y - ((Point) second).y;
    }
}
