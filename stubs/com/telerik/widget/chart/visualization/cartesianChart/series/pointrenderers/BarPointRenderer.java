// Stand-in for the Telerik chart library's BarPointRenderer (not served), written for this app.
package com.telerik.widget.chart.visualization.cartesianChart.series.pointrenderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telerik.android.common.Util;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;

/** Draws the bars of a series, one data point at a time. */
public class BarPointRenderer {
    private final BarSeries series;

    public BarPointRenderer(BarSeries series) {
        this.series = series;
    }

    public BarSeries getSeries() {
        return series;
    }

    /** Fills the point's layout slot with a plain black rectangle. */
    protected void renderPointCore(Canvas canvas, DataPoint point) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(Util.convertToRectF(point.getLayoutSlot()), paint);
    }
}
