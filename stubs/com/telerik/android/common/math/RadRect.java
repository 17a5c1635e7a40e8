// Stand-in for the Telerik chart library's RadRect (not served), written for this app.
package com.telerik.android.common.math;

/** An immutable rectangle given by its left, top, right and bottom edges in pixels. */
public class RadRect {
    private final double left;
    private final double top;
    private final double right;
    private final double bottom;

    public RadRect(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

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
