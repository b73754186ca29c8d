/*
 * Hosts a video SurfaceView with a camera-switch button pinned to its top-left corner. With moving
 * disabled, the surface fills the view. With moving enabled, onMeasure shrinks it to a quarter of
 * the view's width, in a 4:3 or 3:4 shape chosen by the stored orientation, and starts it at the
 * top-right corner. Touches on the small surface are intercepted and turned into drag offsets,
 * which onLayout applies to both children. Taps on the button stay with the button and are
 * reported through SurfaceClickListener. offsetX and offsetY are shared by the touch handlers,
 * onMeasure and onLayout.
 */
package com.lanlafen.video.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class MoveSurfaceView extends ViewGroup {
    SurfaceView surfaceView;
    /**
     * offsetX/offsetY are the top-left corner of the surface and button inside this view;
     * lastWidth/lastHeight record this view's size at the last measure while moving is enabled,
     * and 0 means the surface must be placed afresh.
     */
    int offsetX, offsetY, lastWidth, lastHeight;
    boolean moveEnabled = false;
    /**
     * Read only in onMeasure to pick the small surface's shape; any value other than
     * ORIENTATION_LANDSCAPE gives the portrait shape.
     */
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    public interface SurfaceClickListener {
        void onSurfaceClick();
    }

    private SurfaceClickListener listener = null;

    public MoveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);

        surfaceView = new SurfaceView(context);
        // The button is added after the surface so it is drawn over it; its click listener is the
        // only place that calls onSurfaceClick.
        cameraButton = new CameraSwitchButton(context);
        addView(surfaceView);
        addView(cameraButton);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSurfaceClick();
                }
            }
        });
    }

    CameraSwitchButton cameraButton;

    /**
     * A square sized by the outer onMeasure (40dp) that centres a 24dp icon.
     */
    private class CameraSwitchButton extends ViewGroup {
        ImageView cameraIcon;

        public CameraSwitchButton(Context context) {
            super(context);
            this.setClickable(true);
            cameraIcon = new ImageView(context);
            cameraIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cameraIcon.setImageResource(R.drawable.ic_change_camera);
            addView(cameraIcon);
        }

        /**
         * Intercepting every event keeps touches away from the icon, so the clickable button
         * itself receives them and fires its click listener.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Centres the icon, with each offset being half the size difference; for example,
            // (40dp - 24dp) / 2 = 8dp on both axes.
            cameraIcon.layout((this.getMeasuredWidth() - cameraIcon.getMeasuredWidth()) / 2, (this.getMeasuredHeight() - cameraIcon.getMeasuredHeight()) / 2, cameraIcon.getMeasuredWidth() + (this.getMeasuredWidth() - cameraIcon.getMeasuredWidth()) / 2, (this.getMeasuredHeight() - cameraIcon.getMeasuredHeight()) / 2 + cameraIcon.getMeasuredHeight());
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            cameraIcon.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 24), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 24), MeasureSpec.EXACTLY));
        }
    }

    boolean dragging = false;
    float downX = 0, downY = 0, startOffsetX = 0, startOffsetY = 0;

    /**
     * The new offset is the offset at touch-down plus the finger's travel since then, clamped to
     * 0..(view size - surface size) on each axis; with a 1080px view, a 270px surface at offsetX
     * 810 and a finger moved 100px right, 910 is clamped back to 810.
     */
    void dragSurface(MotionEvent me) {
        float dX = me.getX() - downX;
        float dY = me.getY() - downY;
        offsetX = (int) (startOffsetX + dX);
        offsetY = (int) (startOffsetY + dY);
        if (this.offsetX <= 0) {
            offsetX = 0;
        }
        if (this.offsetY <= 0) {
            offsetY = 0;
        }
        if (this.offsetX > this.getMeasuredWidth() - surfaceView.getMeasuredWidth()) {
            offsetX = this.getMeasuredWidth() - surfaceView.getMeasuredWidth();
        }
        if (this.offsetY > this.getMeasuredHeight() - surfaceView.getMeasuredHeight()) {
            offsetY = this.getMeasuredHeight() - surfaceView.getMeasuredHeight();
        }
        this.requestLayout();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The button test compares only against the button's right and bottom edges; a
                // down there is not intercepted, so it reaches the button.
                if (ev.getX() < offsetX + cameraButton.getMeasuredWidth() && ev.getY() < offsetY + cameraButton.getMeasuredHeight()) {
                    break;
                } else if ((ev.getX() > offsetX && ev.getX() <= surfaceView.getMeasuredWidth() + offsetX) && (ev.getY() > offsetY && ev.getY() < offsetY + surfaceView.getMeasuredHeight())) {
                    Log.e("qq", "down onInterceptTouchEvent");
                    downX = ev.getX();
                    downY = ev.getY();
                    startOffsetX = offsetX;
                    startOffsetY = offsetY;
                    return true;
                }
            // A down outside both areas falls through into these move checks, which repeat the
            // same tests and end at false.
            case MotionEvent.ACTION_MOVE:
                if (ev.getX() < offsetX + cameraButton.getMeasuredWidth() && ev.getY() < offsetY + cameraButton.getMeasuredHeight()) {
                    break;
                } else if ((ev.getX() > offsetX && ev.getX() <= surfaceView.getMeasuredWidth() + offsetX) && (ev.getY() > offsetY && ev.getY() < offsetY + surfaceView.getMeasuredHeight())) {
                    Log.e("qq", "move onInterceptTouchEvent");
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Log.e("qq", "onTouchEvent");
        // With moving disabled nothing is handled here, so even an intercepted gesture goes
        // unconsumed.
        if (!moveEnabled) return false;
        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the surface but outside the button starts a drag from the current
                // offsets.
                if ((me.getX() > offsetX && me.getX() <= surfaceView.getMeasuredWidth() + offsetX) && (me.getY() > offsetY && me.getY() < offsetY + surfaceView.getMeasuredHeight())) {
                    if (me.getX() < offsetX + cameraButton.getMeasuredWidth() && me.getY() < offsetY + cameraButton.getMeasuredHeight())
                        return false;
                    downX = me.getX();
                    downY = me.getY();
                    startOffsetX = offsetX;
                    startOffsetY = offsetY;
                    dragging = true;
                    Log.e("qq", "down onTouchEvent");
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a drag started by a down in this method moves the surface; any other move
                // is treated like an up.
                if (dragging) {
                    dragSurface(me);
                    Log.e("qq", "move onTouchEvent");
                    return true;
                }
                // not dragging: handled like ACTION_UP
            case MotionEvent.ACTION_UP:
                if (!dragging && me.getX() < offsetX + cameraButton.getMeasuredWidth() && me.getY() < offsetY + cameraButton.getMeasuredHeight()) {
                    Log.e("qq", "up onTouchEvent");
                }
                // Ends the drag; returning false leaves the up unconsumed.
                dragging = false;
                return false;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children share the same corner, so the button travels with the surface.
        surfaceView.layout(offsetX, offsetY, surfaceView.getMeasuredWidth() + offsetX, offsetY + surfaceView.getMeasuredHeight());
        cameraButton.layout(offsetX, offsetY, cameraButton.getMeasuredWidth() + offsetX, offsetY + cameraButton.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measureChildren first gives both children the parent's specs; the calls below replace
        // those sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        cameraButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
        if (!moveEnabled) {
            surfaceView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
            offsetX = 0;
            offsetY = 0;
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Both shapes are a quarter of the view's width with integer division; a 1080px
                // width gives 270x202 in landscape and 270x360 in portrait.
                surfaceView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() / 4, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() / 4 * 3 / 4, MeasureSpec.EXACTLY));
            } else {
                surfaceView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() / 4, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() / 4 * 4 / 3, MeasureSpec.EXACTLY));
            }
            Log.e("wwwww", surfaceView.getMeasuredWidth() + " " + surfaceView.getMeasuredHeight());

            // lastWidth is 0 after setMoveEnable, so the first measure parks the surface at the
            // top-right corner: 1080 - 270 gives offsetX 810.
            if (lastWidth == 0) {
                lastWidth = this.getMeasuredWidth();
                lastHeight = this.getMeasuredHeight();
                offsetX = lastWidth - surfaceView.getMeasuredWidth();
                offsetY = 0;
            } else if (lastWidth != this.getMeasuredWidth() || lastHeight != this.getMeasuredHeight()) {
                // keep the small surface at the same relative position after a size change
                offsetX = (int) ((float) offsetX * this.getMeasuredWidth() / lastWidth);
                // For example, offsetX 810 in a 1080px view becomes 1440 in a 1920px view, where
                // the 480px surface again touches the right edge.
                offsetY = (int) ((float) offsetY * this.getMeasuredHeight() / lastHeight);
                lastWidth = this.getMeasuredWidth();
                lastHeight = this.getMeasuredHeight();
                // The right edge is clamped after rescaling; the bottom edge is clamped below on every measure.
                if (offsetX + surfaceView.getMeasuredWidth() > lastWidth) {
                    offsetX = lastWidth - surfaceView.getMeasuredWidth();
                }
            }
            if (offsetY + surfaceView.getMeasuredHeight() > this.getMeasuredHeight()) {
                offsetY = this.getMeasuredHeight() - surfaceView.getMeasuredHeight();
            }
        }
    }

    /**
     * Resetting lastWidth makes the next measure put the surface back at the top-right corner,
     * discarding any dragged position.
     */
    public void setMoveEnable(boolean enable) {
        this.moveEnabled = enable;
        lastWidth = 0;
        lastHeight = 0;
        requestLayout();
    }

    public void setOnMoveSurfaceViewlistener(SurfaceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the shape changes; the offset is kept, and the bottom clamp in onMeasure pulls the
     * surface up if it no longer fits.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }
}
