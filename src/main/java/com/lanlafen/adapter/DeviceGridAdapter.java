/*
 * Lays out the user's devices as a two-column grid of cards, using the same DeviceActionListener
 * callbacks as DeviceListAdapter. setDevices swaps in a list and redraws every cell. Each bind
 * derives from the DeviceInfo the online indicator, the call button, the unread badge, the header
 * view mode and the header images. Five tap targets forward the device and its position to the
 * listener, which is read at tap time. Cell height is fixed when the holder is created, from the
 * parent's width.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.FullImageView;
import com.lanlafen.widget.UnreadView;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceGridAdapter extends RecyclerView.Adapter<DeviceGridAdapter.GridDeviceViewHolder> {

    Context context;
    /**
     * Starts empty, so the grid shows nothing until setDevices is called. The list reference is
     * kept as given.
     */
    List<DeviceInfo> devices = new ArrayList<>();
    LayoutInflater inflater;
    /**
     * Uses the interface declared in DeviceListAdapter, so one listener implementation can serve
     * either layout.
     */
    private DeviceListAdapter.DeviceActionListener listener;

    public DeviceGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(GridDeviceViewHolder holder, final int position) {
        // The position passed to this bind is also the one reported in every callback below.
        final DeviceInfo deviceInfo = devices.get(position);

        // Online devices get a visible play overlay and a green state dot. Offline devices lose
        // the overlay and get a red dot.
        if (deviceInfo.isOnline()) {
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.stateImage.setImageResource(R.drawable.circle_green);
        } else {
            holder.playLayout.setVisibility(View.GONE);
            holder.stateImage.setImageResource(R.drawable.circle_red);
        }

        // Only device type 15 shows the call button. Every other type hides it, so a recycled cell
        // cannot keep it.
        if(deviceInfo.getDevType() == 15) {
            holder.callButton.setVisibility(View.VISIBLE);
        }else{
            holder.callButton.setVisibility(View.GONE);
        }

        // The badge appears when either the local record count or the local image count in
        // AppPreferences is above zero for this device id.
        if (AppPreferences.getInstance().getLocalRecordUnreadCount(context, deviceInfo.getDevId()) > 0
                || AppPreferences.getInstance().getLocalImageUnreadCount(context, deviceInfo.getDevId()) > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        holder.nameText.setText(deviceInfo.getDevName());

        // Header view modes by device type: 4 or 13 gives 1, 6 gives 2, 14 gives 3, and any other
        // type gives 0.
        if (deviceInfo.getDevType() == 4
                || deviceInfo.getDevType() == 13) {
            holder.headerView.setViewMode(1);
        } else if (deviceInfo.getDevType() == 6) {
            holder.headerView.setViewMode(2);
        } else if (deviceInfo.getDevType() == 14) {
            holder.headerView.setViewMode(3);
        } else {
            holder.headerView.setViewMode(0);
        }

        // The cloud button is hidden on every bind, so it never shows in this grid.
        holder.cloudButton.setVisibility(View.GONE);

        // Passes 150 where the list adapter passes 300 for the same call.
        holder.headerView.loadImages(context, deviceInfo.getDevId(), 150);
        // Each tap checks for a listener when it happens, so taps before setDeviceActionListener
        // do nothing.
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(deviceInfo, position);
                }
            }
        });

        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCallClick(deviceInfo, position);
                }
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditClick(deviceInfo, position);
                }
            }
        });

        holder.playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPlaybackClick(deviceInfo, position);
                }
            }
        });

        holder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSettingClick(deviceInfo, position);
                }
            }
        });
    }

    @Override
    public GridDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.recycler_item_device2, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Each cell is half the parent width less 10 dp, at 16:9, plus the name row and the button
        // row. At 1080 px and density 3: (540 - 30) * 9 / 16 = 286 px, plus twice the bottom height.
        float itemHeight = (parent.getWidth()/2 - DensityUtil.dp2px(context, 10))*9/16 + 2 * context.getResources().getDimension(R.dimen.device_item_bottom_height);
        layoutParams.height = (int)itemHeight;
        itemView.setLayoutParams(layoutParams);
        return new GridDeviceViewHolder(itemView);
    }

    public void setDevices(List<DeviceInfo> devices) {
        // Replaces the list rather than merging into it, and notifyDataSetChanged rebinds every
        // visible cell.
        this.devices = devices;
        notifyDataSetChanged();
    }

    public void setDeviceActionListener(DeviceListAdapter.DeviceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the views of one grid cell, resolved once by id from recycler_item_device2.
     * playButtonImage is looked up but is not set during binding.
     */
    class GridDeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView stateImage;
        public FullImageView headerView;
        public RelativeLayout cloudButton;
        public RelativeLayout editButton;
        public RelativeLayout playbackButton;
        public RelativeLayout settingButton;
        public UnreadView unreadView;
        public RelativeLayout playLayout;
        public ImageView playButtonImage;
        public RelativeLayout callButton;

        public GridDeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            stateImage = itemView.findViewById(R.id.image_state);
            headerView = itemView.findViewById(R.id.header_view);
            cloudButton = itemView.findViewById(R.id.layout_button_cloud);
            editButton = itemView.findViewById(R.id.layout_button_edit);
            playbackButton = itemView.findViewById(R.id.layout_button_playback);
            settingButton = itemView.findViewById(R.id.layout_button_setting);
            unreadView = itemView.findViewById(R.id.local_record_unread);
            playLayout = itemView.findViewById(R.id.layout_play);
            playButtonImage = itemView.findViewById(R.id.image_button_play);
            callButton = itemView.findViewById(R.id.layout_button_call);
        }
    }
}
