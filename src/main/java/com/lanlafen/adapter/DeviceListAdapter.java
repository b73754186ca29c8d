/*
 * Lays out the user's devices as a single-column list of cards. Each bind derives from the
 * DeviceInfo the online indicator, the call button, the unread badge, the header view mode and the
 * header images, and five tap targets forward the device and its position through
 * DeviceActionListener. The grid adapter shares this interface. setDevices swaps the data and
 * redraws every row. Each row's height is set once, when its holder is created, from the parent's
 * width.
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
import com.lanlafen.widget.FullImageView;
import com.lanlafen.widget.UnreadView;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    Context context;
    /**
     * Empty until setDevices is called, which keeps the caller's list reference rather than
     * copying it.
     */
    List<DeviceInfo> devices = new ArrayList<>();
    LayoutInflater inflater;

    /**
     * Callbacks for the five tap targets on a device card. Each receives the bound DeviceInfo and
     * the adapter position it was bound at.
     */
    public interface DeviceActionListener {
        void onItemClick(DeviceInfo deviceInfo, int position);
        void onCallClick(DeviceInfo deviceInfo, int position);
        void onEditClick(DeviceInfo deviceInfo, int position);
        void onPlaybackClick(DeviceInfo deviceInfo, int position);
        void onSettingClick(DeviceInfo deviceInfo, int position);
    }

    /**
     * May stay null, in which case every tap handler does nothing.
     */
    private DeviceActionListener listener;

    /**
     * Resolves the views of one row once by id from recycler_item_device.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView stateImage;
        public FullImageView headerView;
        public RelativeLayout cloudButton;
        public RelativeLayout editButton;
        public RelativeLayout playbackButton;
        public RelativeLayout settingButton;
        public UnreadView unreadView;
        public RelativeLayout playLayout;
        public RelativeLayout callButton;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.text_name);
            stateImage = itemView.findViewById(R.id.image_state);
            headerView = itemView.findViewById(R.id.header_view);
            cloudButton = itemView.findViewById(R.id.layout_button_cloud);
            playbackButton = itemView.findViewById(R.id.layout_button_playback);
            editButton = itemView.findViewById(R.id.layout_button_edit);
            settingButton = itemView.findViewById(R.id.layout_button_setting);
            unreadView = itemView.findViewById(R.id.local_record_unread);
            playLayout = itemView.findViewById(R.id.layout_play);
            callButton = itemView.findViewById(R.id.layout_button_call);
        }
    }

    public DeviceListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        // The position captured here is the one each callback reports.
        final DeviceInfo deviceInfo = devices.get(position);

        // Online gives a visible play overlay and a green dot. Offline hides the overlay and shows
        // a red dot.
        if (deviceInfo.isOnline()) {
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.stateImage.setImageResource(R.drawable.circle_green);
        } else {
            holder.playLayout.setVisibility(View.GONE);
            holder.stateImage.setImageResource(R.drawable.circle_red);
        }

        // Only device type 15 shows the call button.
        if(deviceInfo.getDevType() == 15) {
            holder.callButton.setVisibility(View.VISIBLE);
        }else{
            holder.callButton.setVisibility(View.GONE);
        }

        // The badge shows when the local record count or the local image count for this device id
        // is above zero.
        if (AppPreferences.getInstance().getLocalRecordUnreadCount(context, deviceInfo.getDevId()) > 0
                || AppPreferences.getInstance().getLocalImageUnreadCount(context, deviceInfo.getDevId()) > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }

        holder.nameText.setText(deviceInfo.getDevName());

        // Maps device type to header view mode: 4 or 13 gives 1, 6 gives 2, 14 gives 3, and
        // anything else gives 0.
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
        // Passes 300 where the grid adapter passes 150.
        holder.headerView.loadImages(context, deviceInfo.getDevId(), 300);
        // The listener field is checked when the tap happens, not when the row is bound.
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

        // Always hidden, so no cloud action is reachable from this list.
        holder.cloudButton.setVisibility(View.GONE);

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
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.recycler_item_device, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // One full-width 16:9 header plus one bottom bar. At 1080 px the int part is 1080 * 9 / 16
        // = 607, with the fraction dropped, and the float dimension is then added.
        float itemHeight = parent.getWidth() * 9 / 16 + context.getResources().getDimension(R.dimen.device_item_bottom_height);
        layoutParams.height = (int)itemHeight;
        itemView.setLayoutParams(layoutParams);
        return new DeviceViewHolder(itemView);
    }

    /**
     * Every row is rebound after the swap, so positions captured in click handlers match the new
     * list.
     */
    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    /**
     * Can be called at any time. Existing rows pick up the new listener on their next tap.
     */
    public void setDeviceActionListener(DeviceActionListener listener) {
        this.listener = listener;
    }
}
