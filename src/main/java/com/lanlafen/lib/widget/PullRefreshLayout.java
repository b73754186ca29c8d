/*
 * Lets the user pull a single scrolling child down to ask for a refresh. onInterceptTouchEvent
 * takes over a gesture only when the child is at its top and the finger has moved down beyond the
 * touch slop; onTouchEvent then shifts the child down by half the finger's travel and shows a
 * spinner above it. A lift with the shift at or past the threshold holds the child at the
 * threshold, sets refreshing and calls onRefresh; a shorter pull or a cancel snaps back. While
 * refreshing, gestures are left alone until setRefreshing(false).
 */
package com.lanlafen.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child. Pulling the child down from its top past a threshold shows a spinner
 * and calls OnRefreshListener.onRefresh; setRefreshing(false) hides the spinner again.
 */
public class PullRefreshLayout extends FrameLayout {

    /**
     * Pull distance, in dp, that triggers a refresh; it also sets the spinner size.
     */
    private static final int THRESHOLD_DP = 64;

    private final ProgressBar spinner;
    private final int touchSlop;
    private final int threshold;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * Current downward shift of the wrapped child, in px.
     */
    private float pull;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(GONE);
        // Three quarters of the threshold: with density 2 the threshold is 128 px and the spinner
        // 96 px, pinned top centre.
        int size = threshold * 3 / 4;
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // true holds the child down by the threshold with the spinner showing; false puts it back
        // and hides the spinner.
        showPull(refreshing ? threshold : 0);
    }

    /** The wrapped list: the child that is not the spinner. */
    private View getTarget() {
        // The spinner is added in the constructor, before any child from XML, so the wrapped view
        // is not at index 0; null when there is none.
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != spinner)
                return getChildAt(i);
        return null;
    }

    private void showPull(float distance) {
        pull = distance;
        View target = getTarget();
        if (target != null)
            target.setTranslationY(distance);
        spinner.setVisibility(distance > 0 ? VISIBLE : GONE);
        // Keeps the spinner drawn over the child, which was added after it.
        spinner.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // The gesture stays with the child while refreshing, or while the child can still scroll
        // up and so is not at its top.
        if (refreshing || target == null || target.canScrollVertically(-1))
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop counts; once true is returned, the rest of
                // the gesture comes to onTouchEvent.
                if (ev.getY() - downY > touchSlop)
                    dragging = true;
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the rest of the gesture here when no child took the down.
                downY = ev.getY();
                return true;
            // downY is the point recorded at down. With a 128 px threshold the finger must travel
            // 256 px; moving back above the start keeps the shift at 0.
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half speed.
                showPull(Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a lift triggers a refresh; a cancel always snaps back, however far the
                // child was pulled.
                if (pull >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (listener != null)
                        listener.onRefresh();
                } else {
                    showPull(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
