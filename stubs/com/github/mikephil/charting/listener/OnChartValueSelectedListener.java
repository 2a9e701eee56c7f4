// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: the listener told when a tap selects a
// value or nothing. Written from the callers, not from the library's source.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
