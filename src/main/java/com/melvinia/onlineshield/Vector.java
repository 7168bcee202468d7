package com.melvinia.onlineshield;

import android.graphics.Point;

/**
 * The vector from one point to another.
 */
public class Vector {
    private final int mX;
    private final int mY;

    public Vector(Point from, Point to) {
        mX = to.x - from.x;
        mY = to.y - from.y;
    }

    /**
     * The distance between the two points.
     */
    public float length() {
        return (float) Math.hypot(mX, mY);
    }
}
