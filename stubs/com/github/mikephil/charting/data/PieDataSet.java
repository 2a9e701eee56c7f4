// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: PieDataSet, the slices of a pie and how
// their values are placed. Written from the callers, not from the library's source.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    private float mLinePart1OffsetPercentage = 75f;
    private float mLinePart1Length = 0.3f;
    private float mLinePart2Length = 0.4f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** The stand-in draws slices without gaps. */
    public void setSliceSpace(float spaceDp) {
    }

    /** The stand-in does not move a selected slice out. */
    public void setSelectionShift(float shiftDp) {
    }

    public void setYValuePosition(ValuePosition position) { mYValuePosition = position; }
    public ValuePosition getYValuePosition() { return mYValuePosition; }
    public void setValueLinePart1OffsetPercentage(float percent) { mLinePart1OffsetPercentage = percent; }
    public float getValueLinePart1OffsetPercentage() { return mLinePart1OffsetPercentage; }
    public void setValueLinePart1Length(float length) { mLinePart1Length = length; }
    public float getValueLinePart1Length() { return mLinePart1Length; }
    public void setValueLinePart2Length(float length) { mLinePart2Length = length; }
    public float getValueLinePart2Length() { return mLinePart2Length; }
}
