/*
 * Builds a camera-control overlay with a circular pan pad, a centred voice button, and two button
 * pairs for focus and zoom in the bottom corners, and reports every press to one listener.
 * onMeasure sizes all children from the view's height, and onLayout places them. setPartsVisible
 * fades the three groups in and out. Each direction and pair button reports a click, a long click,
 * and a release. The release is sent only when a long click came first, tracked by a pressed flag
 * shared between the long-click and touch-up listeners. The inner PanView writes the outer panTop,
 * panBottom, panLeft and panRight fields, so those are set only once initViews has built the pan.
 */
package com.lanlafen.video.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class DeviceControlView extends ViewGroup {

    /**
     * The four children are created once in initViews and never replaced. onMeasure and onLayout
     * read them without null checks.
     */
    PanView pan;
    VoiceView voiceView;
    ControlPairView focusControl;
    ControlPairView zoomControl;

    /**
     * Assigned inside PanView's constructor rather than here, so they stay null until initViews
     * constructs `pan`.
     */
    TouchImageView panTop;
    TouchImageView panBottom;
    TouchImageView panLeft;
    TouchImageView panRight;

    /**
     * Read by PanView.onDraw to choose half-opaque or opaque fill colours. It changes only through
     * setTransparent.
     */
    boolean transparent = false;

    /**
     * Each flag is set by its button's long-click listener and cleared by the same button's
     * touch-up listener. A short tap leaves it false, so only the click callback fires and no
     * release is sent.
     */
    boolean topPressed = false;
    boolean bottomPressed = false;
    boolean leftPressed = false;
    boolean rightPressed = false;
    boolean focusInPressed = false;
    boolean focusOutPressed = false;
    boolean zoomInPressed = false;
    boolean zoomOutPressed = false;


    public DeviceControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Children are added in the order pan, voice, focus, zoom. The default ViewGroup draw order
     * therefore paints the voice button over the pan pad's centre.
     */
    private void initViews(Context context) {
        pan = new PanView(context);
        voiceView =  new VoiceView(context);
        focusControl = new ControlPairView(context);
        zoomControl = new ControlPairView(context);
        addView(pan);
        addView(voiceView);
        addView(focusControl);
        addView(zoomControl);
        // Zero-duration animators drop every child's alpha to 0 straight away. This matches the
        // false starting values of controlsVisible, panVisible and voiceVisible, so the first
        // setPartsVisible call fades in from nothing.
        ObjectAnimator.ofFloat(pan, "alpha", 1f, 0f).setDuration(0).start();
        ObjectAnimator.ofFloat(voiceView, "alpha", 1f, 0f).setDuration(0).start();
        ObjectAnimator.ofFloat(focusControl, "alpha", 1f, 0f).setDuration(0).start();
        ObjectAnimator.ofFloat(zoomControl, "alpha", 1f, 0f).setDuration(0).start();
        // Voice start and stop map to onVoicePress and onVoiceRelease. They are dropped if no
        // listener has been set yet.
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {
                if(listener!=null){
                    listener.onVoicePress();
                }
            }

            @Override
            public void onSpeakStop() {
                if(listener!=null){
                    listener.onVoiceRelease();
                }
            }
        });
        // Both pairs get in and out icons, a label, and a 24dp big-image size. The same setup runs
        // for the zoom pair below.
        focusControl.getInButton().setImageResource(R.drawable.ic_focus_in);
        focusControl.getOutButton().setImageResource(R.drawable.ic_focus_de);
        focusControl.setLabel("Focus");
        focusControl.getInButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));
        focusControl.getOutButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));
        zoomControl.getInButton().setImageResource(R.drawable.ic_zoom_in);
        zoomControl.getOutButton().setImageResource(R.drawable.ic_zoom_de);
        zoomControl.setLabel("Zoom");
        zoomControl.getInButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));
        zoomControl.getOutButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));

        focusControl.getInButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onFocusInClick();
            }
        });
        // Returning true consumes the long press, so Android does not also deliver the click when
        // the finger lifts. A held button yields long click then release, never click.
        focusControl.getInButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                focusInPressed = true;
                if(listener!=null)
                    listener.onFocusInLongClick();
                return true;
            }
        });
        // Fires on every touch-up. The flag check ensures onFocusInRelease follows only a
        // preceding onFocusInLongClick, and only once.
        focusControl.getInButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                if(focusInPressed){
                    focusInPressed = false;
                    if(listener!=null)
                        listener.onFocusInRelease();
                }
            }
        });
        focusControl.getOutButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onFocusOutClick();
            }
        });
        focusControl.getOutButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                focusOutPressed = true;
                if(listener!=null)
                    listener.onFocusOutLongClick();
                return true;
            }
        });
        focusControl.getOutButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                if(focusOutPressed){
                    focusOutPressed = false;
                    if(listener!=null)
                        listener.onFocusOutRelease();
                }
            }
        });


        // The zoom pair repeats the focus pattern with its own two flags and callbacks.
        zoomControl.getInButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onZoomInClick();
            }
        });
        zoomControl.getInButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                zoomInPressed = true;
                if(listener!=null)
                    listener.onZoomInLongClick();
                return true;
            }
        });
        zoomControl.getInButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                if(zoomInPressed){
                    zoomInPressed = false;
                    if(listener!=null)
                        listener.onZoomInRelease();
                }
            }
        });
        zoomControl.getOutButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onZoomOutClick();
            }
        });
        zoomControl.getOutButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                zoomOutPressed = true;
                if(listener!=null)
                    listener.onZoomOutLongClick();
                return true;
            }
        });
        zoomControl.getOutButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                if(zoomOutPressed){
                    zoomOutPressed = false;
                    if(listener!=null)
                        listener.onZoomOutRelease();
                }
            }
        });
    }
    /**
     * These mirror the last requested visibility of each group. setPartsVisible compares against
     * them so it starts an animation only on a change.
     */
    boolean controlsVisible = false;
    boolean panVisible = false;
    boolean voiceVisible = false;

    /**
     * Each group is handled on its own over 300ms. For example, the first call
     * setPartsVisible(true, false, false) fades in both pair controls and touches nothing else.
     * Repeating the same call starts no animators. A later (false, true, false) fades the pairs
     * out and the pan in.
     */
    public void setPartsVisible(boolean aControlsVisible, boolean aPanVisible, boolean aVoiceVisible){
        if(aControlsVisible&&!controlsVisible){
            controlsVisible = true;
            ObjectAnimator.ofFloat(focusControl, "alpha", 0f, 1f).setDuration(300).start();
            ObjectAnimator.ofFloat(zoomControl, "alpha", 0f, 1f).setDuration(300).start();
        }
        else if(!aControlsVisible&&controlsVisible){
            controlsVisible = false;
            ObjectAnimator.ofFloat(focusControl, "alpha", 1f, 0f).setDuration(300).start();
            ObjectAnimator.ofFloat(zoomControl, "alpha", 1f, 0f).setDuration(300).start();
        }

        if(aPanVisible&&!panVisible){
            panVisible = true;
            ObjectAnimator.ofFloat(pan, "alpha", 0f, 1f).setDuration(300).start();
        }
        else if(!aPanVisible&&panVisible){
            panVisible = false;
            ObjectAnimator.ofFloat(pan, "alpha", 1f, 0f).setDuration(300).start();
        }

        if(aVoiceVisible&&!voiceVisible){
            voiceVisible = true;
            ObjectAnimator.ofFloat(voiceView, "alpha", 0f, 1f).setDuration(300).start();
        }
        else if(!aVoiceVisible&&voiceVisible){
            voiceVisible = false;
            ObjectAnimator.ofFloat(voiceView, "alpha", 1f, 0f).setDuration(300).start();
        }

    }


    /**
     * Pan and voice views are both centred on this view, so the smaller voice button sits in the
     * middle of the pad.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        pan.layout((getMeasuredWidth()-pan.getMeasuredWidth())/2, (height-pan.getMeasuredHeight())/2,
                (getMeasuredWidth()-pan.getMeasuredWidth())/2+pan.getMeasuredWidth(), (height-pan.getMeasuredHeight())/2+pan.getMeasuredHeight());
        voiceView.layout((getMeasuredWidth()-voiceView.getMeasuredWidth())/2, (height-voiceView.getMeasuredHeight())/2,
                (getMeasuredWidth()-voiceView.getMeasuredWidth())/2+voiceView.getMeasuredWidth(), (height-voiceView.getMeasuredHeight())/2+voiceView.getMeasuredHeight());
        // The focus pair hugs the bottom-left corner and the zoom pair the bottom-right. Zoom's
        // top uses focusControl's height, which equals its own because onMeasure gives both the
        // same exact specs.
        focusControl.layout(0, getMeasuredHeight()-focusControl.getMeasuredHeight(),
                focusControl.getMeasuredWidth(), getMeasuredHeight());
        zoomControl.layout(getMeasuredWidth()-zoomControl.getMeasuredWidth(), getMeasuredHeight()-focusControl.getMeasuredHeight(),
                getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes its own size from the incoming specs first, because every child size
        // below is derived from getMeasuredHeight and getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the pan pad leaves 64dp of the height free and is at most 238dp
        int panSize = getMeasuredHeight()-DensityUtil.dpToPx(getContext(), 64);
        // Taking 1dp as 1px, a 360x640 view gives 360-64 = 296. That exceeds 238, so the pad is
        // 238 square.
        if(panSize>DensityUtil.dpToPx(getContext(), 238))
            panSize = DensityUtil.dpToPx(getContext(), 238);
        pan.measure(MeasureSpec.makeMeasureSpec(panSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(panSize, MeasureSpec.EXACTLY));
        // The voice button is a third of the pad. With a 238 pad that is (int)78.54 = 78, measured
        // square.
        int voiceSize = (int)(panSize*0.33f);
        voiceView.measure(MeasureSpec.makeMeasureSpec(voiceSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(voiceSize, MeasureSpec.EXACTLY));

        // 27% of the pad, the same ratio PanView uses for its arrow buttons, so each pair's box
        // reaches inward past the pad's edge by that much. With width 640 and pad 238: slot 64,
        // width (640-238)/2+64 = 265, height (360-238)/2+64 = 125.
        int slotDp = (int)(panSize*0.27f);
        int controlWidth = (getMeasuredWidth()-panSize)/2+slotDp;
        int controlHeight = (getMeasuredHeight()-panSize)/2+slotDp;
        focusControl.measure(MeasureSpec.makeMeasureSpec(controlWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(controlHeight, MeasureSpec.EXACTLY));
        zoomControl.measure(MeasureSpec.makeMeasureSpec(controlWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(controlHeight, MeasureSpec.EXACTLY));
    }



    /**
     * A square pad drawn as two concentric discs, with four direction buttons at its top, bottom,
     * left and right edges. Its constructor wires the same click, long-click and release pattern
     * used for the pairs, into the outer pressed flags and listener.
     */
    private class PanView extends ViewGroup{

        private Paint paint;
        /**
         * Starts at 50 only until the first measure, then becomes 27% of the pad height. The value
         * serves both as each arrow button's side and as the width of the outer ring, so the
         * buttons fit inside the ring.
         */
        float innerRadius = 50;
        public PanView(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default, so without this the two discs would never be
            // painted.
            setWillNotDraw(false);
            paint = new Paint();
            paint.setAntiAlias(true);
            panTop = new TouchImageView(context);
            panBottom = new TouchImageView(context);
            panLeft = new TouchImageView(context);
            panRight = new TouchImageView(context);
            addView(panTop);
            addView(panBottom);
            addView(panLeft);
            addView(panRight);
            panTop.setImageResource(R.drawable.bg_pan_top);
            panBottom.setImageResource(R.drawable.bg_pan_bottom);
            panLeft.setImageResource(R.drawable.bg_pan_left);
            panRight.setImageResource(R.drawable.bg_pan_right);
            // Top, bottom, left and right buttons each report click, long click, and (only after a
            // long click) release, through their own flag.
            panTop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onPanTopClick();
                }
            });
            panTop.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    topPressed = true;
                    if(listener!=null)
                        listener.onPanTopLongClick();
                    return true;
                }
            });
            panTop.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {
                    if(topPressed){
                        topPressed = false;
                        if(listener!=null)
                            listener.onPanTopRelease();
                    }
                }
            });
            panBottom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onPanBottomClick();
                }
            });
            panBottom.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bottomPressed = true;
                    if(listener!=null)
                        listener.onPanBottomLongClick();
                    return true;
                }
            });
            panBottom.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {
                    if(bottomPressed){
                        bottomPressed = false;
                        if(listener!=null)
                            listener.onPanBottomRelease();
                    }
                }
            });
            panLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onPanLeftClick();
                }
            });
            panLeft.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    leftPressed = true;
                    if(listener!=null)
                        listener.onPanLeftLongClick();
                    return true;
                }
            });
            panLeft.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {
                    if(leftPressed){
                        leftPressed = false;
                        if(listener!=null)
                            listener.onPanLeftRelease();
                    }
                }
            });
            panRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null)
                        listener.onPanRightClick();
                }
            });
            panRight.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rightPressed = true;
                    if(listener!=null)
                        listener.onPanRightLongClick();
                    return true;
                }
            });
            panRight.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {
                    if(rightPressed){
                        rightPressed = false;
                        if(listener!=null)
                            listener.onPanRightRelease();
                    }
                }
            });
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The top byte of the ARGB colour is alpha: 0x7F is roughly half-transparent, 0xFF
            // fully opaque. Both discs switch together.
            if(transparent){
                paint.setColor(0x7FB0B0B0);
            }
            else {
                paint.setColor(0xFFB0B0B0);
            }
            paint.setStyle(Paint.Style.FILL);
            // The outer disc fills the pad's full width. This relies on the parent measuring the
            // pad as an exact square.
            int radius = getWidth()/2;
            canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paint);

            // The inner disc is smaller than the outer by the button size. For a 238 pad: 119 - 64
            // = 55, leaving a 64-wide ring where the arrows sit.
            radius = (int)(getWidth()/2f-innerRadius);
            if(transparent){
                paint.setColor(0x7FE0E0E0);
            }
            else {
                paint.setColor(0xFFE0E0E0);
            }
            canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paint);

        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // All four arrows share panTop's measured side, since onMeasure gives them identical
            // exact sizes. Top and bottom are centred horizontally, left and right vertically.
            int size = panTop.getMeasuredWidth();
            int height = getMeasuredHeight();
            panTop.layout((getMeasuredWidth()-size)/2, 0,
                    (getMeasuredWidth()-size)/2+size, size);
            panBottom.layout((getMeasuredWidth()-size)/2, getMeasuredHeight()-size,
                    (getMeasuredWidth()-size)/2+size, getMeasuredHeight());
            panLeft.layout(0, (height-size)/2, size, (height-size)/2+size);
            panRight.layout(getMeasuredWidth()-size, (height-size)/2,
                    getMeasuredWidth(), (height-size)/2+size);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = getMeasuredHeight();
            // A 238 pad gives (int)(238*0.27) = 64, so every arrow is measured 64x64.
            innerRadius = (int)(height*0.27f);
            panTop.measure(MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY));
            panBottom.measure(MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY));
            panLeft.measure(MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY));
            panRight.measure(MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)innerRadius, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Two square buttons sit side by side 10dp above the bottom, with a text label centred above
     * them. Buttons are exposed through getters so the outer view can set icons and listeners.
     */
    class ControlPairView extends ViewGroup {
        TouchImageView inButton;
        TouchImageView outButton;
        /**
         * Empty until setLabel is called. setLabel invalidates so the new text is drawn on the
         * next pass.
         */
        String label = "";
        Paint labelPaint;
        public ControlPairView(Context context) {
            super(context);
            // Needed so onDraw runs and paints the label, since ViewGroup otherwise skips it.
            setWillNotDraw(false);
            labelPaint = new Paint();
            labelPaint.setAntiAlias(true);
            inButton = new TouchImageView(context);
            outButton = new TouchImageView(context);
            addView(inButton);
            addView(outButton);
            inButton.setBackgroundResource(R.drawable.bg_button_style4);
            outButton.setBackgroundResource(R.drawable.bg_button_style4);
        }

        public TouchImageView getOutButton() {
            return outButton;
        }

        public TouchImageView getInButton() {
            return inButton;
        }

        public void setLabel(String label) {
            this.label = label;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The paint is reconfigured on every draw: grey, 14sp text, 1dp stroke.
            labelPaint.setColor(0xFF777777);
            labelPaint.setStrokeWidth(com.lanlafen.util.DensityUtil.dpToPx(getContext(), 1));
            labelPaint.setTextSize(com.lanlafen.util.DensityUtil.spToPx(getContext(), 14f));

            Rect bounds = new Rect();
            // The measured text bounds give the label's width, which centres it horizontally on
            // the box.
            labelPaint.getTextBounds(label, 0, label.length(), bounds);
            Paint.FontMetricsInt fontMetricsInt = labelPaint.getFontMetricsInt();
            // label sits just above the buttons
            int y = getHeight() - DensityUtil.dpToPx(getContext(), 10) - inButton.getMeasuredWidth() - fontMetricsInt.descent;

            canvas.drawText(label, getMeasuredWidth()/2-bounds.width()/2, y, labelPaint);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // A quarter of the width left after both buttons. The in button starts one slot from
            // the left, and the out button starts three slots plus one button width in. For width
            // 265 and 40px buttons: slot (265-80)/4 = 46, in button 46..86, out button 178..218,
            // leaving 47 on the right.
            int slotDp = (getMeasuredWidth()-inButton.getMeasuredWidth()*2)/4;
            inButton.layout(slotDp, getMeasuredHeight()-inButton.getMeasuredHeight()- DensityUtil.dpToPx(getContext(), 10),
                    slotDp+inButton.getMeasuredWidth(), getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 10));
            outButton.layout(slotDp+slotDp*2+inButton.getMeasuredWidth(),
                    getMeasuredHeight()-inButton.getMeasuredHeight()-DensityUtil.dpToPx(getContext(), 10),
                    slotDp+slotDp*2+inButton.getMeasuredWidth()+outButton.getMeasuredWidth(),
                    getMeasuredHeight()-DensityUtil.dpToPx(getContext(), 10));
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Button side is the box width minus 80dp, clamped to 30..40dp. A 265 box gives 185
            // and is capped to 40. A 100 box gives 20 and is raised to 30.
            int size = getMeasuredWidth()-DensityUtil.dpToPx(getContext(), 80);
            if(size<DensityUtil.dpToPx(getContext(), 30))
                size = DensityUtil.dpToPx(getContext(), 30);
            if(size > DensityUtil.dpToPx(getContext(), 40)){
                size = DensityUtil.dpToPx(getContext(), 40);
            }
            inButton.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            outButton.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Every callback null-checks this field. Events that happen before
     * setDeviceControlViewListener is called are silently dropped.
     */
    private DeviceControlListener listener;

    public void setDeviceControlViewListener(DeviceControlListener listener) {
        this.listener = listener;
    }

    /**
     * Only the pan pad repaints, because it alone reads `transparent`. The pair controls and voice
     * button look the same either way.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        pan.invalidate();
    }

    /**
     * Receives every control event: press and release for voice, and click, long click and release
     * for each of the eight buttons (four arrows plus focus in/out and zoom in/out).
     */
    public interface DeviceControlListener{

        /**
         * Sent when the voice view reports that speaking started.
         */
        void onVoicePress();

        void onVoiceRelease();

        /**
         * A short tap on the top arrow. It is never followed by a release callback.
         */
        void onPanTopClick();

        /**
         * Sent when the top arrow is held. onPanTopRelease follows once the finger lifts.
         */
        void onPanTopLongClick();

        /**
         * Sent only after onPanTopLongClick, on the next touch-up of the same button.
         */
        void onPanTopRelease();

        void onPanBottomClick();

        void onPanBottomLongClick();

        void onPanBottomRelease();

        void onPanLeftClick();

        void onPanLeftLongClick();

        void onPanLeftRelease();

        void onPanRightClick();

        void onPanRightLongClick();

        void onPanRightRelease();

        /**
         * The focus and zoom callbacks follow the same click, long-click, release order as the pan
         * arrows.
         */
        void onFocusInClick();

        void onFocusInLongClick();

        void onFocusInRelease();

        void onFocusOutClick();

        void onFocusOutLongClick();

        void onFocusOutRelease();

        void onZoomInClick();

        void onZoomInLongClick();

        void onZoomInRelease();

        void onZoomOutClick();

        void onZoomOutLongClick();

        void onZoomOutRelease();
    }

}
