/*
 * Image view whose height is forced to equal its measured width.
 */
package com.talvaza.invoice.helper;

import android.content.Context;
import android.util.AttributeSet;

import android.support.v7.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The parent measure must run first so that getMeasuredWidth holds this view's resolved
        // width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // keep the view square, using the measured width for both sides
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
