// Stand-in for the chart library's vertical axis (that library is not served).
package com.github.mikephil.charting.components;

/**
 * This stub has no settings of its own, unlike the library's YAxis.
 */
public class YAxis extends AxisBase {
}
