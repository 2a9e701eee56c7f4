// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: Legend. The stand-in charts draw it as one
// row of colour squares and labels along the bottom, whatever its position and alignment.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendPosition { BELOW_CHART_LEFT }
    public enum LegendHorizontalAlignment { RIGHT }
    public enum LegendVerticalAlignment { TOP }
    public enum LegendOrientation { VERTICAL }

    private float mFormSize = 8f;
    private float mYEntrySpace;

    public void setPosition(LegendPosition position) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }

    public void setDrawInside(boolean value) {
    }

    /** The colour square's side, in dp. */
    public void setFormSize(float size) { mFormSize = size; }
    public float getFormSize() { return mFormSize; }
    /** Space above the row, in dp. */
    public void setYEntrySpace(float space) { mYEntrySpace = space; }
    public float getYEntrySpace() { return mYEntrySpace; }
}
