// Stand-in for the chart library's axis label formatter (that library is not served).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface AxisValueFormatter {
    /** The label for a value on the given axis. */
    String getFormattedValue(float value, AxisBase axis);

    /** How many decimal digits the labels show. */
    int getDecimalDigits();
}
