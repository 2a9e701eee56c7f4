// Stand-in for EasyViewIndicator (com.kingfisher.easyviewindicator): a row of dots, one per item of
// the bound RecyclerView, the first visible item's dot drawn filled.
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws dots with a fixed radius of 4 dp spaced 16 dp apart, so 5 items at density 2 need 160 px
 * plus padding. The item count is cached, so forceUpdateItemCount must be called again after the
 * adapter changes. Scrolling only redraws the dots.
 */
public class RecyclerViewIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int itemCount;

    public RecyclerViewIndicator(Context context) {
        super(context);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        forceUpdateItemCount();
    }

    /** Re-reads the number of items from the RecyclerView's adapter. */
    public void forceUpdateItemCount() {
        RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        itemCount = adapter != null ? adapter.getItemCount() : 0;
        requestLayout();
        invalidate();
    }

    private float dotRadius() {
        return getResources().getDisplayMetrics().density * 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float r = dotRadius();
        int width = (int) (itemCount * r * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (r * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemCount == 0) {
            return;
        }
        int current = 0;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            current = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        float r = dotRadius();
        float step = r * 4;
        float x = (getWidth() - step * itemCount) / 2f + step / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, y, r, paint);
        }
    }
}
