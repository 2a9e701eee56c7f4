// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: Entry, one (x, y) value of a chart.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.data;

public class Entry {
    private float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() { return mX; }
    public void setX(float x) { mX = x; }
    public float getY() { return mY; }
}
