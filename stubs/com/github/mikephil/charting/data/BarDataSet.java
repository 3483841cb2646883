// Stand-in for the chart library's bar data set (that library is not served).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        // The label is stored but never read; the library shows it in the chart legend.
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }
}
