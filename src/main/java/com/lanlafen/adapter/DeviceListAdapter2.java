/*
 * Feeds a RecyclerView with device rows, each showing a name, an id, a header image and a mark for
 * devices whose id is in a StringSlots filter. setDevices sorts the given list so that devices of
 * most types come before those of seven excluded types, with online before offline among the first
 * group, and then redraws every row. setFilter replaces the filter and redraws, so the marks
 * follow it on the next bind. Taps go to an optional DeviceClickListener with the device and the
 * position the row had when it was bound.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.model.StringSlots;
import com.lanlafen.widget.FullImageView;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter2 extends RecyclerView.Adapter<DeviceListAdapter2.DeviceViewHolder> {

    /**
     * Holds the list passed to setDevices by reference, so the sort in setDevices also reorders
     * the caller's list.
     */
    List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * Replaced as a whole by setFilter; each bind asks it for the row's id to decide the mark.
     */
    StringSlots filter = new StringSlots();
    Context context = null;
    LayoutInflater inflater = null;
    private DeviceListAdapter2.DeviceClickListener clickListener;

    //-------------Constructor----------------------------------------------std

    public DeviceListAdapter2(Context context) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
    }

    //-----------------------------------------------------------------setDevices

    public void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
        // Sorts the caller's list in place; Collections.sort is stable, so pairs that compare as 0
        // keep their incoming order.
        Collections.sort(devices, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo d1, DeviceInfo d2) {
                // Selectable types go before unselectable ones whatever their online state, e.g. a
                // type 1 device before a type 4 device.
                if(isSelectable(d1.getType()) && !isSelectable(d2.getType())) return -1;
                if(!isSelectable(d1.getType()) && isSelectable(d2.getType())) return 1;
                // Reached only when both are unselectable, because mixed pairs returned above, so
                // those devices keep their relative order and are not split by online state.
                if(!isSelectable(d1.getType())||!isSelectable(d2.getType())) return 0;

                // Both are selectable here: online sorts before offline, e.g. an online type 2
                // device before an offline type 2 device.
                if(d1.isOnline() && !d2.isOnline()) return -1;
                if(!d1.isOnline() && d2.isOnline()) return 1;
                return 0;
            }
        });
        // Any row may have moved, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    //-----------------------------------------------------------------isSelectable

    // Devices of these types are sorted after all others
    private boolean isSelectable(int type){
        // Seven type codes return false; every other value, including codes not listed anywhere,
        // counts as selectable.
        if( type == 17 || type == 18 || type == 13 || type == 4
                || type == 6 || type == 14 || type == 16) return false;
        return true;
    }

    //-------------onCreateViewHolder---------------------------------------

    @Override
    public DeviceListAdapter2.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.recycler_item_device3, parent,false);
        return new DeviceListAdapter2.DeviceViewHolder(view);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView idView;
        public FullImageView headerView;
        public ImageView selectedView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_name);
            idView = itemView.findViewById(R.id.text_id);
            headerView = itemView.findViewById(R.id.header_view);
            selectedView = itemView.findViewById(R.id.image_selected);
        }
    }

    //-------------Set filter----------------------------------------

    public void setFilter(StringSlots filter){
        this.filter = filter;
        notifyDataSetChanged();
    }

    //-----------------setOnItemClickListener-------------------------------

    public void setClickListener(DeviceClickListener listener){
        this.clickListener = listener;
    }

    public interface DeviceClickListener {
        void onItemClick(DeviceInfo device, int index);
    }

    //-------------onBindViewHolder-------------------------------------

    @Override
    public void onBindViewHolder(final DeviceListAdapter2.DeviceViewHolder holder, int position) {
        // Every view is set on each bind because RecyclerView reuses holders from other rows.
        final DeviceInfo device = devices.get(position);
        holder.nameView.setText(device.getName());
        holder.idView.setText(device.getId());

        // Header mode by type: 4 and 13 give 1, 6 gives 2, 14 gives 3, any other type gives 0; the
        // mode is set before loadImages runs.
        if(device.getType() == 4 || device.getType() == 13) {
            holder.headerView.setViewMode(1);
        }else if(device.getType() == 6) {
            holder.headerView.setViewMode(2);
        }else if(device.getType() == 14) {
            holder.headerView.setViewMode(3);
        } else {
            holder.headerView.setViewMode(0);
        }
        holder.headerView.loadImages(context, device.getId(), 100);

        // The position is captured at bind time, so a click reports the index this row had when it
        // was last bound.
        final int index = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onItemClick(device,index);
                }
            }
        });

        // Any result other than -1 means the id is in the filter; both branches set visibility so
        // a recycled row never keeps a mark from its previous device.
        int ret = filter.indexOf(device.getId());
        if(ret != -1){
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }
}
