/*
 * Slides an activity's content aside to show a menu laid out behind it. attachToActivity moves the
 * first child of the content or decor view into contentFrame and puts this layout in its place, so
 * the activity must already have its content. toggle flips the open state and animates the
 * content, a shadow strip at the content's edge and, if enabled, the menu's alpha. onMeasure and
 * onLayout size the menu to the full width minus behindOffset and pin it left or right by mode.
 */
package com.lanlafen.lib.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A menu behind the activity's content. attachToActivity moves the content into this layout;
 * toggle slides the content aside to show the menu, or back to hide it.
 */
public class SlidingMenu extends RelativeLayout {

    /**
     * Values for attachToActivity's slideStyle; any value other than SLIDING_WINDOW moves only the
     * content view.
     */
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    /**
     * Values for setMode, the side the menu sits on; toggle and onLayout test only for RIGHT, so
     * any other value acts as LEFT.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Duration of both the slide and the fade, in ms.
     */
    private static final int SLIDE_MS = 250;

    /**
     * Children are added menu, content, shadow, so the content draws over the menu and the shadow
     * over both; the menu shows only where the content has slid away.
     */
    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private final View shadow;
    private int mode = LEFT;
    private int behindOffset;
    private boolean fadeEnabled;
    private float fadeDegree;
    /**
     * Flipped at the start of toggle, so during the slide it already holds the state being moved
     * to, and the end action reads it then.
     */
    private boolean open;
    private OnOpenedListener openedListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadow = new View(context);
        // Width 0 until setShadowWidth; both that method and toggle read these layout params.
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        // Hidden until the first toggle; the end action of a closing slide hides them again.
        menuFrame.setVisibility(INVISIBLE);
        shadow.setVisibility(INVISIBLE);
    }

    /** Moves the activity's content view into this layout (SLIDING_CONTENT) or its whole window decor. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW)
            parent = (ViewGroup) activity.getWindow().getDecorView();
        else
            parent = activity.findViewById(android.R.id.content);
        // Only the first child moves.
        View content = parent.getChildAt(0);
        // Removed before it is re-added, as a view can have only one parent.
        parent.removeView(content);
        contentFrame.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setShadowWidth(int width) {
        shadow.getLayoutParams().width = width;
        shadow.requestLayout();
    }

    /** Width of the content still showing while the menu is open. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setMenu(int layoutRes) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void toggle() {
        open = !open;
        // Example: width 1080 and behindOffset 200 give menuWidth 880; opening in LEFT mode shifts
        // the content 880 px right, leaving 200 px of it on screen, and RIGHT mode shifts it 880
        // px left.
        int menuWidth = getWidth() - behindOffset;
        float target = open ? (mode == RIGHT ? -menuWidth : menuWidth) : 0;
        // Made visible before the slide in either direction, so the menu shows while the content
        // moves back.
        menuFrame.setVisibility(VISIBLE);
        shadow.setVisibility(VISIBLE);
        // The menu brightens from (1 - fadeDegree) as it comes in.
        if (fadeEnabled) {
            // Opening starts at 1 - fadeDegree and rises to 1; closing starts at 1 and falls back.
            // With fadeDegree 0.35 the menu goes from 0.65 to 1.
            menuFrame.setAlpha(open ? 1f - fadeDegree : 1f);
            menuFrame.animate().alpha(open ? 1f : 1f - fadeDegree).setDuration(SLIDE_MS);
        }
        contentFrame.animate().translationX(target).setDuration(SLIDE_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (open) {
                    if (openedListener != null)
                        openedListener.onOpened();
                } else {
                    menuFrame.setVisibility(INVISIBLE);
                    shadow.setVisibility(INVISIBLE);
                }
            }
        });
        // The shadow sits at x 0 with width w; LEFT moves it to target - w, just left of the
        // content's left edge, and RIGHT to target + width, just right of the content's right
        // edge. Closed, with target 0, both leave it off screen.
        shadow.animate().translationX(target - (mode == RIGHT ? -getWidth() : shadow.getLayoutParams().width)).setDuration(SLIDE_MS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the menu at full width from its MATCH_PARENT params; it is measured again
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is measured at the width onLayout gives it, so its rows fit beside the content.
        menuFrame.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - behindOffset, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super places the menu at full width like the other children; it is laid out again over
        // that.
        super.onLayout(changed, l, t, r, b);
        // The menu fills the part of the width that the content leaves when it slides aside.
        int menuWidth = (r - l) - behindOffset;
        // With width 1080 and behindOffset 200, RIGHT puts the menu at 200..1080 and LEFT at
        // 0..880, the strip the content uncovers when it slides.
        if (mode == RIGHT)
            menuFrame.layout(r - l - menuWidth, 0, r - l, b - t);
        else
            menuFrame.layout(0, 0, menuWidth, b - t);
    }

    /**
     * Called when an opening slide ends; nothing is called when a close ends.
     */
    public interface OnOpenedListener {
        void onOpened();
    }
}
