/*
 * A 2×2 video grid container that creates four channel panels and four loading spinners. It
 * measures each panel to half its own size minus a 2dp gap and each spinner to a 20dp square, then
 * lays the panels into the corners with each spinner centred in the matching quadrant. Public
 * setters address one panel by channel index 0–3 and forward to it, and the panel shows or hides
 * its own overlays. Each panel owns a main-thread handler that hides its bottom layout 10 seconds
 * after it appears or after the last button tap. Panels report button taps with their channel
 * through the single PanelActionListener held by this view.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class DevicePanelVideoView extends ViewGroup {
    /**
     * The index in this list is the channel number; each panel gets the same index through
     * setChannel before it is added as a child.
     */
    List<PanelItemView> panelItems = new ArrayList<>();
    /**
     * Spinner i belongs to channel i and is added after all panels, so under the default drawing
     * order it is drawn over its panel.
     */
    List<JLoadingView> loadingViews = new ArrayList<>();

    public DevicePanelVideoView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        for (int i = 0; i < 4; i++) {
            PanelItemView panelItemView = new PanelItemView(context);
            panelItems.add(panelItemView);
            panelItemView.setChannel(i);
            addView(panelItemView);
        }
        for (int i = 0; i < 4; i++) {
            JLoadingView jLoadingView = new JLoadingView(context);
            loadingViews.add(jLoadingView);
            addView(jLoadingView);
        }
    }

    /**
     * Unlike the setters this has no range guard, so channel must be 0–3.
     */
    public boolean isPanelBottomVisible(int channel) {
        return panelItems.get(channel).isBottomVisible();
    }

    public void setPanelBottomVisible(int channel, boolean visible) {
        // Channels of 4 or more are ignored; only the upper limit is checked, so channel must not
        // be negative.
        if (channel >= panelItems.size()) {
            return;
        }
        panelItems.get(channel).setBottomVisible(visible);
    }

    public void setPanelClosed(int channel, boolean closed) {
        if (channel >= panelItems.size()) {
            return;
        }
        panelItems.get(channel).setClosed(closed);
    }

    public void setPanelRecording(int channel, boolean recording) {
        if (channel >= panelItems.size()) {
            return;
        }
        panelItems.get(channel).setRecording(recording);
    }

    /**
     * Despite the parameter name, true hides the disconnect layout and false shows it.
     */
    public void setPanelDisconnectHidden(int channel, boolean visible) {
        if (channel >= panelItems.size()) {
            return;
        }
        panelItems.get(channel).setDisconnectHidden(visible);
    }

    public void setLoadingVisible(boolean visible,int channel){
        // Out-of-range channels are ignored; hidden spinners use GONE.
        if(channel < loadingViews.size()){
            loadingViews.get(channel).setVisibility(visible? VISIBLE : GONE);
        }
    }

    /**
     * Turns off the recording indicator on all four panels without notifying the listener.
     */
    public void stopAllRecording(){
        for (int i = 0; i < panelItems.size(); i++) {
            panelItems.get(i).setRecording(false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each spinner is centred in its quadrant, using its measured width for both sides.
        // Example: a 1000×600 view with a 40px spinner gives halves of 500 and 300 and offsets of
        // 230 and 130, so spinner 1 spans 730–770 across and spinner 2 spans 430–470 down.
        for (int i = 0; i < loadingViews.size(); i++) {
            JLoadingView view = loadingViews.get(i);
            int w = view.getMeasuredWidth();
            int w_h = getMeasuredWidth() / 2;
            int h_h = getMeasuredHeight() / 2;
            if(i == 0){
                int offsetLeft = (w_h - w)/2;
                int offsetTop = (h_h - w)/2;
                view.layout(offsetLeft,offsetTop,offsetLeft + w,offsetTop + w);
            }else if(i == 1){
                int offsetLeft = (w_h - w)/2;
                int offsetTop = (h_h - w)/2;
                view.layout(offsetLeft+w_h,offsetTop,offsetLeft +w + w_h,offsetTop + w);
            }else if(i == 2){
                int offsetLeft = (w_h - w)/2;
                int offsetTop = (h_h - w)/2;
                view.layout(offsetLeft,offsetTop+h_h,offsetLeft + w,offsetTop + w+h_h);
            }else if(i == 3){
                int offsetLeft = (w_h - w)/2;
                int offsetTop = (h_h - w)/2;
                view.layout(offsetLeft+w_h,offsetTop+h_h,offsetLeft +w + w_h,offsetTop + w+h_h);
            }
        }
        int offset = DensityUtil.dip2px(getContext(), 2);
        int realWidth = (getMeasuredWidth() - offset) / 2;
        int realHeight = (getMeasuredHeight() - offset) / 2;
        // Panels are pinned to the four corners at their measured size, so the 2dp left over from
        // measuring becomes the gap between them. Example: width 1000 with a 4px gap gives 498px
        // panels, and panel 1 starts at 502, leaving 498–502 empty.
        for (int i = 0; i < panelItems.size(); i++) {
            PanelItemView panelItemView = panelItems.get(i);
            if (i == 0) {
                panelItemView.layout(0, 0, panelItemView.getMeasuredWidth(), panelItemView.getMeasuredHeight());
            } else if (i == 1) {
                panelItemView.layout(getMeasuredWidth() - panelItemView.getMeasuredWidth(), 0, getMeasuredWidth(), panelItemView.getMeasuredHeight());
            } else if (i == 2) {
                panelItemView.layout(0, getMeasuredHeight() - panelItemView.getMeasuredHeight(), panelItemView.getMeasuredWidth(), getMeasuredHeight());
            } else if (i == 3) {
                panelItemView.layout(getMeasuredWidth() - panelItemView.getMeasuredWidth(), getMeasuredHeight() - panelItemView.getMeasuredHeight(),
                        getMeasuredWidth(), getMeasuredHeight());
            }
        }


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure sets this view's own size from the specs first; every child size
        // below is derived from that measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < loadingViews.size(); i++) {
            // Spinners are forced to an exact 20dp square, which onLayout relies on when it uses
            // the width as the height too.
            loadingViews.get(i).measure(View.MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(),20), MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(),20), MeasureSpec.EXACTLY));
        }

        int offset = DensityUtil.dip2px(getContext(), 2);
        // Each panel gets half of what remains after the 2dp gap, rounded down by integer
        // division.
        int realWidth = (getMeasuredWidth() - offset) / 2;
        int realHeight = (getMeasuredHeight() - offset) / 2;
        for (int i = 0; i < panelItems.size(); i++) {
            PanelItemView panelItemView = panelItems.get(i);
            panelItemView.measure(View.MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * One channel's tile, with a bottom layout, a record indicator, a disconnect layout and a
     * closed image, all taken from the inflated panel_item_view layout; it is also the click
     * listener for its own buttons.
     */
    private class PanelItemView extends RelativeLayout implements View.OnClickListener {
        LinearLayout recordStateLayout;
        LinearLayout disconnectLayout;
        android.view.animation.Animation slideInBottomAnim;
        android.view.animation.Animation slideOutBottomAnim;
        android.view.animation.Animation slideInTopAnim;
        android.view.animation.Animation slideOutTopAnim;
        RelativeLayout contentView;
        RelativeLayout flipLayout;
        ImageView closeImage;
        FlickerView flickerView;

        boolean disconnectHidden;

        /**
         * Bound to the main looper so the delayed hide runs on the UI thread, where views may be
         * changed.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Sent to the listener with every tap; the outer view sets it right after construction.
         */
        int channel = 0;

        /**
         * While true, setBottomVisible and setDisconnectHidden return without changing anything.
         */
        boolean closed = false;

        public PanelItemView(final Context context) {
            super(context);
            // With attachToRoot true, inflate returns the root, so contentView is this panel
            // itself and lookups through it match plain findViewById.
            contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_item_view, this, true);
            slideInBottomAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            slideOutBottomAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
            slideInTopAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
            slideOutTopAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
            closeImage = findViewById(R.id.image_close);
            disconnectLayout = contentView.findViewById(R.id.layout_panel_item_disconnect);
            disconnectLayout.setOnClickListener(this);
            flipLayout = contentView.findViewById(R.id.layout_panel_item_flip);
            flipLayout.setOnClickListener(this);
            recordStateLayout = findViewById(R.id.layout_panel_item_record_state);
            flickerView = findViewById(R.id.panel_item_flickerView);
            contentView.findViewById(R.id.layout_panel_item_capture).setOnClickListener(this);
            contentView.findViewById(R.id.layout_panel_item_change_channel_state).setOnClickListener(this);
            contentView.findViewById(R.id.layout_panel_item_full_screen).setOnClickListener(this);
            contentView.findViewById(R.id.layout_panel_item_record).setOnClickListener(this);
        }

        public boolean isBottomVisible() {
            LinearLayout bottomLayout = findViewById(R.id.layout_panel_item_bottom);
            // A missing bottom layout reads as hidden.
            if (bottomLayout == null) {
                return false;
            }
            return bottomLayout.getVisibility() == VISIBLE;
        }

        public void setBottomVisible(boolean visible) {
            if(closed){
                return;
            }
            LinearLayout bottomLayout = findViewById(R.id.layout_panel_item_bottom);
            // Only GONE-to-VISIBLE and VISIBLE-to-GONE transitions act, so repeating the current
            // state neither replays an animation nor touches the hide timer, and an INVISIBLE
            // layout is left alone.
            if (visible && bottomLayout.getVisibility() == GONE) {
                bottomLayout.setVisibility(VISIBLE);
                bottomLayout.startAnimation(slideInBottomAnim);
                // Auto-hide after 10 seconds; taps on the action buttons push this deadline back.
                handler.postDelayed(hideBottomRunnable, 10 * 1000);
            } else if (!visible && bottomLayout.getVisibility() == VISIBLE) {
                bottomLayout.startAnimation(slideOutBottomAnim);
                bottomLayout.setVisibility(GONE);
                // Cancels a pending auto-hide so it does not fire after a manual hide.
                handler.removeCallbacks(hideBottomRunnable);
            }
        }

        public void setClosed(boolean closed){
            this.closed = closed;
            // Reopening only hides the closed image; it does not restore the bottom or disconnect
            // layouts.
            if(!closed){
                closeImage.setVisibility(GONE);
            }else{
                closeImage.setImageResource(R.drawable.ic_closed);
                closeImage.setVisibility(VISIBLE);
            }
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setRecording(boolean recording) {
            if (recording) {
                recordStateLayout.setVisibility(VISIBLE);
                flickerView.start();
            } else {
                recordStateLayout.setVisibility(GONE);
                flickerView.stop();
            }
        }

        public void setDisconnectHidden(boolean visible) {
            if(closed){
                return;
            }
            disconnectHidden = visible;
            // True hides the disconnect layout; invalidate asks for a redraw of this panel.
            disconnectLayout.setVisibility(visible ? GONE : VISIBLE);
            invalidate();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_panel_item_change_channel_state: {
                    // Removing before re-posting leaves exactly one pending hide, so the 10
                    // seconds restart from this tap.
                    handler.removeCallbacks(hideBottomRunnable);
                    handler.postDelayed(hideBottomRunnable, 10 * 1000);
                    if (actionListener != null) {
                        actionListener.onChannelChangeClick(channel);
                    }
                    break;
                }
                case R.id.layout_panel_item_capture: {
                    handler.removeCallbacks(hideBottomRunnable);
                    handler.postDelayed(hideBottomRunnable, 10 * 1000);
                    if (actionListener != null) {
                        actionListener.onCaptureClick(channel);
                    }
                    break;
                }
                case R.id.layout_panel_item_record: {
                    handler.removeCallbacks(hideBottomRunnable);
                    handler.postDelayed(hideBottomRunnable, 10 * 1000);
                    if (actionListener != null) {
                        actionListener.onRecordClick(channel);
                    }
                    break;
                }
                case R.id.layout_panel_item_full_screen: {
                    handler.removeCallbacks(hideBottomRunnable);
                    handler.postDelayed(hideBottomRunnable, 10 * 1000);
                    if (actionListener != null) {
                        actionListener.onFullScreenClick(channel);
                    }
                    break;
                }
                case R.id.layout_panel_item_disconnect: {
                    // Unlike the other buttons, a disconnect tap does not restart the hide timer.
                    if (actionListener != null) {
                        actionListener.onDisconnectClick(channel);
                    }
                    break;
                }
                case R.id.layout_panel_item_flip: {
                    float rotation = flipLayout.getRotation();
                    // Any rotation other than exactly 0, such as 90 caught mid-animation, animates
                    // back to 0; only 0 goes to 180.
                    if (rotation == 0) {
                        flipLayout.animate().rotation(180);
                    } else {
                        flipLayout.animate().rotation(0);
                    }
                    handler.removeCallbacks(hideBottomRunnable);
                    handler.postDelayed(hideBottomRunnable, 10 * 1000);
                    if (actionListener != null) {
                        actionListener.onFlipClick(channel);
                    }
                    break;
                }
            }
        }

        private Runnable hideBottomRunnable = new Runnable() {
            @Override
            public void run() {
                // Acts only if the bottom layout is still VISIBLE, so if it was already hidden
                // this run changes nothing.
                LinearLayout bottomLayout = findViewById(R.id.layout_panel_item_bottom);
                if (bottomLayout.getVisibility() == VISIBLE) {
                    bottomLayout.startAnimation(slideOutBottomAnim);
                    bottomLayout.setVisibility(GONE);
                }
            }
        };
    }

    /**
     * Callbacks for the panel buttons; each one passes the channel, 0–3, of the panel that was
     * tapped.
     */
    public interface PanelActionListener {
        void onChannelChangeClick(int channel);
        void onDisconnectClick(int channel);
        void onFlipClick(int channel);
        void onRecordClick(int channel);
        void onCaptureClick(int channel);
        void onFullScreenClick(int channel);
    }

    /**
     * One listener shared by all four panels; while it is null, taps still do their local work
     * (timer, flip) but report nothing.
     */
    private PanelActionListener actionListener;

    /**
     * Can be set at any time, since panels read this field on each tap.
     */
    public void setDevicePanelVideoViewListener(PanelActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
