/*
 * A round push-to-talk button that draws a filled circle in fillColor, grows a second disc in
 * ringColor while pressed, and centers an icon over both. It tells a VoiceViewListener when a
 * press starts and ends. onTouchEvent animates ringProgress and invalidates on each step, and
 * onDraw reads ringProgress to size the inner disc.
 */
package com.lanlafen.video.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.x.ifhome.R;

public class VoiceView extends ViewGroup {
    ImageView icon;
    Paint paint;
    float ringProgress = 0.0f;
    int fillColor = 0xFFB0B0B0;
    int ringColor = 0xFF777777;

    public VoiceView(Context context) {
        super(context);
        // Needed because ViewGroups skip onDraw by default.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_voice);
        addView(icon);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        icon = new ImageView(context);
        icon.setImageResource(R.drawable.ic_voice);
        addView(icon);
    }

    /**
     * The invalidate makes the new colors show on the next draw.
     */
    public void setColors(int fill, int ring) {
        fillColor = fill;
        ringColor = ring;
        invalidate();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDraw(Canvas canvas) {
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        paint.setColor(ringColor);
        // Style stays FILL, so this is a solid disc; with width 80 and ringProgress 0.25 its
        // radius is 10.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) * ringProgress, paint);
        super.onDraw(canvas);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean b, int l, int t, int r, int b0) {
        int s = icon.getMeasuredWidth();
        // The icon is square, so its measured width serves as its height; in an 80 px view a 40 px
        // icon spans 20 to 60 on both axes.
        icon.layout((getWidth() - s) / 2,(getHeight() - s) / 2, (getWidth() - s) / 2 + s, (getHeight() - s) / 2 + s);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);
        // Half the view's width is used for both icon dimensions.
        int p = getMeasuredWidth() / 2;
        icon.measure(MeasureSpec.makeMeasureSpec(p, MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(p, MeasureSpec.EXACTLY));
    }

    @SuppressLint("Recycle")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Called for its pressed-state and click handling; its result is ignored because every
        // action returns true, which keeps the gesture coming to this view.
        super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Each press starts a new 200 ms animator from 0 to 1, redrawing on every step.
                ValueAnimator da = ValueAnimator.ofFloat(0.0f, 1.0f);
                da.setDuration(200);
                da.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        float value = (Float) va.getAnimatedValue();
                        ringProgress = value;
                        invalidate();
                    }
                });
                da.start();
                if (listener != null) {
                    listener.onSpeakStart();
                }
            }
            return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Release and cancel share one path, so the disc shrinks and onSpeakStop fires
                // either way.
                ValueAnimator da = ValueAnimator.ofFloat(1.0f, 0.0f);
                da.setDuration(200);
                da.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator va) {
                        float value = (Float) va.getAnimatedValue();
                        ringProgress = value;
                        invalidate();
                    }
                });
                da.start();
                if (listener != null) {
                    listener.onSpeakStop();
                }
            }
            return true;
            default: return true;
        }
    }

    private VoiceViewListener listener;
    public void setVoiceViewListener(VoiceViewListener listener) {
        this.listener = listener;
    }

    public interface VoiceViewListener {
        public void onSpeakStart();
        public void onSpeakStop();
    }

}
