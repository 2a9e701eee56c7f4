// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: BarData, bar series drawn side by side.
// Written from the callers, not from the library's source.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    /** In x units. */
    public void setBarWidth(float width) { mBarWidth = width; }
    public float getBarWidth() { return mBarWidth; }
    /** The x width of one group: a bar and a bar space per data set, plus the group space. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSets().size() * (mBarWidth + barSpace) + groupSpace;
    }

    /**
     * Moves the i-th entry of every set into group i, groups side by side from fromX: half the
     * group space, then per set half a bar space, the bar, half a bar space, then the other half
     * of the group space.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int groups = 0;
        for (BarDataSet set : getDataSets()) groups = Math.max(groups, set.getEntryCount());
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < groups; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (BarDataSet set : getDataSets()) {
                x += barSpace / 2f + mBarWidth / 2f;
                if (i < set.getEntryCount()) set.getEntryForIndex(i).setX(x);
                x += mBarWidth / 2f + barSpace / 2f;
            }
        }
    }
}
