// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: XAxis. The stand-in charts draw its labels
// below the chart. Written from the callers, not from the library's source.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
