// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: BarDataSet, one series of bars.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
