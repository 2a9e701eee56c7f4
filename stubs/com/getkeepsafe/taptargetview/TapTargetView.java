// Stand-in for TapTargetView (com.getkeepsafe.taptargetview): a plain dimmed overlay over the
// activity that rings the target view and shows the hint's title and description. A tap on the
// target calls Listener.onTargetClick, a tap elsewhere Listener.onTargetCancel; both close it.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;

public class TapTargetView extends View {

    private final TapTarget target;
    private final Listener listener;
    private final Rect targetBounds = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener != null ? listener : new Listener();
        setClickable(true);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Removes the overlay; {@code tappedTarget} tells whether the target was tapped. */
    public void dismiss(boolean tappedTarget) {
        // tappedTarget is ignored and the view leaves at once; the library animates it out and
        // calls the listener's onTargetDismissed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void findTargetBounds() {
        targetBounds.setEmpty();
        if (target.view == null) {
            return;
        }
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationInWindow(own);
        target.view.getLocationInWindow(other);
        int left = other[0] - own[0];
        int top = other[1] - own[1];
        targetBounds.set(left, top, left + target.view.getWidth(), top + target.view.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        findTargetBounds();
        // transparentTarget is never read; the library leaves the target visible through the
        // overlay when it is set.
        canvas.drawColor(Color.argb(200, 0, 0, 0));
        paint.setColor(Color.WHITE);
        if (!targetBounds.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            float radius = Math.max(targetBounds.width(), targetBounds.height()) * 0.75f;
            canvas.drawCircle(targetBounds.exactCenterX(), targetBounds.exactCenterY(), radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float textSize = getResources().getDisplayMetrics().density * 16;
        float x = textSize;
        float y = getHeight() / 3f;
        paint.setTextSize(textSize * 1.4f);
        canvas.drawText(String.valueOf(target.title), x, y, paint);
        paint.setTextSize(textSize);
        canvas.drawText(String.valueOf(target.description), x, y + textSize * 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            findTargetBounds();
            // Every tap off the target cancels here; the library reports taps inside its outer
            // circle through onOuterCircleClick.
            if (targetBounds.contains((int) event.getX(), (int) event.getY())) {
                listener.onTargetClick(this);
            } else {
                listener.onTargetCancel(this);
            }
        }
        return true;
    }

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }
    }
}
