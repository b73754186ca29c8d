/*
 * Centers a square ImageView child in this container and passes touch events to an optional
 * TouchUpListener. onMeasure sizes the image to a third of the container's width, with
 * DensityUtil.dip2px(getContext(), 18) as the smallest size, unless setImageSizeBig has stored a
 * nonzero override. onLayout then centers the image.
 */
package com.lanlafen.video.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlafen.util.DensityUtil;

public class TouchImageView extends ViewGroup {
    ImageView image;
    int imageSize = 0;

    public TouchImageView(Context context) {
        super(context);
        image = new ImageView(context);
        addView(image);
    }

    @Override
    protected void onLayout(boolean b, int l, int t, int r, int b0) {
        int s = image.getMeasuredWidth();
        // The measured width serves as the height too, because onMeasure always gives the image
        // equal exact sides; a 300×200 container with a 100 px image gets left 100, top 50, right
        // 200, bottom 150.
        image.layout((getMeasuredWidth() - s) / 2, (getMeasuredHeight() - s) / 2, (getMeasuredWidth() - s) / 2 + s, (getMeasuredHeight() - s) / 2 + s);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
        // A 300 px wide container gives s = 100; a 30 px one gives 10, which the check below
        // raises to the minimum.
        int s = getMeasuredWidth() / 3;
        if (s < DensityUtil.dip2px(getContext(), 18)) {
            s = DensityUtil.dip2px(getContext(), 18);
        }
        // Zero means no override, so setImageSizeBig(0) goes back to the width-based size; a
        // nonzero value is used as pixels directly and skips the minimum.
        if (imageSize != 0) {
            image.measure(MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageSize, MeasureSpec.EXACTLY));
        } else {
            image.measure(MeasureSpec.makeMeasureSpec(s, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(s, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    listener.onTouchUp();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (listener != null) {
                    listener.onTouchUp();
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                if (listener != null) {
                    listener.onTouchUp();
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    public void setImageResource(int res) {
        image.setImageResource(res);
    }

    public void setImageSizeBig(int size) {
        imageSize = size;
        // requestLayout makes onMeasure run again and pick up the new size.
        requestLayout();
    }

    public interface TouchUpListener {
        public void onTouchUp();
    }

    private TouchUpListener listener;
    public void setOnTouchUpListener(TouchUpListener listener) {
        this.listener = listener;
    }
}
