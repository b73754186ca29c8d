/*
 * A push-to-talk call control made of two round CallButtons and a status line, which moves between
 * an idle and an active state through an animated progress value. While idle, the larger call
 * button sits in the middle and holding it reports onSpeakStart/onSpeakStop, and a tap on the
 * smaller mute button starts changeCallingMode. Each animation step is posted to uiHandler, which
 * stores progress and requests layout. onMeasure then interpolates both buttons' sizes and
 * positions so they swap places, and onLayout applies the coordinates onMeasure saved. At the
 * animation's end uiHandler flips active and muted, swaps icons, colors and text, and calls the
 * listener; setCallState sets the same end states at once, without animation or callbacks.
 */
package com.lanlafen.video.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class VoiceCallView extends ViewGroup {
    /**
     * 起始时尺寸
     */
    int maxSize = 70;
    /**
     * 最后的尺寸
     */
    int minSize = 50;
    /**
     * 边距
     */
    int margin = 25;
    /**
     * 是否正在通话
     */
    boolean active = false;
    /**
     * 静音按钮开关状态
     */
    boolean muted = false;
    /**
     * 紧凑模式
     */
    boolean compact = false;
    /**
     * Starts enabled and blue; its press animation and speak callbacks run only while it is
     * touch-enabled, which is the idle state.
     */
    CallButton callButton;
    /**
     * Never touch-enabled, so it only gets ordinary click handling through super.onTouchEvent.
     */
    CallButton muteButton;
    TextView statusText;

    /**
     * Shared by the outer view and the CallButton inner class, whose speak callbacks go to this
     * same listener.
     */
    private VoiceCallListener listener;

    public VoiceCallView(Context context) {
        super(context);
        initViews(context);
    }

    public VoiceCallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Bound to the main looper, so the state changes, view updates and listener calls below run on
     * the UI thread whichever thread posted the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // arg1 runs 1..100 from changeCallingMode, so progress spans 0.01 to 1.0; arg1
                    // 50 gives 0.5, halfway through the swap in onMeasure.
                    progress = (float) msg.arg1 / 100;
                    requestLayout();
                    // The active check makes each direction switch once. The forward animator's
                    // final value 100 flips an idle view, and the reverse animator's final value 1
                    // flips an active one. The reverse run's opening value 100 finds the view
                    // already active and changes nothing.
                    if (msg.arg1 == 100 && !active) { //显示正在通话中的按钮
                        active = true;
                        // muted true goes with the ic_call_on icon, the press_audio2 text and an
                        // onUnmute call, as in the matching branch of the mute button's click
                        // handler.
                        muted = true;
                        if (listener != null) {
                            listener.onCallStart();
                            listener.onUnmute();
                        }
                        statusText.setText(R.string.press_audio2);
                        muteButton.setIconResource(R.drawable.ic_call_on);
                        // Turning off the call button's touch handling stops its speak callbacks
                        // while active; its click listener still fires and can start the reverse
                        // animation.
                        callButton.setTouchEnabled(false);
                        muteButton.setColors(0xFF159FE7, 0xFF1391D3);
                        // The colors swap: the mute button takes the blue pair and the call button
                        // the gray pair, and the else branch swaps them back.
                        callButton.setColors(0xFFB0B0B0, 0xFF777777);
                    } else if (msg.arg1 == 1 && active) {//显示挂断按钮
                        active = false;
                        muted = false;
                        if (listener != null) {
                            listener.onCallEnd();
                            listener.onMute();
                        }
                        muteButton.setIconResource(R.drawable.ic_call_off);
                        statusText.setText(R.string.press_audio1);
                        callButton.setTouchEnabled(true);
                        callButton.setColors(0xFF159FE7, 0xFF1391D3);
                        muteButton.setColors(0xFFB0B0B0, 0xFF777777);
                    }
                }
                break;
                case 1:{
                    aTop = msg.arg1;
                    requestLayout();
                }
                break;
            }
        }
    };

    private void initViews(Context context) {
        callButton = new CallButton(context);
        callButton.setColors(0xFF159FE7, 0xFF1391D3);
        addView(callButton);
        muteButton = new CallButton(context);
        muteButton.setColors(0xFFB0B0B0, 0xFF777777);
        muteButton.setTouchEnabled(false);
        muteButton.setIconResource(R.drawable.ic_call_off);
        addView(muteButton);
        statusText = new TextView(context);
        addView(statusText);
        statusText.setGravity(Gravity.CENTER);
        // The dimension resource is read in pixels and passed through DensityUtil.px2sp, and the
        // result is applied as an SP size.
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.px2sp(getContext(), getResources().getDimension(R.dimen.text_size_normal)));
        statusText.setText(R.string.press_audio1);
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Idle taps are ignored here, because while idle the call button works as a
                // hold-to-speak button through CallButton.onTouchEvent.
                if (active) {
                    changeCallingMode();
                }
            }
        });
        muteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While idle a tap starts the call animation; while active a tap flips muted and
                // updates the icon, text and listener without animation.
                if (!active) {
                    changeCallingMode();
                } else {
                    muted = !muted;
                    if (muted) {
                        muteButton.setIconResource(R.drawable.ic_call_on);
                        statusText.setText(R.string.press_audio2);
                        if (listener != null) {
                            listener.onUnmute();
                        }
                    } else {
                        muteButton.setIconResource(R.drawable.ic_call_off);
                        statusText.setText(R.string.press_audio3);
                        if (listener != null) {
                            listener.onMute();
                        }
                    }
                }
            }
        });

    }

    /**
     * 是否正在通话
     *
     * @return 通话状态
     */
    public boolean isCalling() {
        return active;
    }

    /**
     * 静音按钮开关状态
     *
     * @return 开关状态
     */
    public boolean isMuted() {
        return muted;
    }

    private void changeCallingMode() {
        Log.e("qqq","changeCallingMode");
        ValueAnimator da;
        // The direction comes from active as it is now; active itself changes only when uiHandler
        // sees the final value, so a second call during the 200 ms run starts another animator in
        // the same direction.
        if (!active) {
            da = ValueAnimator.ofInt(1, 100);
            da.setDuration(200);
            da.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    Message msg = new Message();
                    msg.what = 0;
                    // Each animated value becomes a what=0 message; the animator never touches
                    // progress or layout itself.
                    msg.arg1 = value.intValue();
                    uiHandler.sendMessage(msg);
                }
            });
        } else {
            da = ValueAnimator.ofInt(100, 1);
            da.setDuration(200);
            da.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = value.intValue();
                    uiHandler.sendMessage(msg);
                }
            });
        }
        da.start();

    }

    /**
     * 设置通话状态
     *
     * @param active 通话
     * @param muted  静音按钮开关状态
     */
    public void setCallState(boolean active, boolean muted) {
        // progress jumps straight to 0 or 1, which gives the same layout as the end of an
        // animation, and no listener method is called.
        progress = 0.0f;
        if (active) {
            progress = 1.0f;
        }
        requestLayout();
        this.active = active;
        // muted is taken from the argument only while active; the idle branch always clears it.
        if (active) {
            this.muted = muted;
            if (muted) {
                statusText.setText(R.string.press_audio2);
                muteButton.setIconResource(R.drawable.ic_call_on);
            } else {
                muteButton.setIconResource(R.drawable.ic_call_off);
                // press_audio3 is the text for the active state with muted false, distinct from
                // the idle text press_audio1.
                statusText.setText(R.string.press_audio3);
            }
            callButton.setTouchEnabled(false);
            muteButton.setColors(0xFF159FE7, 0xFF1391D3);
            callButton.setColors(0xFFB0B0B0, 0xFF777777);
        } else {
            this.muted = false;
            muteButton.setIconResource(R.drawable.ic_call_off);
            statusText.setText(R.string.press_audio1);
            callButton.setTouchEnabled(true);
            callButton.setColors(0xFF159FE7, 0xFF1391D3);
            muteButton.setColors(0xFFB0B0B0, 0xFF777777);
        }
    }

    /**
     * 设置控件大小
     *
     * @param max     起始尺寸(dp)
     * @param min     最后的尺寸(dp)
     * @param offset  边距(dp)
     * @param compact 紧凑模式
     */
    public void setSizes(int max, int min, int offset, boolean compact) {
        this.maxSize = max;
        this.minSize = min;
        this.margin = offset;
        this.compact = compact;
        // The values are stored as given and fed through dip2px in onMeasure, so a new layout pass
        // is all that is needed.
        requestLayout();
    }

    /**
     * 设置文本字体
     *
     * @param sizeRes 字体大小资源
     * @param color   字体颜色
     */
    public void setTextStyle(int sizeRes, int color) {
        statusText.setTextColor(color);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.px2sp(getContext(),getResources().getDimension(sizeRes)));
    }

    /**
     * A circular button drawn as a filled disc in fillColor plus a second disc in ringColor whose
     * radius follows ringProgress. A centered icon child is drawn over both.
     */
    private class CallButton extends ViewGroup {

        ImageView icon;
        Paint paint;
        float ringProgress = 0.0f;
        int fillColor = 0xFFB0B0B0;
        int ringColor = 0xFF777777;
        boolean enabled = true;

        public CallButton(Context context) {
            super(context);
            // ViewGroups skip onDraw by default; clearing this flag lets the circles be drawn.
            setWillNotDraw(false);
            paint = new Paint();
            paint.setAntiAlias(true);
            icon = new ImageView(context);
            icon.setImageResource(R.drawable.ic_voice);
            addView(icon);
        }

        public void setColors(int fill, int ring) {
            fillColor = fill;
            ringColor = ring;
            invalidate();
        }

        public void setIconResource(int resource) {
            icon.setImageResource(resource);
        }

        /**
         * Affects only onTouchEvent's press animation and speak callbacks; click listeners still
         * fire through super.onTouchEvent.
         */
        public void setTouchEnabled(boolean enable) {
            enabled = enable;
        }

        @Override
        public void onDraw(Canvas canvas) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
            paint.setColor(ringColor);
            // Style is still FILL, so this is a solid disc: with width 100 and ringProgress 0.5
            // its radius is 25, and at 1.0 it covers the first disc.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) * ringProgress, paint);
            super.onDraw(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int s = icon.getMeasuredWidth();
            icon.layout((getWidth() - s) / 2, (getHeight() - s) / 2, (getWidth() - s) / 2 + s, (getHeight() - s) / 2 + s);
        }

        @Override
        public void onMeasure(int wSpec, int hSpec) {
            super.onMeasure(wSpec, hSpec);
            // The icon gets half the button's width on both sides, e.g. 35 px in a 70 px button.
            int p = getMeasuredWidth() / 2;
            icon.measure(MeasureSpec.makeMeasureSpec(p, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(p, MeasureSpec.EXACTLY));
        }

        @SuppressLint("Recycle")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!enabled) {
                return super.onTouchEvent(ev);
            }
            // super runs first so pressed state and click listeners keep working. Its result is
            // ignored, and true is returned for every action so the button receives the rest of
            // the gesture.
            super.onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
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
                        // listener here is VoiceCallView's field, since the inner class declares
                        // none of its own.
                        listener.onSpeakStart();
                    }
                }
                return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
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
                default:
                    return true;
            }
        }

    }

    /**
     * Pixel positions of the call button (a) and mute button (b). They are computed in onMeasure
     * and applied in onLayout, so onLayout relies on a measure pass having run first.
     */
    int aLeft = 0;
    int aTop = 0;
    int bLeft = 0;
    int bTop = 0;
    int aOffsetX = 0;
    int aOffsetY = 0;
    int bOffsetX = 0;
    int bOffsetY = 0;
    /**
     * The size deltas are in the same units as maxSize and minSize and are added to them before
     * dip2px; the offsets are already in pixels.
     */
    int aSizeDelta = 0;
    int bSizeDelta = 0;
    /**
     * 0 is idle and 1 fully active; written by uiHandler and setCallState.
     */
    float progress = 0.0f;

    @SuppressWarnings("deprecation")
    @SuppressLint("DrawAllocation") @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        callButton.layout(aLeft, aTop, aLeft + callButton.getMeasuredWidth(), aTop + callButton.getMeasuredHeight());
        muteButton.layout(bLeft, bTop, bLeft + muteButton.getMeasuredWidth(), bTop + muteButton.getMeasuredHeight());
        // The text is centered horizontally, with its bottom edge at the top of a centered
        // max-size button, so it sits above the center slot at any progress.
        statusText.layout((getMeasuredWidth() - statusText.getMeasuredWidth()) / 2,
                (getMeasuredHeight() - DensityUtil.dip2px(getContext(), maxSize)) / 2 - statusText.getMeasuredHeight(),
                (getMeasuredWidth() - statusText.getMeasuredWidth()) / 2 + statusText.getMeasuredWidth(),
                (getMeasuredHeight() - DensityUtil.dip2px(getContext(), maxSize)) / 2);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // a1t is the top-left of a centered max-size button and a2t the top-left of a min-size
        // button at the bottom-right, inset by margin. The call button moves from a1t to a2t and
        // the mute button the other way.
        int a1tX = (getMeasuredWidth() - DensityUtil.dip2px(getContext(), maxSize)) / 2;
        int a2tX = getMeasuredWidth() - DensityUtil.dip2px(getContext(), minSize) - DensityUtil.dip2px(getContext(), margin);
        int a1tY = (getMeasuredHeight() - DensityUtil.dip2px(getContext(), maxSize)) / 2;
        int a2tY = getMeasuredHeight() - DensityUtil.dip2px(getContext(), minSize) - DensityUtil.dip2px(getContext(), margin);
        int sizeDelta = DensityUtil.dip2px(getContext(), maxSize - minSize);
        // Take maxSize, minSize and margin giving 70, 50 and 25 px in a 400×600 view: a1tX 165,
        // a2tX 325, a1tY 265, a2tY 525, sizeDelta 20. At progress 1 aOffsetX = 160−10 = 150 and
        // aOffsetY = 250, and the call button measures 50 px. So aLeft = (400−50)/2+150 = 325 and
        // aTop = (600−50)/2+250 = 525, exactly a2t; half of sizeDelta is subtracted because the
        // centering term grows as the button shrinks.
        aOffsetX = (int) ((a2tX - a1tX) * progress) - (int) (sizeDelta * progress / 2);
        aOffsetY = (int) ((a2tY - a1tY) * progress) - (int) (sizeDelta * progress / 2);
        aSizeDelta = (int) ((minSize - maxSize) * progress);
        // In the same case bOffsetX = −160+20 = −140 and bOffsetY = −240, and the mute button
        // measures 70 px. So bLeft = 400−70−140−25 = 165 and bTop = 600−70−240−25 = 265, the old
        // center slot; the full sizeDelta is added because bLeft is measured from the right edge
        // and the button grows.
        bOffsetX = (int) ((a1tX - a2tX) * progress) + (int) (sizeDelta * progress / 1);
        bOffsetY = (int) ((a1tY - a2tY) * progress) + (int) (sizeDelta * progress / 1);
        bSizeDelta = (int) ((maxSize - minSize) * progress);
        // Compact mode changes only the horizontal path. With the same numbers at progress 1,
        // aOffsetX = (25−165)−10 = −150, so aLeft = 175−150 = 25, the left margin, while bOffsetX
        // = 140 gives bLeft = 140+25 = 165, the center. At progress 0 bLeft equals the margin,
        // which puts the mute button at the bottom-left.
        if (compact) {
            aOffsetX = (int) ((DensityUtil.dip2px(getContext(), margin) - (getMeasuredWidth() - DensityUtil.dip2px(getContext(), maxSize)) / 2) * progress) - (int) (sizeDelta * progress / 2);
            bOffsetX = (int) (((getMeasuredWidth() - DensityUtil.dip2px(getContext(), maxSize)) / 2 - DensityUtil.dip2px(getContext(), margin)) * progress);
        }
        callButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(), maxSize + aSizeDelta), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(), maxSize + aSizeDelta), MeasureSpec.EXACTLY));
        muteButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(), minSize + bSizeDelta), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(), minSize + bSizeDelta), MeasureSpec.EXACTLY));
        aLeft = (getMeasuredWidth() - callButton.getMeasuredWidth()) / 2 + aOffsetX;
        aTop = (getMeasuredHeight() - callButton.getMeasuredHeight()) / 2 + aOffsetY;
        bLeft = getMeasuredWidth() - muteButton.getMeasuredWidth() + bOffsetX - DensityUtil.dip2px(getContext(), margin);
        bTop = getMeasuredHeight() - muteButton.getMeasuredHeight() + bOffsetY - DensityUtil.dip2px(getContext(), margin);
        if (compact) {
            aLeft = (getMeasuredWidth() - callButton.getMeasuredWidth()) / 2 + aOffsetX;
            bLeft = bOffsetX + DensityUtil.dip2px(getContext(), margin);
        }
        // The text takes the full width and a height of its text size plus dip2px(10).
        statusText.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (statusText.getTextSize() + DensityUtil.dip2px(getContext(), 10)), MeasureSpec.EXACTLY));
    }

    public void setVoiceCallViewListener(VoiceCallListener listener) {
        this.listener = listener;
    }

    /**
     * onCallStart and onUnmute come together when the start animation completes, and onCallEnd and
     * onMute when the end animation completes; onSpeakStart/onSpeakStop come on press and release
     * of the call button while idle.
     */
    public interface VoiceCallListener {
        public void onCallStart();
        public void onUnmute();
        public void onCallEnd();
        public void onMute();
        public void onSpeakStart();
        public void onSpeakStop();
    }

}
