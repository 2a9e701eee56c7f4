// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: Description, a chart's caption. The
// stand-in charts draw no caption. Written from the callers, not from the library's source.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
