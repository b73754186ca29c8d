/*
 * Lays out a collapsible header, a list and a bottom control panel in one container, and lets
 * vertical drags move the boundary between header and list. panelOffset is that shared boundary:
 * the header is measured and laid out from the top down to it, the list starts at it, and
 * dragPanel keeps it between minOffset and maxOffset. The control panel sits at controlTop and is
 * hidden by placing it at the container's full height. showControl and hideControlView animate
 * controlTop and panelOffset together, and each frame goes through a main-looper handler that
 * stores the value and requests layout. The nested list and the container share touchY to turn
 * successive touch positions into drag deltas, and ControlPanel reports brightness and light-mode
 * choices through OnLightControlListener.
 */
package com.lanlafen.video.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JSlider;
import com.x.ifhome.R;

public class JTopRecyclerView extends ViewGroup {
    private View headerView;
    private ScrollRecyclerView recyclerView;
    private ControlPanel controlPanel;

    /**
     * Child bounds worked out during measure, drag or animation and applied in onLayout.
     * panelOffset is the header's bottom edge and the list's nominal top, and controlTop equal to
     * the measured height means the panel is off-screen below.
     */
    int listLeft, listTop, listRight, listBottom, panelOffset, controlLeft, controlTop, controlRight;
    int headerLeft, headerTop, headerRight, controlHeight;

    /**
     * -1 marks the drag range as unset, so the first onMeasure fills it from the header height
     * unless setOffsetRange ran first with a non-negative min.
     */
    int minOffset = -1;
    int maxOffset = -1;

    /**
     * In dp. onMeasure converts it to pixels and uses it to inset the list on all four sides.
     */
    int edgeMargin = 10;

    /**
     * Last touch Y used to compute drag deltas. The container writes view-local Y here, while
     * ScrollRecyclerView writes raw screen Y into the same field, so a delta is only consistent
     * while a single writer handles the gesture.
     */
    float touchY;

    /**
     * Read by ControlPanel's slider and mode-bar callbacks, and null-checked there, so registering
     * no listener simply drops those events.
     */
    private OnLightControlListener lightControlListener;

    /**
     * Applies animation frames on the main thread. what 0 carries a new controlTop for the control
     * panel. Any other what carries a new panelOffset and resets the header and list bounds to
     * full width, with the list running to the bottom. Each message ends with requestLayout so
     * onLayout picks up the values.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                int currentValue = (Integer) msg.arg1;
                controlTop = currentValue;
                requestLayout();
            } else {
                headerLeft = 0;
                headerTop = 0;
                headerRight = headerView.getMeasuredWidth();

                panelOffset = (Integer)msg.arg1;
                listLeft = 0;
                listTop = panelOffset;
                listRight = recyclerView.getMeasuredWidth();
                listBottom = getMeasuredHeight();
                requestLayout();
            }
        }
    };

    public JTopRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // Index 0 of the JTopRecyclerView styleable is read as the header layout resource.
        // onMeasure and onLayout use headerView without a null check, so the XML must supply this
        // attribute.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JTopRecyclerView);
        int headerResId = ta.getResourceId(0, -1);
        ta.recycle();
        if(headerResId != -1) {
            headerView = LayoutInflater.from(context).inflate(headerResId, null);
            addView(headerView);
        }

        // Children are added header, list, panel, so the control panel draws last, on top of the
        // list it slides over.
        recyclerView = new ScrollRecyclerView(context);
        recyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 0xffffff has a zero alpha byte, so this background is fully transparent.
        recyclerView.setBackgroundColor(0xffffff);
        addView(recyclerView);

        controlPanel = new ControlPanel(context);
        controlPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controlPanel.setBackgroundResource(R.drawable.bg_inner_control);
        addView(controlPanel);
    }

    /**
     * Callbacks fired from the control panel's light section. Brightness comes from the slider as
     * progress times 100, with 0 raised to 1, and only when a drag ends.
     */
    public interface OnLightControlListener {
        void onBrightnessChanged(int brightness);

        /**
         * @param lightMode 0、1、2 分别对应三个灯光模式按钮
         */
        void onLightModeSelected(int lightMode);
    }

