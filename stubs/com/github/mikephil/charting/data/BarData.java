// Stand-in for the chart library's bar data (that library is not served).
package com.github.mikephil.charting.data;

public class BarData {
    private final BarDataSet dataSet;
    /** Bar width in x axis units. */
    private float barWidth = 0.85f;

    public BarData(BarDataSet set) {
        dataSet = set;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
