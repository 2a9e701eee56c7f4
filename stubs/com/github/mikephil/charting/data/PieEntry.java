// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: PieEntry, one slice's value and label.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String mLabel;

    public PieEntry(float value, String label) {
        super(0f, value);
        mLabel = label;
    }

    public String getLabel() { return mLabel; }
}
