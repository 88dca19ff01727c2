/*
 * Ranks two Point objects by y only: a negative result means the first has the smaller y. Both
 * arguments are cast to Point.
 */
package com.dradezo.common.ads;

import com.dradezo.common.Point;

import java.util.Comparator;

final class PointYComparatorD implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Point point = (Point) first;
        return point.y - ((Point) second).y;
    }
}
