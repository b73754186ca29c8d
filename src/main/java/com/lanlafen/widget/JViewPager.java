/*
 * Lets swiping be switched off. While disabled, both touch hooks return false, so the pager
 * neither intercepts nor handles drags.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动的ViewPager
 */
public class JViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setScrollEnable(false) is called.
     */
    private boolean scrollEnabled = true;

    public JViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }
}
