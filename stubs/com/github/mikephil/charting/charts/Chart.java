// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: Chart, the base view of BarChart and
// PieChart. It keeps the data, legend, x axis, marker and listener; the subclasses draw them plainly.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected OnChartValueSelectedListener mSelectionListener;
    protected IMarker mMarker;
    protected Highlight mHighlight;
    protected boolean mHighlightPerTapEnabled = true;
    /** setExtraOffsets, in px. */
    protected final RectF mOffsets = new RectF();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() { return mData; }
    /** The stand-in draws no description. */
    public void setDescription(Description desc) { mDescription = desc; }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    /** Drawn over the selected value; null draws none. */
    public void setMarker(IMarker marker) { mMarker = marker; }
    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }
    /** The stand-in does not fling. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /** Selects the first of {@code highs}; null or empty selects nothing. No listener is told. */
    public void highlightValues(Highlight[] highs) {
        mHighlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    /** In dp, added around the chart. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsets.set(dp(left), dp(top), dp(right), dp(bottom));
        invalidate();
    }

    /** The stand-in draws the end state at once. */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The height the legend row takes at the bottom, 0 when it is off. */
    protected float legendHeight() {
        if (!mLegend.isEnabled()) return 0f;
        return dp(mLegend.getYEntrySpace()) + Math.max(dp(mLegend.getFormSize()), dp(mLegend.getTextSize()))
                + dp(mLegend.getYOffset());
    }

    /** One row along the bottom: per item a square in its colour and its label. */
    protected void drawLegend(Canvas c, List<Integer> colors, List<String> labels) {
        if (!mLegend.isEnabled()) return;
        float form = dp(mLegend.getFormSize());
        float rowHeight = Math.max(form, dp(mLegend.getTextSize()));
        float top = getHeight() - mOffsets.bottom - dp(mLegend.getYOffset()) - rowHeight;
        float x = mOffsets.left + dp(mLegend.getXOffset());
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < labels.size(); i++) {
            mPaint.setColor(colors.get(i));
            float formTop = top + (rowHeight - form) / 2f;
            c.drawRect(x, formTop, x + form, formTop + form, mPaint);
            x += form + dp(4f);
            String label = labels.get(i) == null ? "" : labels.get(i);
            mPaint.setColor(mLegend.getTextColor());
            c.drawText(label, x, top + rowHeight / 2f + mPaint.getTextSize() / 3f, mPaint);
            x += mPaint.measureText(label) + dp(10f);
        }
    }

    /** Draws the marker, if any, at (px, py) for the selected entry e. */
    protected void drawMarker(Canvas c, Entry e, float px, float py) {
        if (mMarker == null || mHighlight == null || e == null) return;
        mMarker.refreshContent(e, mHighlight);
        mMarker.draw(c, px, py);
    }
}
