package com.ralneza.bodysensor;

import android.graphics.Point;

/**
 * A cubic Bezier curve from p0 to p3, pulled by p1 and p2.
 */
public class GBezierCurvePath {
    private final Point mP0, mP1, mP2, mP3;

    public GBezierCurvePath(Point p0, Point p1, Point p2, Point p3) {
        mP0 = p0;
        mP1 = p1;
        mP2 = p2;
        mP3 = p3;
    }

    /**
     * t runs from 0 (p0) to 1 (p3).
     */
    public Point getPoint(float t) {
        float u = 1 - t;
        float b0 = u * u * u;
        float b1 = 3 * u * u * t;
        float b2 = 3 * u * t * t;
        float b3 = t * t * t;
        return new Point(Math.round(b0 * mP0.x + b1 * mP1.x + b2 * mP2.x + b3 * mP3.x),
                Math.round(b0 * mP0.y + b1 * mP1.y + b2 * mP2.y + b3 * mP3.y));
    }
}
