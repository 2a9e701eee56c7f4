// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: BarEntry, one bar's (x, y).
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
