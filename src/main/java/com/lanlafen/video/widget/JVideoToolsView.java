/*
 * Builds a horizontal toolbar of seven tool items, each inflated from the same item layout and
 * given its own icon and label. The constructor adds the items as children and to toolItems in one
 * order, which is also their left-to-right order on screen. onMeasure gives every item a fixed
 * 80dp slot, and onLayout packs the visible ones side by side. Enabling or disabling an item goes
 * through updateItemState, which recolours it, hides or shows the call-camera and zoom items, and
 * requests a new layout. Clicks on enabled items reach the registered listener with a fixed
 * position code for each item.
 */
package com.lanlafen.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class JVideoToolsView extends FrameLayout {
    /**
     * Holds the seven items in the same order they are added as children; onMeasure and onLayout
     * both iterate this list, so its order decides placement.
     */
    List<RelativeLayout> toolItems = new ArrayList<>();
    private ToolsItemClickListener listener;

    /**
     * The position code identifies the item apart from its screen order: pan 0, voice 1, preset 2,
     * zoom 3, light 4, playback 5, call camera 6.
     */
    public interface ToolsItemClickListener {
        void onToolsItemClick(View v, int position);
    }

    private RelativeLayout callCameraItem, panItem, voiceItem, presetItem, zoomItem, lightItem, playbackItem;

    public JVideoToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each item is a separate inflation of the same layout with no parent, so its image and
        // text children are looked up on that item below.
        callCameraItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tools_item, null);
        panItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tools_item, null);
        voiceItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tools_item, null);
        playbackItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tools_item, null);
        presetItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tools_item, null);
        zoomItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tools_item, null);
        lightItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_tools_item, null);

        ((ImageView) callCameraItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_call_camera);
        ((ImageView) panItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_pan);
        ((ImageView) voiceItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_voice2);
        ((ImageView) playbackItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_device_menu_playback);
        ((ImageView) presetItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_preset);
        ((ImageView) zoomItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_zoom);
        ((ImageView) lightItem.findViewById(R.id.image)).setImageResource(R.drawable.ic_light2);

        ((TextView) callCameraItem.findViewById(R.id.text)).setText(R.string.video_tools_6);
        ((TextView) panItem.findViewById(R.id.text)).setText(R.string.video_tools_1);
        ((TextView) voiceItem.findViewById(R.id.text)).setText(R.string.video_tools_2);
        ((TextView) playbackItem.findViewById(R.id.text)).setText(R.string.playback);
        ((TextView) presetItem.findViewById(R.id.text)).setText(R.string.video_tools_3);
        ((TextView) zoomItem.findViewById(R.id.text)).setText(R.string.video_tools_4);
        ((TextView) lightItem.findViewById(R.id.text)).setText(R.string.video_tools_5);

        addView(callCameraItem);
        addView(panItem);
        addView(voiceItem);
        addView(playbackItem);
        addView(presetItem);
        addView(zoomItem);
        addView(lightItem);

        toolItems.add(callCameraItem);
        toolItems.add(panItem);
        toolItems.add(voiceItem);
        toolItems.add(playbackItem);
        toolItems.add(presetItem);
        toolItems.add(zoomItem);
        toolItems.add(lightItem);

        // Every item starts disabled, which greys it and hides the call-camera and zoom items;
        // after the loop only playback is re-enabled, so a new toolbar shows five items with just
        // playback active.
        for (RelativeLayout relativeLayout : toolItems) {
            updateItemState(relativeLayout, false);
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled item or a null listener ends the click here; otherwise the item
                    // is matched by identity to its code, which does not follow list order
                    // (playback is at index 3 but reports 5).
                    if (v.isEnabled() && listener != null) {
                        if (v == panItem) {
                            listener.onToolsItemClick(v, 0);
                        } else if (v == voiceItem) {
                            listener.onToolsItemClick(v, 1);
                        } else if (v == presetItem) {
                            listener.onToolsItemClick(v, 2);
                        } else if (v == zoomItem) {
                            listener.onToolsItemClick(v, 3);
                        } else if (v == lightItem) {
                            listener.onToolsItemClick(v, 4);
                        } else if (v == playbackItem) {
                            listener.onToolsItemClick(v, 5);
                        } else if (v == callCameraItem) {
                            listener.onToolsItemClick(v, 6);
                        }
                    }
                }
            });
        }
        updateItemState(playbackItem, true);
    }

    /**
     * Enabled items get a black icon and text and disabled ones grey 0xff777777; only the
     * call-camera and zoom items also toggle between VISIBLE and GONE.
     */
    private void updateItemState(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (enabled) {
            ((ImageView) v.findViewById(R.id.image)).getDrawable().setTint(Color.BLACK);
            ((TextView) v.findViewById(R.id.text)).setTextColor(Color.BLACK);
            if (v == callCameraItem || v == zoomItem) v.setVisibility(View.VISIBLE);
        } else {
            ((ImageView) v.findViewById(R.id.image)).getDrawable().setTint(0xff777777);
            ((TextView) v.findViewById(R.id.text)).setTextColor(0xff777777);
            // the call-camera and zoom items are hidden instead of just greyed out
            if (v == callCameraItem || v == zoomItem) v.setVisibility(View.GONE);
        }
        // Needed because visibility changes alter the packing in onLayout; for example, enabling
        // zoom inserts a slot between preset and light and shifts light one slot to the right.
        requestLayout();
    }

    /**
     * Each setter only forwards to updateItemState for one item; the call-camera and zoom setters
     * therefore also show or hide that item.
     */
    public void setCallCameraItemEnabled(boolean enabled) {
        updateItemState(callCameraItem, enabled);
    }

    public void setLightItemEnabled(boolean enabled) {
        updateItemState(lightItem, enabled);
    }

    public void setPanItemEnabled(boolean enabled) {
        updateItemState(panItem, enabled);
    }

    public void setPresetItemEnabled(boolean enabled) {
        updateItemState(presetItem, enabled);
    }

    public void setVoiceItemEnabled(boolean enabled) {
        updateItemState(voiceItem, enabled);
    }

    public void setZoomItemEnabled(boolean enabled) {
        updateItemState(zoomItem, enabled);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Places each visible item at the running x, at the top edge, with its measured size; GONE
        // items take no space. Example: with 80dp slots and call camera and zoom hidden, pan
        // starts at 0, voice at 80dp, playback at 160dp, preset at 240dp and light at 320dp.
        int x = 0;
        for (RelativeLayout relativeLayout : toolItems) {
            if (relativeLayout.getVisibility() == View.VISIBLE) {
                relativeLayout.layout(x, 0, x + relativeLayout.getMeasuredWidth(), 0 + relativeLayout.getMeasuredHeight());

                x += relativeLayout.getMeasuredWidth();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int max = DensityUtil.dpToPx(getContext(), 80);

        // Adds one slot for every item in toolItems, GONE ones included, so the toolbar is always
        // seven slots wide; if 80dp converts to 160px, the width is 1120px whatever the enabled
        // state.
        int count = 0;
        for (RelativeLayout relativeLayout : toolItems) {
            count += max;
        }

        // Measuring again with an exact width fixes this view's width to the slot total, while the
        // height still follows the parent's spec and is then imposed on each item.
        super.onMeasure(MeasureSpec.makeMeasureSpec(count, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = getMeasuredHeight();
        // Re-measuring each item to one slot wide and the full height replaces the sizes from the
        // superclass pass; onLayout reads these measured sizes.
        for (RelativeLayout relativeLayout : toolItems) {
            relativeLayout.measure(MeasureSpec.makeMeasureSpec(max, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setOnToolsItemClickListener(ToolsItemClickListener listener) {
        this.listener = listener;
    }
}
