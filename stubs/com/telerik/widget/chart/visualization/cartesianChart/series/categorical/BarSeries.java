// Stand-in for the Telerik chart library's BarSeries (not served), written for this app.
package com.telerik.widget.chart.visualization.cartesianChart.series.categorical;

/** How the bars of one series are outlined and whether their corners are rounded. */
public class BarSeries {
    private float strokeWidth;
    private boolean areBarsRounded;
    private float roundBarsRadius;

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean getAreBarsRounded() {
        return areBarsRounded;
    }

    public float getRoundBarsRadius() {
        return roundBarsRadius;
    }
}
