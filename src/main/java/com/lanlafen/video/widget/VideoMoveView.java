/*
 * Hosts a single JVideoView that either fills the view or, with moving enabled, shrinks to a third
 * of the view's width at 16:9 and can be dragged. onInterceptTouchEvent records each touch-down
 * and takes over the gesture only once the finger has travelled past 5dp. After that, onTouchEvent
 * keeps updating offsetX and offsetY until the finger lifts. onMeasure sizes the video and places
 * or rescales those offsets, and onLayout applies them.
 */
package com.lanlafen.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanlafen.core.JVideoView;
import com.lanlafen.util.DensityUtil;

public class VideoMoveView extends ViewGroup {
    JVideoView videoView;
    /**
     * The offsets are the video's top-left corner; lastWidth 0 means the next measure places the
     * video afresh.
     */
    int offsetX, offsetY, lastWidth, lastHeight;
    boolean moveEnabled = false;

    public VideoMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);

        videoView = new JVideoView(context);
        addView(videoView);
    }

    boolean dragging = false;
    float downX = 0, downY = 0, startOffsetX = 0, startOffsetY = 0;

    /**
     * The offset is the offset at touch-down plus the finger's travel, clamped so the video stays
     * inside. Because travel is counted from the down point, the first move past the threshold
     * jumps the video the full distance, so it keeps pace with the finger.
     */
    void dragVideo(MotionEvent me) {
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
        if (this.offsetX > this.getMeasuredWidth() - videoView.getMeasuredWidth()) {
            offsetX = this.getMeasuredWidth() - videoView.getMeasuredWidth();
        }
        if (this.offsetY > this.getMeasuredHeight() - videoView.getMeasuredHeight()) {
            offsetY = this.getMeasuredHeight() - videoView.getMeasuredHeight();
        }
        this.requestLayout();
    }

    public JVideoView getVideoView() {
        return videoView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Every down is recorded, even with moving disabled, and none is intercepted, so the
            // video still receives taps.
            case MotionEvent.ACTION_DOWN:
                Log.e("qq", "down onInterceptTouchEvent");
                downX = ev.getX();
                downY = ev.getY();
                startOffsetX = offsetX;
                startOffsetY = offsetY;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("qq", "move onInterceptTouchEvent");
                // start dragging only after the finger moved more than 5dp
                if (moveEnabled && (Math.abs(ev.getX() - downX) > DensityUtil.dpToPx(getContext(), 5) || Math.abs(ev.getY() - downY) > DensityUtil.dpToPx(getContext(), 5))) {
                    // Past the threshold the gesture belongs to this view, and later events arrive
                    // at onTouchEvent.
                    dragging = true;
                    dragVideo(ev);
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Without an intercepted drag nothing is handled here.
        if (!dragging) return false;
        switch (me.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                Log.e("qq", "down onTouchEvent");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("qq", "move onTouchEvent");
                dragVideo(me);
                return true;
            case MotionEvent.ACTION_UP:
                Log.e("qq", "up onTouchEvent");
                // Lifting the finger ends the drag; the next gesture must pass the threshold
                // again.
                dragging = false;
                break;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        videoView.layout(offsetX, offsetY, videoView.getMeasuredWidth() + offsetX, offsetY + videoView.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        if (!moveEnabled) {
            videoView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
            offsetX = 0;
            offsetY = 0;
        } else {
            // For example, a 1080px view gives a 360x202 video, since 360 * 9 / 16 = 202 after
            // integer division.
            videoView.measure(MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() / 3, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.getMeasuredWidth() / 3 * 9 / 16, MeasureSpec.EXACTLY));

            // The first measure after setMoveEnable parks the video at the top-right corner:
            // offsetX 1080 - 360 = 720.
            if (lastWidth == 0) {
                lastWidth = this.getMeasuredWidth();
                lastHeight = this.getMeasuredHeight();
                offsetX = lastWidth - videoView.getMeasuredWidth();
                offsetY = 0;
            } else if (lastWidth != this.getMeasuredWidth() || lastHeight != this.getMeasuredHeight()) {
                Log.e("qq", offsetY + " " + this.getMeasuredHeight() + " " + lastHeight);
                // keep the small video at the same relative position after a size change
                offsetX = (int) ((float) offsetX * this.getMeasuredWidth() / lastWidth);
                offsetY = (int) ((float) offsetY * this.getMeasuredHeight() / lastHeight);
                // Applying min before max means a video larger than the view ends at offset 0 on
                // that axis.
                offsetX = Math.max(0, Math.min(offsetX, this.getMeasuredWidth() - videoView.getMeasuredWidth()));
                offsetY = Math.max(0, Math.min(offsetY, this.getMeasuredHeight() - videoView.getMeasuredHeight()));
                lastWidth = this.getMeasuredWidth();
                lastHeight = this.getMeasuredHeight();
            }
        }
    }

    /**
     * Resetting lastWidth makes the next measure return the video to the top-right corner.
     */
    public void setMoveEnable(boolean enable) {
        this.moveEnabled = enable;
        lastWidth = 0;
        lastHeight = 0;
        requestLayout();
    }
}
