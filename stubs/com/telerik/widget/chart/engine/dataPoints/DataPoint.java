// Stand-in for the Telerik chart library's DataPoint (not served), written for this app.
package com.telerik.widget.chart.engine.dataPoints;

import com.telerik.android.common.math.RadRect;

/** One point of a series: its index in the series and the slot it is laid out in. */
public class DataPoint {
    private int collectionIndex;
    private RadRect layoutSlot;

    public int collectionIndex() {
        return collectionIndex;
    }

    public RadRect getLayoutSlot() {
        return layoutSlot;
    }
}
