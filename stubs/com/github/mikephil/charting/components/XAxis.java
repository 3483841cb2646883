// Stand-in for the chart library's horizontal axis (that library is not served).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /** Where the axis sits relative to the chart. */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * The library's default position is TOP, not BOTTOM.
     */
    protected XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }
}
