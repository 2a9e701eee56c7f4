// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: MPPointF, a point a marker is offset by.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
