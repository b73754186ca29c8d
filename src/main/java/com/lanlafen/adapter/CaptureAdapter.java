/*
 * Lists one day's cloud clips and tracks which row is highlighted. setData keeps its own copy of
 * the clip names, and each row is built from that copy. A row's thumbnail is loaded through Glide
 * with a ThumbCacheKey made from the clip's play URL and name, and its caption comes from
 * formatClipTime. Tapping a row first moves the highlight through setSelectedIndex and then
 * reports the clip name to the ItemListener. The save button only reports.
 */
package com.lanlafen.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.lib.glide.ThumbCacheKey;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's cloud clips of a device, as JNat.listCloudVideos reports them (newest first). A row
 * shows the clip's thumbnail and start time; the row plays it and its save button saves it.
 */
public class CaptureAdapter extends RecyclerView.Adapter<CaptureAdapter.CaptureViewHolder> {

    Context context;
    DeviceInfo device;
    LayoutInflater inflater;
    List<String> names = new ArrayList<>();
    /**
     * Position of the highlighted row, where -1 means none. setData resets it, so a newly loaded
     * list starts with nothing selected.
     */
    int selectedIndex = -1;

    private ItemListener itemListener;

    public interface ItemListener {
        void onItemClick(View v, String name);
        void onItemSaveClick(View v, String name);
        void onItemOptionClick(View v, String name);
    }

    class CaptureViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView saveView;

        public CaptureViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.textName);
            saveView = itemView.findViewById(R.id.textSave);
        }
    }

    public CaptureAdapter(Context context, DeviceInfo device) {
        this.context = context;
        this.device = device;
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    /** null clears the list; the selection is cleared either way. */
    public void setData(List<String> list) {
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter.
        names.clear();
        if (list != null) {
            names.addAll(list);
        }
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Every row is redrawn, so the old highlight is cleared as well as the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /** The clip's start, the third '_' field of its name in epoch seconds, as local date and time. */
    private String formatClipTime(String name) {
        try {
            // A name with fewer than three '_' fields throws ArrayIndexOutOfBoundsException, and a
            // non-numeric field throws NumberFormatException. Both fall to the catch, and the raw
            // name is shown. For a third field of 1700000000, the formatter receives 1700000000000
            // ms.
            return DensityUtil.formatTime(context, Long.parseLong(name.split("_")[2]) * 1000L);
        } catch (RuntimeException e) {
            return name;
        }
    }

    @Override
    public CaptureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CaptureViewHolder(inflater.inflate(R.layout.recycler_item_capture, parent, false));
    }

    @Override
    public void onBindViewHolder(CaptureViewHolder holder, final int position) {
        final String name = names.get(position);
        holder.nameView.setText(formatClipTime(name));
        // The selected position gets the highlight color, and every other row gets the normal text
        // color.
        holder.nameView.setTextColor(position == selectedIndex ? 0xfff99e33 : 0xff212121);
        String playUrl = JNat.getInstance().getCloudVideoPlayUrl(device.getDeviceId(), name);
        // With no play URL, clearing the view removes the thumbnail left in the recycled row by an
        // earlier clip and cancels any load still attached to it.
        if (!playUrl.equals("")) {
            Glide.with(context)
                    .load(new ThumbCacheKey(playUrl, name))
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            Glide.with(context).clear(holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves before the listener is told of the tap.
                setSelectedIndex(position);
                if (itemListener != null) {
                    itemListener.onItemClick(v, name);
                }
            }
        });
        holder.saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is left to the listener. With none set, the button does nothing.
                if (itemListener != null) {
                    itemListener.onItemSaveClick(v, name);
                }
            }
        });
    }
}
