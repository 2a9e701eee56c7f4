/*
 * Horizontal layout manager that scales each child by its distance from the centre of the list.
 * The scaling runs after every layout pass and after every horizontal scroll. Vertical scrolling
 * through scrollHorizontallyBy consumes nothing.
 */
package com.talvaza.invoice.helper;

import android.content.Context;
import android.view.View;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SudeshLManager extends LinearLayoutManager {

    public SudeshLManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // A zero-pixel scroll applies the scaling right after layout, so children are sized
        // correctly before the user scrolls.
        scrollHorizontallyBy(0, recycler, state);
    }


    // shrinks the children towards the edges; a child at the centre keeps its full size
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int orientation = getOrientation();
        if (orientation == HORIZONTAL) {
            final int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            final float midpoint = getWidth() / 2.f;
            // Children farther than 40% of half the width from the centre all get the minimum
            // scale.
            final float d0 = 0.4f * midpoint;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                final float childMidpoint =
                        (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                final float d = Math.min(d0, Math.abs(midpoint - childMidpoint));
                // Scale falls linearly from 1 at d = 0 to 0.9 at d = d0. Example: width 1000 gives
                // midpoint 500 and d0 200, so a child centred at 400 has d = 100 and scale 0.95.
                final float scale = 1 + ((0.9f - 1.f) * (d - 0.f) / (d0 - 0.f));
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            // Vertical orientation reports no horizontal distance consumed.
            return 0;
        }
    }


}
