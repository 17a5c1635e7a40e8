// Stand-in for the Telerik chart library's RadCartesianChartView (not served), written for this app.
package com.telerik.widget.chart.visualization.cartesianChart;

/** The chart view type. The app only declares fields of it, so it has no members. */
public class RadCartesianChartView {
}