    /**
     * 移动头部与列表的分界位置，限制在 minOffset 与 maxOffset 之间；
     * 到达边界或列表可向上滚动时返回 false，拖动交给 RecyclerView
     */
    private boolean dragPanel(int dy) {
        // A downward drag (dy >= 0) while the list can still scroll toward its top returns false
        // at once, so the list scrolls back to its start before the header begins to grow.
        if(dy >= 0 && getRecyclerView().canScrollVertically(-1))
            return false;

        headerLeft = 0;
        headerTop = 0;
        headerRight = headerView.getMeasuredWidth();
        // Example with min 0 and max 300: offset 250 and dy 80 gives 330, which is clamped to 300.
        // The method then returns false because the offset sits on a bound.
        panelOffset = panelOffset + dy;
        if(panelOffset >= minOffset) {
            if(panelOffset > maxOffset)
                panelOffset = maxOffset;
        } else {
            panelOffset = minOffset;
        }
        listLeft = 0;
        listTop = panelOffset;
        listRight = recyclerView.getMeasuredWidth();
        listBottom = getMeasuredHeight();
        requestLayout();
        // true only strictly between the bounds. Callers treat false as permission for the
        // RecyclerView to scroll.
        if(panelOffset != minOffset && panelOffset != maxOffset)
            return true;

        return false;
    }

