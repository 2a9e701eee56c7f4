// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: ChartData, the data sets of a chart and
// how their values are written. Written from the callers, not from the library's source.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> mDataSets;
    private boolean mDrawValues = true;
    private ValueFormatter mValueFormatter;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 10f;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public List<T> getDataSets() { return mDataSets; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    /** Writes a value with the formatter set, or plainly without one. */
    public String formatValue(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.format("%.1f", value);
    }

    public void setValueTextColor(int color) { mValueTextColor = color; }
    public int getValueTextColor() { return mValueTextColor; }
    /** In dp. */
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public float getValueTextSize() { return mValueTextSize; }
}
