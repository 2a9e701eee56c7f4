// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: PieChart. It draws the slices in their
// colours from the rotation angle, the hole and its centre text, each slice's value (as a percentage when
// setUsePercentValues is on, through the data's value formatter) and label, and the legend.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the pie in one onDraw pass: slices sweep clockwise from the rotation angle, each sized by
 * its entry's absolute share of the data's y sum, then the hole, then each slice's value and label
 * at its mid-angle, then the centre text and the legend row. Unlike the library's PieChart, this
 * stub draws no highlight or marker for a selected slice even when one is set, and no touch turns
 * it.
 */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    private CharSequence mCenterText = "";
    private int mCenterTextColor = Color.BLACK;
    private float mCenterTextSize = 12f;
    private float mRotationAngle = 270f;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
    public void setHoleColor(int color) { mHoleColor = color; }
    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }
    /** In percent of the radius. */
    public void setHoleRadius(float percent) { mHoleRadius = percent; }
    /** In percent of the radius. */
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }
    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    public void setCenterText(CharSequence text) { mCenterText = text; }
    public void setCenterTextColor(int color) { mCenterTextColor = color; }
    /** In dp. */
    public void setCenterTextSize(float size) { mCenterTextSize = size; }
    /** In degrees clockwise from 3 o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) { mRotationAngle = angle; }
    /** The stand-in does not turn by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (mData == null) return;
        PieDataSet set = mData.getDataSet();
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        RectF area = new RectF(mOffsets.left, mOffsets.top, getWidth() - mOffsets.right,
                getHeight() - mOffsets.bottom - legendHeight());
        float r = Math.min(area.width(), area.height()) / 2f * (outside ? 0.55f : 0.9f);
        if (r <= 0) return;
        float cx = area.centerX(), cy = area.centerY();
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float sum = mData.getYValueSum();
        Paint p = mPaint;

        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sum > 0 ? 360f * Math.abs(set.getEntryForIndex(i).getY()) / sum : 0f;
            p.setColor(set.getColor(i));
            c.drawArc(oval, angle, sweep, true, p);
            angle += sweep;
        }
        if (mDrawHole) {
            p.setColor(mTransparentCircleColor);
            p.setAlpha(mTransparentCircleAlpha);
            c.drawCircle(cx, cy, r * mTransparentCircleRadius / 100f, p);
            p.setColor(mHoleColor);
            c.drawCircle(cx, cy, r * mHoleRadius / 100f, p);
        }

        float labelRadius = mDrawHole ? r * (1f + mHoleRadius / 100f) / 2f : r * 0.6f;
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = sum > 0 ? 360f * Math.abs(e.getY()) / sum : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
            angle += sweep;
            if (mData.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? (sum > 0 ? Math.abs(e.getY()) / sum * 100f : 0f) : e.getY();
                String text = mData.formatValue(value);
                p.setTextSize(dp(mData.getValueTextSize()));
                if (outside) {
                    float r1 = r * set.getValueLinePart1OffsetPercentage() / 100f;
                    float r2 = r * (1f + set.getValueLinePart1Length());
                    float x2 = cx + cos * r2, y2 = cy + sin * r2;
                    float x3 = x2 + (cos >= 0 ? 1f : -1f) * r * set.getValueLinePart2Length();
                    p.setColor(set.getColor(i));
                    p.setStrokeWidth(dp(1f));
                    c.drawLine(cx + cos * r1, cy + sin * r1, x2, y2, p);
                    c.drawLine(x2, y2, x3, y2, p);
                    p.setColor(mData.getValueTextColor());
                    p.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    c.drawText(text, x3 + (cos >= 0 ? 1f : -1f) * dp(2f), y2 + p.getTextSize() / 3f, p);
                } else {
                    p.setColor(mData.getValueTextColor());
                    p.setTextAlign(Paint.Align.CENTER);
                    c.drawText(text, cx + cos * labelRadius, cy + sin * labelRadius + p.getTextSize(), p);
                }
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                p.setColor(Color.WHITE);
                p.setTextSize(dp(10f));
                p.setTextAlign(Paint.Align.CENTER);
                c.drawText(e.getLabel(), cx + cos * labelRadius, cy + sin * labelRadius, p);
            }
        }

        if (mDrawCenterText && mCenterText != null) {
            String[] lines = mCenterText.toString().split("\n");
            p.setColor(mCenterTextColor);
            p.setTextSize(dp(mCenterTextSize));
            p.setTextAlign(Paint.Align.CENTER);
            float lineHeight = p.getTextSize() * 1.2f;
            float y = cy - lineHeight * (lines.length - 1) / 2f + p.getTextSize() / 3f;
            for (String line : lines) {
                c.drawText(line, cx, y, p);
                y += lineHeight;
            }
        }

        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            colors.add(set.getColor(i));
            labels.add(set.getEntryForIndex(i).getLabel());
        }
        drawLegend(c, colors, labels);
    }
}