    /**
     * Slides the panel off the bottom and restores the header to maxOffset. The two 200 ms
     * animators run at the same time, and each frame is posted as a handler message rather than
     * written directly.
     */
    public void hideControlView() {
        Log.e("qq", "hideControlView");
        controlPanel.resetDeviceControl();
        // Starts from the current controlTop, so a half-open panel slides down from where it is.
        ValueAnimator typeAnimator = ValueAnimator.ofInt(controlTop, getMeasuredHeight());
        typeAnimator.setDuration(200);

        typeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = currentValue;
                handler.sendMessage(msg);
                int currentHeight = panelOffset;
            }
        });
        typeAnimator.start();

        // Returns the boundary to maxOffset, which fully expands the header, whatever the drag
        // left it at.
        ValueAnimator spaceAnimator = ValueAnimator.ofInt(panelOffset, maxOffset);
        spaceAnimator.setDuration(200);

        spaceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = currentValue;
                handler.sendMessage(msg);
                int currentHeight = panelOffset;
            }
        });
        spaceAnimator.start();
    }

    public DeviceControlView2 getDeviceControlView(){
        return controlPanel.getDeviceControlView();
    }

    public PresetView getPresetView() {
        return controlPanel.getPresetView();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public VoiceCallView getVoiceCallView() {
        return controlPanel.getVoiceCallView();
    }

    /**
     * Overrides the default drag range and expands the header to max. A non-negative min also
     * stops onMeasure from replacing the range with the header height.
     */
    public void setOffsetRange(int min, int max) {
        minOffset = min;
        maxOffset = max;

        headerTop = 0;
        panelOffset = maxOffset;

        requestLayout();
    }

    public void hideBrightnessPanel(){
        controlPanel.hideBrightnessLayout();
    }

    /**
     * setLayoutType returns 0 in every branch, so this method always takes the fallback height
     * path below.
     */
    public void showControl(String deviceNodeId, int type){
        //打开ControlPanel
        controlHeight = controlPanel.setLayoutType(deviceNodeId, type);
        if(controlHeight == 0){
            // Fallback: the panel fills everything under a fully expanded header. For example, a
            // height of 1800 and maxOffset 600 give controlHeight 1200, so the panel ends with its
            // top at 600. The dp term converts 0 dp and adds nothing.
            controlHeight = getMeasuredHeight() - maxOffset - DensityUtil.dpToPx(getContext(), 0);
            ValueAnimator spaceAnimator = ValueAnimator.ofInt(panelOffset, maxOffset);
            spaceAnimator.setDuration(200);

            spaceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = currentValue;
                    handler.sendMessage(msg);
                    int currentHeight = panelOffset;
                }
            });
            spaceAnimator.start();
        }

        // Skipped when the panel already sits at its target. Otherwise the animation always starts
        // from the bottom edge, not from the current controlTop.
        if(controlTop != getMeasuredHeight() - controlHeight) {
            ValueAnimator typeAnimator = ValueAnimator.ofInt(getMeasuredHeight(), getMeasuredHeight() - controlHeight);
            typeAnimator.setDuration(200);

            typeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = currentValue;
                    handler.sendMessage(msg);
                    int currentHeight = panelOffset;
                }
            });
            typeAnimator.start();
        }
    }

    /**
     * The return of setLayoutType is discarded. The call is kept only for its title and visibility
     * changes, and the caller's height wins.
     */
    public void showControlWithHeight(String deviceNodeId, int type, int newControlHeight){
        controlHeight = controlPanel.setLayoutType(deviceNodeId, type);
        controlHeight = newControlHeight;
        // Moves the header boundary to meet the panel's top. With a height of 1800 and
        // newControlHeight 500, both panelOffset and controlTop animate toward 1300.
        ValueAnimator spaceAnimator = ValueAnimator.ofInt(panelOffset, getMeasuredHeight() - controlHeight);
        spaceAnimator.setDuration(200);

        spaceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = currentValue;
                handler.sendMessage(msg);
                int currentHeight = panelOffset;
            }
        });
        spaceAnimator.start();

        if(controlTop != getMeasuredHeight() - controlHeight) {
            ValueAnimator typeAnimator = ValueAnimator.ofInt(getMeasuredHeight(), getMeasuredHeight() - controlHeight);
            typeAnimator.setDuration(200);

            typeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = currentValue;
                    handler.sendMessage(msg);
                    int currentHeight = panelOffset;
                }
            });
            typeAnimator.start();
        }
    }

    public void setLightBrightness(int value){
        controlPanel.setLightBrightness(value);
    }

    public void setLightMode(int mode){
        controlPanel.setLightMode(mode);
    }

    /**
     *  控制面板开启时，触摸面板以外的区域则拦截事件并收起面板
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Records the start of the gesture for later MOVE deltas in onTouchEvent.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            touchY = event.getY();
        }
        // Only in portrait: with the panel open (controlTop above the bottom), a touch in the
        // header band between 40 dp and 100 dp above panelOffset, or between panelOffset and the
        // panel's top, closes the panel and consumes the gesture.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if(controlTop < getMeasuredHeight() && (event.getY() < panelOffset - DensityUtil.dpToPx(getContext(), 100) && event.getY() > DensityUtil.dpToPx(getContext(), 40)
                    || event.getY() < controlTop && event.getY() > panelOffset)){
                //控制面板开启，隐藏逻辑
                hideControlView();
                return true;
            }
        }

        boolean handle = super.onInterceptTouchEvent(event);
        // With an empty list, touches below the list's top are taken by the container so the
        // header can still be dragged. getAdapter() is dereferenced, so an adapter must be set
        // before touches arrive.
        if(getRecyclerView().getAdapter().getItemCount() <= 0 && event.getY() > listTop)
            handle = true;

        return handle;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses only the stored bounds and ignores l, t, r and b. The header's bottom is
        // panelOffset, which matches the EXACTLY height it was measured with.
        recyclerView.layout(listLeft, listTop, listRight, listBottom);
        controlPanel.layout(controlLeft, controlTop, controlRight, controlTop + controlHeight);
        headerView.layout(headerLeft, headerTop, headerRight, panelOffset);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // First measure only: without an explicit range, the drag range is 0 to the header's
        // natural height and the header starts fully expanded.
        if(minOffset < 0) {
            minOffset = 0;
            maxOffset = headerView.getMeasuredHeight();

            headerTop = 0;
            panelOffset = maxOffset;
        }
        headerLeft = 0;
        headerRight = headerView.getMeasuredWidth();

        // Recomputed on every measure. It replaces the full-width bounds written by dragPanel and
        // the handler with edgeMargin insets from the current panelOffset.
        listLeft = DensityUtil.dpToPx(getContext(), edgeMargin);
        listTop = panelOffset + DensityUtil.dpToPx(getContext(), edgeMargin);
        listRight = recyclerView.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), edgeMargin);
        listBottom = getMeasuredHeight() - DensityUtil.dpToPx(getContext(), edgeMargin);
        // Re-measures the header to exactly panelOffset pixels tall, so dragging the boundary up
        // shrinks the header instead of only clipping it.
        headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(panelOffset, MeasureSpec.EXACTLY));
        headerView.requestLayout();

        // controlRight is 0 only before the first measure, so this sets the hidden starting state
        // once. The panel sits at the bottom edge with a height that leaves the header plus 30 dp
        // visible above it.
        if(controlRight == 0) {
            controlLeft = 0;
            controlTop = getMeasuredHeight();
            controlRight = controlPanel.getMeasuredWidth();
            controlHeight = getMeasuredHeight() - maxOffset - DensityUtil.dpToPx(getContext(), 30);
        }
        // Later showControl calls change controlHeight, and the next measure resizes the panel to
        // match.
        controlPanel.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(controlHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions not handled below, such as extra pointers, keep true and are consumed.
        boolean done = true;
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            done = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchY = event.getY();
            // Delta from the previous event. Example: from 400 to 430 gives dy 30, which pushes
            // the boundary down. When dragPanel refuses the move, the event goes to the default
            // View handling.
            done = dragPanel((int) (touchY - this.touchY));
            this.touchY = touchY;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only gestures starting below the list's top are taken. Returning false for a touch
            // above means the rest of that gesture is not delivered here.
            if (event.getY() > listTop) {
                done = true;
                this.touchY = event.getY();
            } else {
                return false;
            }
        }

        if(done)
            return done;

        return super.onTouchEvent(event);
    }

    public void setOnLightControlListener(OnLightControlListener listener){
        this.lightControlListener = listener;
    }

    /**
     * List that takes part in the header drag. Its MOVE events first try to move the boundary, and
     * while that succeeds the list is held at its first item so content does not scroll under the
     * moving edge.
     */
    public class ScrollRecyclerView extends RecyclerView implements OnScrollChangeListener {
        private Context context;

        boolean isDragBlocked = false;
        int scrollOffset = 0;

        public ScrollRecyclerView(Context context) {
            // Chains to the three-argument constructor and then registers itself as scroll-change
            // listener. Only this constructor does that, so the others leave onScrollChange
            // unused.
            this(context, null);

            setFocusable(true);
            this.context = context;
            setOnScrollChangeListener(this);
        }

        public ScrollRecyclerView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // Stores raw screen Y into the outer touchY, which overwrites the local Y the
                // container's intercept just stored for the same DOWN.
                touchY = (int)event.getRawY();
            }
            return super.onInterceptTouchEvent(event);
        }

        @Override
        public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // While the boundary is moving, every scroll change snaps back to position 0.
            // isDragBlocked starts false, so this also applies before the first MOVE.
            if(!isDragBlocked)
                getLayoutManager().scrollToPosition(0);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                // The block flag is recomputed on every MOVE: a successful drag pins the list to
                // its top, and a refused one (at a bound or while the list can scroll up) lets the
                // list scroll freely.
                this.isDragBlocked = false;
                float touchY = event.getRawY();
                boolean dragged = dragPanel((int) (touchY - JTopRecyclerView.this.touchY));
                JTopRecyclerView.this.touchY = touchY;
                if(dragged) {
                    getLayoutManager().scrollToPosition(0);
                } else {
                    this.isDragBlocked = true;
                }
            }
            // Always forwarded, so the RecyclerView keeps its own scrolling and fling handling
            // alongside the drag.
            return super.onTouchEvent(event);
        }

        @Override
        public void setAdapter(Adapter adapter){
            super.setAdapter(adapter);
        }

    }

    /**
     * Bottom sheet with a 40 dp header row (centred title and a hide button) above a content area.
     * setLayoutType shows one of four stacked content views there, all placed at the same spot.
     */
    public class ControlPanel extends ViewGroup {
        private TextView titleText;
        private ImageView hideButton;
        private DeviceControlView2 deviceControlView;
        private PresetView presetView;
        private VoiceCallView voiceCallView;

        private RelativeLayout lightLayout;

        public ControlPanel(Context context) {
            super(context);

            // Being clickable makes the default onTouchEvent consume touches, so taps on the panel
            // do not fall through to the list underneath.
            setClickable(true);
            titleText = new TextView(context);
            // The dimension is in pixels, converted to sp and then applied with the SP unit, so it
            // should come out at the size the resource defines.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.pxToSp(getContext(), getResources().getDimension(R.dimen.text_size_normal)));
            titleText.setTextColor(0xff000000);
            titleText.setGravity(Gravity.CENTER);
            addView(titleText);

            hideButton = new ImageView(context);
            hideButton.setImageResource(R.drawable.ic_hide_control);
            hideButton.getDrawable().setTint(0xff000000);
            addView(hideButton);
            hideButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideControlView();
                }
            });

            deviceControlView = (DeviceControlView2) LayoutInflater.from(context).inflate(R.layout.layout_device_control_view, null);
            addView(deviceControlView);

            presetView = new PresetView(context);
            addView(presetView);

            voiceCallView = new VoiceCallView(context);
            addView(voiceCallView);

            lightLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_control_light, null);
            addView(lightLayout);

            ((JSlider)lightLayout.findViewById(R.id.brightnessSlider)).setColors(0x1F000000, 0xff2f90d7, 0xff2f90d7);
            ((JSlider)lightLayout.findViewById(R.id.brightnessSlider)).setOnProgressListener(new JSlider.OnProgressListener() {
                @Override
                public void onProgressChange(float progress) {
                    // Progress scaled to a 0–100 value with 0 raised to 1. For example, 0.004
                    // gives 0, shown as 1. During a drag only the label updates.
                    int progressValue = (int)(progress*100);
                    if(progressValue == 0)
                        progressValue = 1;
                    ((TextView)lightLayout.findViewById(R.id.brightnessText)).setText(String.valueOf(progressValue));
                }
                @Override
                public void onProgressEnd(float progress) {
                    int progressValue = (int)(progress*100);
                    if(progressValue == 0)
                        progressValue = 1;
                    ((TextView)lightLayout.findViewById(R.id.brightnessText)).setText(String.valueOf(progressValue));
                    // The listener is told only when the slider is released, so it receives one
                    // value per drag.
                    if(lightControlListener != null)
                        lightControlListener.onBrightnessChanged(progressValue);
                }
            });
            ((JBar)lightLayout.findViewById(R.id.bar_light_mode1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A bar that is already selected does not fire again. Clicking does not change
                    // selection here, because selection comes only from setLightMode.
                    if(lightControlListener != null && !v.isSelected())
                        lightControlListener.onLightModeSelected(0);
                }
            });
            ((JBar)lightLayout.findViewById(R.id.bar_light_mode2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lightControlListener != null && !v.isSelected())
                        lightControlListener.onLightModeSelected(1);
                }
            });
            ((JBar)lightLayout.findViewById(R.id.bar_light_mode3)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(lightControlListener != null && !v.isSelected())
                        lightControlListener.onLightModeSelected(2);
                }
            });
        }

        public void resetDeviceControl(){
            deviceControlView.setControlsVisible(false, false, false);
        }

        /**
         * Hides all four content views, then shows the one for type 0–4. Types 0 and 3 share
         * deviceControlView with different control flags, and any other type leaves the content
         * area empty with the title unchanged. Always returns 0.
         */
        public int setLayoutType(String deviceNodeId, int type){
            Log.e("qq", "setLayoutType");
            deviceControlView.setVisibility(GONE);
            presetView.setVisibility(GONE);
            lightLayout.setVisibility(GONE);
            voiceCallView.setVisibility(GONE);

            if(type == 0){
                titleText.setText(R.string.video_tools_1);
                deviceControlView.setVisibility(VISIBLE);
                deviceControlView.setControlsVisible(false, true, false);
            }else if(type == 1){
                //对讲
                titleText.setText(R.string.video_tools_2);
                voiceCallView.setVisibility(VISIBLE);
                deviceControlView.setControlsVisible(false, false, false);
            }else if(type == 2){
                //预置位
                titleText.setText(R.string.video_tools_3);
                presetView.setVisibility(VISIBLE);
                // Presets are loaded for the given node each time this type is opened.
                presetView.loadPresets(deviceNodeId);
                deviceControlView.setControlsVisible(false, false, false);
            }else if(type == 3){
                titleText.setText(R.string.video_tools_4);
                deviceControlView.setVisibility(VISIBLE);
                deviceControlView.setControlsVisible(true, false, false);
            }else if(type == 4){
                //灯光模式
                titleText.setText(R.string.video_tools_5);
                deviceControlView.setControlsVisible(false, false, false);
                lightLayout.setVisibility(VISIBLE);
            }

            return 0;
        }

        public void hideBrightnessLayout(){
            // Nothing in this class makes this section visible again once it is hidden.
            lightLayout.findViewById(R.id.layoutBrightness).setVisibility(View.GONE);
        }

        public DeviceControlView2 getDeviceControlView(){
            return deviceControlView;
        }

        public PresetView getPresetView() { return presetView; }

        public VoiceCallView getVoiceCallView() { return voiceCallView; }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The hide button sits 8 dp from the top-left corner, and the title spans the width
            // from the same top margin.
            int topMargin = DensityUtil.dpToPx(getContext(), 8);
            titleText.layout(0, topMargin, titleText.getMeasuredWidth(), titleText.getMeasuredHeight() + topMargin);
            hideButton.layout(topMargin, topMargin, topMargin + hideButton.getMeasuredWidth(), topMargin + hideButton.getMeasuredHeight());
            // All four content views share the area starting 40 dp down. Only their visibility,
            // set by setLayoutType, decides which one shows.
            deviceControlView.layout(0, DensityUtil.dpToPx(getContext(), 40), deviceControlView.getMeasuredWidth(), DensityUtil.dpToPx(getContext(), 40) + deviceControlView.getMeasuredHeight());
            presetView.layout(0, DensityUtil.dpToPx(getContext(), 40), presetView.getMeasuredWidth(), DensityUtil.dpToPx(getContext(), 40) + presetView.getMeasuredHeight());
            voiceCallView.layout(0, DensityUtil.dpToPx(getContext(), 40), voiceCallView.getMeasuredWidth(), DensityUtil.dpToPx(getContext(), 40) + voiceCallView.getMeasuredHeight());
            lightLayout.layout(0, DensityUtil.dpToPx(getContext(), 40), lightLayout.getMeasuredWidth(), DensityUtil.dpToPx(getContext(), 40) + lightLayout.getMeasuredHeight());
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Children are first measured with the panel's own specs, then re-measured exactly:
            // the title and the button at 40 dp, and the content views at full width with height
            // minus 40 dp.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            titleText.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
            hideButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
            deviceControlView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
            deviceControlView.requestLayout();
            presetView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
            presetView.requestLayout();
            voiceCallView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
            voiceCallView.requestLayout();
            lightLayout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
            lightLayout.requestLayout();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }

        /**
         * Reverses the slider mapping: 1 maps back to progress 0, matching the 0-to-1 clamp, and
         * other values divide by 100, so 45 gives 0.45. The label shows the value as passed.
         */
        public void setLightBrightness(int value){
            float progress = 0;
            if(value == 1)
                progress = 0;
            else
                progress = (float)value / 100f;
            ((JSlider)lightLayout.findViewById(R.id.brightnessSlider)).setProgress(progress);
            ((TextView)lightLayout.findViewById(R.id.brightnessText)).setText(String.valueOf(value));
        }

        /**
         * Clears all three bars and then selects one. Any mode other than 0, 1 or 2 leaves none
         * selected.
         */
        public void setLightMode(int mode){
            ((JBar)lightLayout.findViewById(R.id.bar_light_mode1)).setSelected(false);
            ((JBar)lightLayout.findViewById(R.id.bar_light_mode2)).setSelected(false);
            ((JBar)lightLayout.findViewById(R.id.bar_light_mode3)).setSelected(false);
            if(mode == 0)
                ((JBar)lightLayout.findViewById(R.id.bar_light_mode1)).setSelected(true);
            else if(mode == 1)
                ((JBar)lightLayout.findViewById(R.id.bar_light_mode2)).setSelected(true);
            else if(mode == 2)
                ((JBar)lightLayout.findViewById(R.id.bar_light_mode3)).setSelected(true);
        }
    }
}
