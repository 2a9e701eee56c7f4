// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: AxisBase, the range, labels and grid of an
// axis. Written from the callers, not from the library's source.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private Float mAxisMinimum;
    private Float mAxisMaximum;
    private boolean mCenterAxisLabels;
    private boolean mDrawGridLines = true;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private ValueFormatter mValueFormatter;

    public void setAxisMinimum(float min) { mAxisMinimum = min; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    /** The minimum set, or {@code fromData} when none is. */
    public float getAxisMinimum(float fromData) { return mAxisMinimum != null ? mAxisMinimum : fromData; }
    /** The maximum set, or {@code fromData} when none is. */
    public float getAxisMaximum(float fromData) { return mAxisMaximum != null ? mAxisMaximum : fromData; }
    public void setCenterAxisLabels(boolean enabled) { mCenterAxisLabels = enabled; }
    public boolean isCenterAxisLabelsEnabled() { return mCenterAxisLabels; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setGranularity(float granularity) { mGranularity = granularity; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    /** The smallest step between labels, 0 when granularity is off. */
    public float getGranularityStep() { return mGranularityEnabled ? mGranularity : 0f; }
    /** The stand-in draws {@code count} labels and ignores {@code force}. */
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }
    public int getLabelCount() { return mLabelCount; }
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    /** The label of value {@code value}: from the formatter set, or the number. */
    public String getLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value) : String.valueOf(Math.round(value));
    }
}
