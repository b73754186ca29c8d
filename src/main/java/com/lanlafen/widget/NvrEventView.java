/*
 * Shows a grid of camera channel tiles: two by two when the layout mode is 1, three by three
 * otherwise. Each tile is a ChannelItem inflated from a layout resource. setLayoutMode rebuilds
 * the tiles and numbers them 0..n-1, onMeasure gives every tile the same exact size, and onLayout
 * places them with 1-dp gaps. Clicks inside a tile go, with the tile's index, to the single
 * ChannelListener, and the per-index setters push recording, active and stream-mode state back
 * into tiles. Each tile hides its bottom control bar by itself 10 seconds after the last
 * interaction, through a main-thread Handler.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class NvrEventView extends ViewGroup {

    /**
     * Each callback receives the tile index assigned by setLayoutMode. The view changes none of
     * its shown state on these callbacks; the display changes only when a setter such as
     * setStreamMode or setRecording is called.
     */
    public interface ChannelListener {
        public void onChannelStateChanged(int index);

        public void onStreamModeChanged(int index, int streamMode);

        public void onFullScreen(int index);

        public void onCapture(int index);

        public void onRecord(int index);
    }

    /**
     * One tile, which inflates nvr_item_view into itself and listens to clicks on seven controls.
     * It keeps two overlays: the bottom control bar, shown by setBottomShown and auto-hidden, and
     * bottomControls, a panel that the mode button toggles and most other actions close.
     */
    private class ChannelItem extends RelativeLayout implements OnClickListener {
        RelativeLayout itemLayout;

        Animation slideInBottom;
        Animation slideOutBottom;

        Animation slideInTop;
        Animation slideOutTop;

        Handler handler;

        int itemIndex = 0;
        LinearLayout bottomControls;

        LinearLayout recordStateLayout;
        FlickerView flickerView;

        ImageView closeButton;

        boolean active = false;

        TextView modeText;

        /**
         * Starts at 1; setStreamMode treats 0 as HD and any other value as SD.
         */
        int streamMode = 1;

        public int getStreamMode() {
            return streamMode;
        }

        public boolean isBottomShown() {
            // The bar is looked up on each call rather than cached, and a missing view reads as
            // not shown.
            LinearLayout layoutBottom = findViewById(R.id.layout_nvr_item_bottom);
            if (layoutBottom == null)
                return false;

            return layoutBottom.getVisibility() == VISIBLE;
        }

        public void setBottomShown(boolean show) {
            LinearLayout layoutBottom = findViewById(R.id.layout_nvr_item_bottom);

            // Acts only on a real change of state, so showing a bar that is already shown neither
            // replays the animation nor adds a second timer. Showing schedules hideControlsTask
            // 10,000 ms later, and hiding cancels it. The mode panel is closed in every case.
            if (show && layoutBottom.getVisibility() == GONE) {
                layoutBottom.setVisibility(VISIBLE);
                layoutBottom.startAnimation(slideInBottom);
                handler.postDelayed(hideControlsTask, 10000);
            } else if (show == false && layoutBottom.getVisibility() == VISIBLE) {
                layoutBottom.startAnimation(slideOutBottom);
                layoutBottom.setVisibility(GONE);
                handler.removeCallbacks(hideControlsTask);
            }
            bottomControls.setVisibility(GONE);
        }

        /**
         * Runs on the main looper, because handler is built on it, so it can touch the views
         * directly.
         */
        private Runnable hideControlsTask = new Runnable() {
            @Override
            public void run() {
                LinearLayout layoutBottom = findViewById(R.id.layout_nvr_item_bottom);
                if (layoutBottom.getVisibility() == VISIBLE) {
                    layoutBottom.startAnimation(slideOutBottom);
                    layoutBottom.setVisibility(GONE);
                }
                bottomControls.setVisibility(GONE);
            }
        };

        public ChannelItem(Context context) {
            super(context);

            // Bound to the main looper so the delayed hide runs on the UI thread.
            handler = new Handler(Looper.getMainLooper());

            LayoutInflater inflater = LayoutInflater.from(context);

            // With attachToRoot true, inflate returns the root, which is this tile, so itemLayout
            // is the tile itself and the inflated controls become its children.
            itemLayout = (RelativeLayout) inflater.inflate(R.layout.nvr_item_view, this, true);

            slideInBottom = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            slideOutBottom = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);

            slideInTop = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
            slideOutTop = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);

            itemLayout.findViewById(R.id.layout_nvr_item_full_screen).setOnClickListener(this);
            itemLayout.findViewById(R.id.layout_nvr_item_capture).setOnClickListener(this);
            itemLayout.findViewById(R.id.layout_nvr_item_record).setOnClickListener(this);
            itemLayout.findViewById(R.id.layout_nvr_item_mode).setOnClickListener(this);
            itemLayout.findViewById(R.id.layout_nvr_item_change_channel_state).setOnClickListener(this);
            itemLayout.findViewById(R.id.text_nvr_item_hd).setOnClickListener(this);
            itemLayout.findViewById(R.id.text_nvr_item_sd).setOnClickListener(this);

            bottomControls = findViewById(R.id.layout_nvr_item_video_mode);

            recordStateLayout = findViewById(R.id.layout_nvr_item_record_state);

            flickerView = findViewById(R.id.nvr_item_flickerView);

            closeButton = findViewById(R.id.image_close);
            modeText = findViewById(R.id.text_nvr_item_mode);
        }

        public void setItemIndex(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        /**
         * flickerView blinks while recording. stop is called on every false, even if the tile was
         * not recording.
         */
        public void setRecording(boolean recording) {
            if (recording) {
                recordStateLayout.setVisibility(VISIBLE);
                flickerView.start();
            } else {
                recordStateLayout.setVisibility(GONE);
                flickerView.stop();
            }
        }

        /**
         * Only activation touches the close button: true hides it, and false leaves it as it was.
         */
        public void setActive(boolean active) {
            this.active = active;
            if (active) {
                closeButton.setVisibility(GONE);
            }
            invalidate();
        }

        public void setStreamMode(int streamMode) {
            this.streamMode = streamMode;
            if (streamMode == 0) {
                modeText.setText(R.string.hd);
            } else {
                modeText.setText(R.string.sd);
            }
        }

        @Override
        public void onClick(View v) {
            // Every action except full screen restarts the 10-second hide timer. Removing the
            // callback before posting pushes the deadline back instead of queueing a second run.
            // All actions except the mode button close the mode panel; the mode button toggles it.
            switch (v.getId()) {
                case R.id.layout_nvr_item_full_screen: {
                    bottomControls.setVisibility(GONE);
                    if (listener != null) {
                        listener.onFullScreen(itemIndex);
                    }
                    return;
                }
                case R.id.layout_nvr_item_capture: {
                    bottomControls.setVisibility(GONE);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 10000);

                    if (listener != null) {
                        listener.onCapture(itemIndex);
                    }
                    return;
                }
                case R.id.layout_nvr_item_record: {
                    bottomControls.setVisibility(GONE);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 10000);

                    if (listener != null) {
                        listener.onRecord(itemIndex);
                    }
                    return;
                }
                case R.id.layout_nvr_item_mode: {
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 10000);

                    if (bottomControls.getVisibility() == GONE) {
                        bottomControls.setVisibility(VISIBLE);
                    } else {
                        bottomControls.setVisibility(GONE);
                    }
                    return;
                }
                case R.id.layout_nvr_item_change_channel_state: {
                    bottomControls.setVisibility(GONE);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 10000);
                    if (listener != null) {
                        listener.onChannelStateChanged(itemIndex);
                    }
                    return;
                }
                case R.id.text_nvr_item_hd: {
                    bottomControls.setVisibility(GONE);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 10000);
                    if (listener != null) {
                        // HD sends 0 and SD sends 1, matching the codes setStreamMode displays.
                        // The tile's own streamMode is not changed here.
                        listener.onStreamModeChanged(itemIndex, 0);
                    }
                    return;
                }
                case R.id.text_nvr_item_sd: {
                    bottomControls.setVisibility(GONE);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 10000);
                    if (listener != null) {
                        listener.onStreamModeChanged(itemIndex, 1);
                    }

                    return;
                }
            }
        }
    }

    /**
     * Indexed by tile number, so each index-taking method maps an index straight to
     * items.get(index).
     */
    List<ChannelItem> items = new ArrayList<ChannelItem>();
    /**
     * Stays -1 until setLayoutMode runs. No tiles exist then, so measure and layout touch no
     * children.
     */
    int layoutMode = -1;

    private ChannelListener listener;

    /**
     * Indices at or past the tile count return 0, the HD code, instead of throwing.
     */
    public int getStreamMode(int channelIndex) {
        if (channelIndex >= items.size()) {
            return 0;
        }

        return items.get(channelIndex).getStreamMode();
    }

    /**
     * Both bounds are checked here, so any out-of-range index reads as hidden.
     */
    public boolean isControlsShown(int channelIndex) {
        if (channelIndex >= items.size() || channelIndex < 0) {
            return false;
        }

        return items.get(channelIndex).isBottomShown();
    }

    public void setControlsShown(int channelIndex, boolean show) {
        if (channelIndex >= items.size() || channelIndex < 0) {
            return;
        }

        items.get(channelIndex).setBottomShown(show);
    }

    /**
     * Indices at or past the tile count are ignored.
     */
    public void setRecording(int channelIndex, boolean recording) {
        if (channelIndex >= items.size()) {
            return;
        }

        items.get(channelIndex).setRecording(recording);
    }

    public void setActive(int channelIndex, boolean active) {
        if (channelIndex >= items.size()) {
            return;
        }
        items.get(channelIndex).setActive(active);
    }

    public void setStreamMode(int channelIndex, int streamMode) {
        if (channelIndex >= items.size()) {
            return;
        }
        items.get(channelIndex).setStreamMode(streamMode);
    }

    /**
     * Mode 1 gives 4 tiles and any other value gives 9. The tiles are rebuilt from scratch on each
     * call, so recording, active and stream-mode state start at their defaults and must be pushed
     * again after a mode change.
     */
    public void setLayoutMode(Context context, int mode) {
        removeAllViews();
        items.clear();

        layoutMode = mode;

        int itemCount = mode == 1 ? 4 : 9;
        for (int i = 0; i < itemCount; i++) {
            ChannelItem item = new ChannelItem(context);
            items.add(item);
            item.setItemIndex(i);
            addView(item);
        }

        requestLayout();
    }

    public void clearRecording() {
        for (int i = 0; i < items.size(); i++) {
            ChannelItem item = items.get(i);
            item.setRecording(false);
        }
    }

    public NvrEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // In the 2×2 layout each tile is pinned to a corner, so the leftover from integer halving
        // goes into the middle gap. Example at 2 px per dp and 1001 px wide: tile width is (1001 −
        // 2) / 2 = 499, tile 0 spans 0–499 and tile 1 spans 502–1001, leaving a 3-px gap.
        if (layoutMode == 1) {

            int width = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 1)) / 2;
            int height = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 1)) / 2;
            for (int i = 0; i < items.size(); i++) {
                ChannelItem itemView = items.get(i);

                if (i == 0) {
                    itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
                } else if (i == 1) {
                    itemView.layout(getMeasuredWidth() - itemView.getMeasuredWidth(), 0, getMeasuredWidth(), itemView.getMeasuredHeight());
                } else if (i == 2) {
                    itemView.layout(0, getMeasuredHeight() - itemView.getMeasuredHeight(), itemView.getMeasuredWidth(), getMeasuredHeight());
                } else if (i == 3) {
                    itemView.layout(getMeasuredWidth() - itemView.getMeasuredWidth(), getMeasuredHeight() - itemView.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
                }
            }
        } else {
            // In the 3×3 layout, tile (row, col) starts at col × (width + margin) across and row ×
            // (height + margin) down, so the remainder of integer division lands at the right and
            // bottom. Example at 1 px per dp and 1000 px wide: tile width is (1000 − 2) / 3 = 332,
            // columns start at 0, 333 and 666, and the last one ends at 998, leaving 2 px unused.
            int margin = DensityUtil.dpToPx(getContext(), 1);
            int width = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 3;
            int height = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 3;

            for (int i = 0; i < items.size(); i++) {
                ChannelItem itemView = items.get(i);
                if (i == 0) {
                    itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
                } else if (i == 1) {
                    itemView.layout(itemView.getMeasuredWidth() + margin, 0, itemView.getMeasuredWidth() + margin + itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
                } else if (i == 2) {
                    itemView.layout(itemView.getMeasuredWidth() * 2 + margin * 2, 0, itemView.getMeasuredWidth() * 2 + margin * 2 + itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
                } else if (i == 3) {
                    itemView.layout(0, itemView.getMeasuredHeight() + margin, itemView.getMeasuredWidth(), itemView.getMeasuredHeight() + margin + itemView.getMeasuredHeight());
                } else if (i == 4) {
                    itemView.layout(itemView.getMeasuredWidth() + margin, itemView.getMeasuredHeight() + margin, itemView.getMeasuredWidth() + margin + itemView.getMeasuredWidth(), itemView.getMeasuredHeight() + margin + itemView.getMeasuredHeight());
                } else if (i == 5) {
                    itemView.layout(itemView.getMeasuredWidth() * 2 + margin * 2, itemView.getMeasuredHeight() + margin, itemView.getMeasuredWidth() * 2 + margin * 2 + itemView.getMeasuredWidth(), itemView.getMeasuredHeight() + margin + itemView.getMeasuredHeight());
                } else if (i == 6) {
                    itemView.layout(0, itemView.getMeasuredHeight() * 2 + margin * 2, itemView.getMeasuredWidth(), itemView.getMeasuredHeight() * 2 + margin * 2 + itemView.getMeasuredHeight());
                } else if (i == 7) {
                    itemView.layout(itemView.getMeasuredWidth() + margin, itemView.getMeasuredHeight() * 2 + margin * 2,
                            itemView.getMeasuredWidth() + margin + itemView.getMeasuredWidth(), itemView.getMeasuredHeight() * 2 + margin * 2 + itemView.getMeasuredHeight());
                } else if (i == 8) {
                    itemView.layout(itemView.getMeasuredWidth() * 2 + margin * 2, itemView.getMeasuredHeight() * 2 + margin * 2,
                            itemView.getMeasuredWidth() * 2 + margin * 2 + itemView.getMeasuredWidth(),
                            itemView.getMeasuredHeight() * 2 + margin * 2 + itemView.getMeasuredHeight());
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;
        // onLayout places tiles by these measured sizes. The 1-dp or 2-dp term reserves room for
        // the gaps between tiles.
        if (layoutMode == 1) {
            width = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 1)) / 2;
            height = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 1)) / 2;
        } else {
            width = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 3;
            height = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 3;
        }

        for (int i = 0; i < items.size(); i++) {
            ChannelItem itemView = items.get(i);
            // EXACTLY forces every tile to the computed cell size, whatever its inflated content
            // asks for.
            itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * One listener is shared by all tiles. Each tile checks for null before calling, so null
     * silences the callbacks.
     */
    public void setNvrEventViewListener(ChannelListener listener) {
        this.listener = listener;
    }
}
