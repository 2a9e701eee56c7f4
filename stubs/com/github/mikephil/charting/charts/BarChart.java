// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: BarChart. It draws the bars of every set
// at their x (grouped by groupBars) scaled to the axis ranges, the x labels from the x axis formatter, the
// left axis labels and the legend; a tap selects the bar under it and tells the listener.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends Chart<BarData> {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final RectF mContent = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public BarData getBarData() { return mData; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    /** The stand-in draws no right axis. */
    public YAxis getAxisRight() { return mAxisRight; }
    /** The stand-in neither zooms nor scrolls. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The stand-in neither zooms nor scrolls. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in draws no bar shadow. */
    public void setDrawBarShadow(boolean enabled) {
    }

    /** The stand-in draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** Without an x range set, the stand-in always fits whole bars in. */
    public void setFitBars(boolean enabled) {
    }

    /** See {@link BarData#groupBars}. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        mData.groupBars(fromX, groupSpace, barSpace);
        invalidate();
    }

    /** Works out the ranges and the plot area; false when there is nothing to draw. */
    private boolean prepare() {
        if (mData == null || getWidth() == 0 || getHeight() == 0) return false;
        float half = mData.getBarWidth() / 2f;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX() - half);
                xMax = Math.max(xMax, e.getX() + half);
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) { xMin = 0f; xMax = 1f; }
        mXMin = mXAxis.getAxisMinimum(xMin);
        mXMax = mXAxis.getAxisMaximum(xMax);
        mYMin = mAxisLeft.getAxisMinimum(yMin);
        mYMax = mAxisLeft.getAxisMaximum(yMax + (yMax - mYMin) * mAxisLeft.getSpaceTop() / 100f);
        if (!(mXMax > mXMin)) mXMax = mXMin + 1f;
        if (!(mYMax > mYMin)) mYMax = mYMin + 1f;
        float xLabels = mXAxis.isEnabled() ? dp(mXAxis.getTextSize()) + 2f * dp(mXAxis.getYOffset()) : 0f;
        mContent.set(mOffsets.left + (mAxisLeft.isEnabled() ? dp(40f) : dp(8f)), mOffsets.top + dp(8f),
                getWidth() - mOffsets.right - dp(8f), getHeight() - mOffsets.bottom - legendHeight() - xLabels);
        return mContent.width() > 0 && mContent.height() > 0;
    }

    private float px(float x) { return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width(); }
    private float py(float y) { return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height(); }

    /**
     * The step is the range over the label count, raised to the granularity, with none of the
     * library's rounding to a round interval: a range of 10 with 3 labels steps by 3.33.
     */
    private static float labelStep(AxisBase axis, float range) {
        return Math.max(axis.getGranularityStep(), range / Math.max(1, axis.getLabelCount()));
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (!prepare()) return;
        Paint p = mPaint;
        p.setStrokeWidth(1f);
        if (mAxisLeft.isEnabled()) {
            float step = labelStep(mAxisLeft, mYMax - mYMin);
            p.setTextSize(dp(mAxisLeft.getTextSize()));
            p.setTextAlign(Paint.Align.RIGHT);
            for (int k = 0; k <= 100 && mYMin + k * step <= mYMax; k++) {
                float v = mYMin + k * step;
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    p.setColor(Color.LTGRAY);
                    c.drawLine(mContent.left, py(v), mContent.right, py(v), p);
                }
                p.setColor(mAxisLeft.getTextColor());
                c.drawText(mAxisLeft.getLabel(v), mContent.left - dp(4f), py(v) + p.getTextSize() / 3f, p);
            }
            p.setColor(Color.GRAY);
            c.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, p);
        }
        if (mXAxis.isEnabled()) {
            float step = labelStep(mXAxis, mXMax - mXMin);
            float shift = mXAxis.isCenterAxisLabelsEnabled() ? step / 2f : 0f;
            float first = (float) Math.ceil(mXMin / step) * step;
            p.setTextSize(dp(mXAxis.getTextSize()));
            p.setTextAlign(Paint.Align.CENTER);
            for (int k = 0; k <= 100 && first + k * step + shift <= mXMax; k++) {
                float v = first + k * step;
                if (mXAxis.isDrawGridLinesEnabled()) {
                    p.setColor(Color.LTGRAY);
                    c.drawLine(px(v + shift), mContent.top, px(v + shift), mContent.bottom, p);
                }
                p.setColor(mXAxis.getTextColor());
                c.drawText(mXAxis.getLabel(v), px(v + shift), mContent.bottom + dp(mXAxis.getYOffset()) + p.getTextSize(), p);
            }
            p.setColor(Color.GRAY);
            c.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, p);
        }

        float half = mData.getBarWidth() / 2f;
        float base = py(Math.max(mYMin, Math.min(mYMax, 0f)));
        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int save = c.save();
        c.clipRect(mContent);
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                p.setColor(set.getColor(i));
                c.drawRect(px(e.getX() - half), Math.min(py(e.getY()), base), px(e.getX() + half), Math.max(py(e.getY()), base), p);
                if (mData.isDrawValuesEnabled()) {
                    p.setColor(mData.getValueTextColor());
                    p.setTextSize(dp(mData.getValueTextSize()));
                    p.setTextAlign(Paint.Align.CENTER);
                    // The value is written 2 dp above the bar's value end even when it is
                    // negative, where the library puts a negative value's label below the bar.
                    c.drawText(mData.formatValue(e.getY()), px(e.getX()), py(e.getY()) - dp(2f), p);
                }
            }
            colors.add(set.getColor(0));
            labels.add(set.getLabel());
        }
        c.restoreToCount(save);
        drawLegend(c, colors, labels);
        BarEntry selected = selectedEntry();
        if (selected != null) drawMarker(c, selected, px(selected.getX()), py(selected.getY()));
    }

    private BarEntry selectedEntry() {
        if (mHighlight == null || mData == null || mHighlight.getDataSetIndex() >= mData.getDataSets().size()) return null;
        BarDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == mHighlight.getX()) return set.getEntryForIndex(i);
        }
        return null;
    }

    /** A tap selects the bar whose column holds the tap's x, or nothing, and tells the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHighlightPerTapEnabled || !prepare()) return super.onTouchEvent(event);
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        float x = mXMin + (event.getX() - mContent.left) / mContent.width() * (mXMax - mXMin);
        float half = mData.getBarWidth() / 2f;
        BarEntry hit = null;
        int hitSet = -1;
        boolean inPlot = mContent.contains(event.getX(), event.getY());
        // The first set whose bar spans the tap's x wins, and the tap's height is not weighed; the
        // library picks the closest bar instead.
        for (int s = 0; inPlot && s < mData.getDataSets().size() && hit == null; s++) {
            BarDataSet set = mData.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (x >= e.getX() - half && x <= e.getX() + half) {
                    hit = e;
                    hitSet = s;
                    break;
                }
            }
        }
        // A tap on the bar already selected keeps it selected here, whereas the library clears the
        // selection and reports that nothing is selected.
        if (hit != null) {
            mHighlight = new Highlight(hit.getX(), hit.getY(), hitSet);
            if (mSelectionListener != null) mSelectionListener.onValueSelected(hit, mHighlight);
        } else {
            mHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        }
        invalidate();
        return true;
    }
}
