// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: ValueFormatter, which turns a drawn value
// (bar value, slice value, axis label) into text. Written from the callers, not from the library's source.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
