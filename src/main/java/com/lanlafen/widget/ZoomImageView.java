/*
 * Keeps three matrices. baseMatrix fits the drawable into the view, zoomMatrix holds the user's
 * pinch, double-tap and drag changes in view coordinates, and apply sets base followed by zoom as
 * the image matrix. scale tracks the total zoom factor; whenever it is at or below 1, apply drops
 * all zoom and panning. fit runs again for each new drawable and each size change.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view, zooms it with a pinch (1x to 4x) or a double
 * tap (1x / 2x), and pans it with a drag while zoomed.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that scale stays between 1 and 4; at scale 3, a pinch
                // factor of 2 becomes 4/3.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                // Post-scaling about the focus point keeps the content under the fingers in place.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, the factor brings scale back to exactly 1; at 1x it doubles the
                // zoom to 2, centred on the tap.
                float factor = scale > 1f ? 1f / scale : 2f;
                scale *= factor;
                zoomMatrix.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x a drag does not move the image.
                if (scale <= 1f)
                    return false;
                // Scroll distances are the previous position minus the current one, so they are
                // negated to make the image follow the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix == null)
            return; // called from the parent constructor, before fields are set
        // A new picture starts unzoomed.
        zoomMatrix.reset();
        scale = 1f;
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Fits the picture inside the view, centred. */
    private void fit() {
        Drawable d = getDrawable();
        // Before layout the view has no size; onSizeChanged calls fit again once it has one.
        if (d == null || getWidth() == 0 || getHeight() == 0)
            return;
        // CENTER keeps the picture's aspect ratio and centres it, leaving empty bands along one
        // axis.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void apply() {
        if (scale <= 1f) {
            scale = 1f;
            zoomMatrix.reset();
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the pager behind must not take the drag.
        if (scale > 1f && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Always claims the touch stream, so both detectors receive every later event of the
        // gesture.
        return true;
    }
}
