// Stand-in for the Telerik chart library's RadRect (not served), written for this app.
package com.telerik.android.common.math;

/** A rectangle given by its left, top, right and bottom edges in pixels. */
public class RadRect {
    private double left;
    private double top;
    private double right;
    private double bottom;

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getRight() {
        return right;
    }

    public double getBottom() {
        return bottom;
    }

    public double getWidth() {
        return right - left;
    }

    public double getHeight() {
        return bottom - top;
    }
}
