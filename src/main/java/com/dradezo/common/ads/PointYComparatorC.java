/*
 * Sorts Points by increasing y, using the difference of their y values as the result. Any other
 * argument type fails its cast.
 */
package com.dradezo.common.ads;

import com.dradezo.common.Point;

import java.util.Comparator;

final class PointYComparatorC implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Point point = (Point) first;
        return point.y - ((Point) second).y;
    }
}
