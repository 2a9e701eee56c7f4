/*
 * MPAndroidChart calls refreshContent with the tapped entry before drawing the marker, so the text
 * is set there, and getOffset then moves the marker relative to the highlighted point.
 */
package com.talvaza.invoice.other;

import android.content.Context;
import android.widget.TextView;

import com.talvaza.invoice.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker drawn over a tapped bar: the bar's value in the layout's bar_value text, centred above
 * the bar.
 */
public class BarcharPopup extends MarkerView {
    private final TextView barValue;

    public BarcharPopup(Context context, int layoutResource) {
        super(context, layoutResource);
        barValue = findViewById(R.id.bar_value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The float goes through String.valueOf, so a bar of 12 shows as "12.0".
        barValue.setText(String.valueOf(e.getY()));
        // The super call comes after setText because it measures and lays out the marker with the
        // new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // A 100x40 marker is drawn from (-50, -40) relative to the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
