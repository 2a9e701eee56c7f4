// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: YAxis, the value axis of a bar chart.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float mSpaceTop = 10f;

    /** Room above the highest value, in percent of the range, when no maximum is set. */
    public void setSpaceTop(float percent) { mSpaceTop = percent; }
    public float getSpaceTop() { return mSpaceTop; }
}
