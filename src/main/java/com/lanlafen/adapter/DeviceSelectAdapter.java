/*
 * Feeds a RecyclerView with fixed-width device tiles that show a name, an online-state dot and a
 * header image, and highlights one selected tile. The selection is kept as an id plus a position:
 * setSelected sets both from outside, and a header tap sets both when the DeviceSelectListener
 * accepts it. On an accepted tap the previously selected position is redrawn to drop its
 * highlight, while the tapped tile is highlighted directly on its holder. Online devices show a
 * play layout and a green dot, offline ones a red dot and no play layout.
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
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.FullImageView;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelectAdapter extends RecyclerView.Adapter<DeviceSelectAdapter.DeviceSelectViewHolder> {

    List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * Id of the highlighted tile; the empty string means no tile is selected. Each bind compares
     * it with the row's id.
     */
    String selectedId ="";
    /**
     * Position to redraw when the selection moves; -1 means there is nothing to redraw.
     */
    int selectedPosition =-1;
    Context context = null;
    LayoutInflater inflater = null;
    private DeviceSelectAdapter.DeviceSelectListener selectListener;

    //-------------Constructor----------------------------------------------std

    public DeviceSelectAdapter(Context context) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
    }

    //-----------------------------------------------------------------setSelected

    public void setSelected(DeviceInfo device) {
        selectedPosition = -1;
        if(device!=null) {
            selectedId = device.getId();
            // The position comes from DeviceManager's index for that id, not from a search of this
            // adapter's list, so the two lists need the same order for the right tile to be
            // redrawn later.
            selectedPosition = DeviceManager.getInstance().indexOfDevice(device.getId());
        } else {
            // A null device clears the selection, so every tile is drawn with the normal
            // background.
            selectedId = "";
        }
        notifyDataSetChanged();
    }

    //-----------------------------------------------------------------setDevices

    public void setDevices(List<DeviceInfo> devices) {
        // Kept by reference and not sorted; selectedId and selectedPosition are left as they were.
        this.devices = devices;
        notifyDataSetChanged();
    }

    //-------------onCreateViewHolder---------------------------------------

    @Override
    public DeviceSelectAdapter.DeviceSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_item_device4, parent,false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width is 16:9 of a 72dp height, multiplying before dividing to limit integer truncation:
        // at 3x density 72dp is 216px, and 216*16/9 gives 384px.
        params.width = DensityUtil.dpToPx(context, 72)*16/9;
        view.setLayoutParams(params);

        return new DeviceSelectAdapter.DeviceSelectViewHolder(view);
    }

    class DeviceSelectViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView stateView;
        public FullImageView headerView;
        public RelativeLayout playLayout;

        public DeviceSelectViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_name);
            stateView = itemView.findViewById(R.id.image_state);
            headerView = itemView.findViewById(R.id.header_view);
            playLayout = itemView.findViewById(R.id.layout_play);
        }
    }

    //-----------------setOnItemClickListener-------------------------------

    public void setSelectListener(DeviceSelectAdapter.DeviceSelectListener listener){
        this.selectListener = listener;
    }

    public interface DeviceSelectListener {
        boolean onSelect(DeviceInfo device, int index);
    }

    //-------------onBindViewHolder-------------------------------------

    @Override
    public void onBindViewHolder(final DeviceSelectAdapter.DeviceSelectViewHolder holder, int position) {
        final DeviceInfo device = devices.get(position);

        // Both state views are set in each branch because holders are reused across devices.
        if(device.isOnline()){
            holder.playLayout.setVisibility(View.VISIBLE);
            holder.stateView.setImageResource(R.drawable.circle_green);
        } else {
            holder.playLayout.setVisibility(View.GONE);
            holder.stateView.setImageResource(R.drawable.circle_red);
        }

        holder.nameView.setText(device.getName());
        // Same type-to-mode mapping as the device list: 4 and 13 give 1, 6 gives 2, 14 gives 3,
        // any other type 0.
        if(device.getType() == 4 || device.getType() == 13) {
            holder.headerView.setViewMode(1);
        }else if(device.getType() == 6) {
            holder.headerView.setViewMode(2);
        }else if(device.getType() == 14) {
            holder.headerView.setViewMode(3);
        } else {
            holder.headerView.setViewMode(0);
        }

        final int index = position;
        // The highlight follows selectedId, so when the old position is redrawn after a tap it
        // gets the normal background.
        if(device.getId().equals(selectedId)) {
            holder.itemView.setBackgroundResource(R.drawable.bg_device1_p);
        }else {
            holder.itemView.setBackgroundResource(R.drawable.bg_device1);
        }

        holder.headerView.loadImages(context, device.getId(), 100);
        holder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes unless a listener is set and returns true; a false return leaves
                // the selection as it was.
                if (selectListener != null && selectListener.onSelect(device, index)) {
                    selectedId = device.getId();
                    // The old tile is redrawn through the adapter, while the new one is changed in
                    // place on this holder without a rebind.
                    if (selectedPosition != -1) notifyItemChanged(selectedPosition);
                    selectedPosition = index;

                    holder.itemView.setBackgroundResource(R.drawable.bg_device1_p);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
