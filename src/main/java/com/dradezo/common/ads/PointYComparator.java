/*
 * Orders Point objects by ascending y by returning the difference of their y fields. A non-Point
 * argument raises ClassCastException.
 */
package com.dradezo.common.ads;

import com.dradezo.common.Point;

import java.util.Comparator;

final class PointYComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Point point = (Point) first;
        return point.y - ((Point) second).y;
    }
}
