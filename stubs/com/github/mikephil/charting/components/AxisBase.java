// Stand-in for the chart library's axis base class (that library is not served).
// It keeps the settings the app gives an axis; the chart reads the range back for drawing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

/**
 * The getters return NaN until a bound is set; the library's axes compute their range from the
 * chart data.
 */
public abstract class AxisBase {
    /** NaN until set. */
    protected float axisMinimum = Float.NaN;
    protected float axisMaximum = Float.NaN;
    protected boolean drawGridLines = true;
    protected AxisValueFormatter valueFormatter;

    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    /** The lower bound set on this axis, or NaN if none was set. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** The upper bound set on this axis, or NaN if none was set. */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setValueFormatter(AxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
