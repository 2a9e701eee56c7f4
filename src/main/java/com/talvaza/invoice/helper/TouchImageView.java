/*
 * Image view with pinch zoom and one-finger drag, both applied through a single image matrix.
 * onMeasure fits and centres the drawable at zoom 1 and records the fitted size in matchViewWidth
 * and matchViewHeight. The drag and zoom code multiplies that fitted size by currentZoom to get
 * the visible image size. The touch listener passes every event to the ScaleGestureDetector before
 * handling drags. touchMode is shared by both paths, and after each drag, pinch or resize
 * fixTranslation pulls the image back inside its allowed range. Drag and zoom only behave sensibly
 * once onMeasure has fitted a drawable.
 */
package com.talvaza.invoice.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {

    // Scale Property
    protected float matchViewWidth, matchViewHeight;
    /**
     * Multiplier over the fitted size, kept between minScale and maxScale by onScale.
     */
    float currentZoom = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    // TRANSLATE PROPERTY
    int viewWidth, viewHeight, lastViewWidth, lastViewHeight;
    /**
     * 0 = idle, 1 = dragging, 2 = pinching. The pinch value stops ACTION_MOVE from also dragging
     * the image.
     */
    int touchMode = 0;
    /**
     * Previous finger position, so each move translates by the step since the last event.
     * downTouchPoint keeps the press position for tap detection.
     */
    PointF lastTouchPoint = new PointF();
    PointF downTouchPoint = new PointF();
    // Scale Gesture Detector
    ScaleGestureDetector scaleDetector;
    Matrix imageMatrix;
    /**
     * Reused buffer for reading the matrix translation in fixTranslation.
     */
    float[] matrixValues;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // MATRIX scale type makes the view draw through imageMatrix instead of its own fitting.
        setScaleType(ScaleType.MATRIX);

        // TOUCH MANAGEMENT
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so onScaleBegin can switch touchMode before
                // the move handling below.
                scaleDetector.onTouchEvent(event);
                PointF currentTouch = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchPoint.set(currentTouch);
                        downTouchPoint.set(lastTouchPoint);
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // drag handling
                            float deltaX = currentTouch.x - lastTouchPoint.x;
                            float deltaY = currentTouch.y - lastTouchPoint.y;

                            // An axis only drags if the zoomed image is larger than the view on
                            // that axis. Example: fitted width 300 at zoom 2 is 600 in a 400 view,
                            // so horizontal drag is allowed.
                            float scaledIntrinsicWidth = matchViewWidth * currentZoom;
                            deltaX = dragDeltaIfScrollable(deltaX, viewWidth, scaledIntrinsicWidth);

                            float scaledIntrinsicHeight = matchViewHeight * currentZoom;
                            deltaY = dragDeltaIfScrollable(deltaY, viewHeight, scaledIntrinsicHeight);

                            imageMatrix.postTranslate(deltaX, deltaY);
                            fixTranslation();

                            // Updating the last point keeps deltas incremental rather than
                            // measured from the first touch.
                            lastTouchPoint.set(currentTouch.x, currentTouch.y);
                        }
                        break;
                    case MotionEvent.ACTION_UP: {
                        touchMode = 0;
                        int disX = (int) Math.abs(currentTouch.x - downTouchPoint.x);
                        int disY = (int) Math.abs(currentTouch.y - downTouchPoint.y);
                        // A release within 3 px of the press on both axes counts as a click.
                        if (disX < 3 && disY < 3) {
                            performClick();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                        // Ending the drag when one finger of a pinch lifts means the remaining
                        // finger cannot drag until a new ACTION_DOWN.
                        touchMode = 0;
                        break;
                }

                setImageMatrix(imageMatrix);
                invalidate();

                return true;
            }
        });

    }

    // TRANSLATE CODE
    float dragDeltaIfScrollable(float currentDelta, float viewSideSize, float intrinsicSideSize) {
        // Returns 0 when the content fits on that axis, so it cannot move along it.
        return (intrinsicSideSize <= viewSideSize) ? 0f : currentDelta;
    }

    /**
     * Reads the current translation and shifts the matrix by whatever correction fixTransAxis
     * reports for each axis.
     */
    void fixTranslation() {
        imageMatrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixT = fixTransAxis(transX, viewWidth, (matchViewWidth * currentZoom));
        float fixB = fixTransAxis(transY, viewHeight, (matchViewHeight * currentZoom));

        if (fixT != 0f || fixB != 0f) imageMatrix.postTranslate(fixT, fixB);
    }

    /**
     * Returns the offset that brings trans into range. Content wider than the view may move
     * between viewSize - contentSize and 0, and smaller content between 0 and the spare space.
     * Example: view 400, content 600, trans -250 gives 50, landing at -200.
     */
    float fixTransAxis(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0f;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0f;
        }

        if (trans < minTrans) return -trans + minTrans;
        if (trans > maxTrans) return -trans + maxTrans;
        return 0f;
    }

    // LIFECYCLE VIEW
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // view width and height
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Refits only when the size really changes and is non-zero, so repeated measure passes do
        // not reset the image.
        if ((lastViewWidth != viewWidth || lastViewHeight != viewHeight) && (viewWidth != 0 && viewHeight != 0)) {
            lastViewWidth = viewWidth;
            lastViewHeight = viewHeight;

            // A zoomed image keeps its matrix across resizes and is only re-clamped by
            // fixTranslation.
            if (currentZoom == 1f) {

                Drawable drawable = getDrawable();

                if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                    // Without a drawable of non-zero size nothing is fitted and matchViewWidth and
                    // matchViewHeight keep their previous values.
                    return;
                }

                // fit the whole image inside the view
                int bWidth = drawable.getIntrinsicWidth();
                int bHeight = drawable.getIntrinsicHeight();

                // Example: a 400x800 view and a 200x200 drawable give scale min(2, 4) = 2, so the
                // image is 400x400 and is shifted down by (800 - 400) / 2 = 200.
                float scale = Math.min((float) viewWidth / (float) bWidth, ((float) viewHeight / (float) bHeight));
                imageMatrix.setScale(scale, scale);

                // center the image
                float redundantYSpace = ((float) viewHeight - (scale * (float) bHeight));
                float redundantXSpace = ((float) viewWidth - (scale * (float) bWidth));
                float verticalTransSpace = redundantYSpace / (float) 2;
                float horizontalTransSpace = redundantXSpace / (float) 2;

                imageMatrix.postTranslate(horizontalTransSpace, verticalTransSpace);

                // Equals the fitted image size: 400x400 in the example above.
                matchViewWidth = viewWidth - (2 * horizontalTransSpace);
                matchViewHeight = viewHeight - (2 * verticalTransSpace);

                setImageMatrix(imageMatrix);
            }

            fixTranslation();
        }

    }

    // SCALE CODE
    public void setMaxZoom(float MaxScale) {
        // Applies from the next onScale call. The current zoom is not re-clamped here.
        this.maxScale = MaxScale;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float originalScale = currentZoom;
            currentZoom *= scaleFactor;

            if (currentZoom > maxScale) {
                currentZoom = maxScale;
                // Recomputes the factor so the matrix lands exactly on the limit. Example: zoom
                // 2.8 times 1.2 = 3.36 is capped at 3, and the factor becomes 3 / 2.8 ≈ 1.071.
                scaleFactor = maxScale / originalScale;
            } else if (currentZoom < minScale) {
                currentZoom = minScale;
                scaleFactor = minScale / originalScale;
            }

            // scale around the view centre while the image does not fill the view,
            // otherwise around the gesture focus
            if (matchViewWidth * currentZoom <= viewWidth
                    || matchViewHeight * currentZoom <= viewHeight)
                imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            else
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            fixTranslation();
            return true;
        }
    }
}
