// Stand-in for the Telerik chart library's Util (not served), written for this app.
package com.telerik.android.common;

import android.graphics.RectF;

import com.telerik.android.common.math.RadRect;

/** Helpers shared by the chart classes. */
public class Util {

    private Util() {
    }

    /** The same rectangle as float pixel edges. */
    public static RectF convertToRectF(RadRect rect) {
        return new RectF((float) rect.getLeft(), (float) rect.getTop(), (float) rect.getRight(), (float) rect.getBottom());
    }
}
