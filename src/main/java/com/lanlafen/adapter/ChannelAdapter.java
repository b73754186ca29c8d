/*
 * Shows paired-device channels as list rows, each with a status dot, a 1-based channel label, a
 * name, a type icon and, for some types, a reading or an on/off switch. The owner fills the rows
 * through setChannels and registers a ChannelListener to hear switch and delete taps. Each tap
 * passes the row view and the PairDeviceInfo that the row was bound to.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.core.DeviceCommands.PairDeviceInfo;
import com.lanlafen.widget.JBar;
import com.lanlafen.widget.JSwitch;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelHolder> {

    /**
     * The adapter owns this list. setChannels copies into it rather than keeping the caller's
     * list, so later changes to the caller's list are not seen until setChannels is called again.
     */
    ArrayList<PairDeviceInfo> channels = new ArrayList<>();
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    LayoutInflater inflater;

    private ChannelListener listener;

    public ChannelAdapter(Context c) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.channels = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public void onBindViewHolder(final ChannelHolder holder, int position) {
        final PairDeviceInfo device = channels.get(position);
        // Only state 1 gives the green dot; every other value falls to red.
        if(device.state == 1)
            holder.stateImage.setImageResource(R.drawable.circle_green);
        else
            holder.stateImage.setImageResource(R.drawable.circle_red);
        // The stored channel is zero-based, so channel 0 is shown as the localized channel text
        // followed by 1.
        holder.channelText.setText(context.getString(R.string.channel) + (device.channel + 1));
        holder.nameText.setText(device.name);
        // Holders are reused, so the reading and the switch are hidden first and shown again only
        // by the types that need them. Without this, a row rebound from type 0 or 3 to another
        // type would keep the old reading or switch.
        holder.valueText.setVisibility(View.GONE);
        holder.switchView.setVisibility(View.GONE);
        if(device.type == 0) {
            holder.typeImage.setImageResource(R.drawable.ic_pair_wendu);
            holder.valueText.setVisibility(View.VISIBLE);
            // value and decimal are joined as whole and fraction parts: value 23 with decimal 5
            // reads "23.5℃", and a decimal of 25 would read "23.25℃".
            holder.valueText.setText(device.value + "." + device.decimal + "\u2103");
        } else if(device.type == 1) {
            holder.typeImage.setImageResource(R.drawable.ic_pair_menci);
        } else if(device.type == 2) {
            holder.typeImage.setImageResource(R.drawable.ic_pair_anniu);
        } else if(device.type == 3) {
            holder.typeImage.setImageResource(R.drawable.ic_pair_kaiguan);
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setSwitch(device.value == 1);
            holder.switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onSwitchClicked(holder.itemView, device);
                    // The listener is told first, then the drawn switch is flipped locally.
                    // device.value is not changed here, so the next bind shows whatever value the
                    // data holds at that time.
                    holder.switchView.setSwitch(!holder.switchView.getSwitch());
                }
            });
        }

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onDeleteClicked(holder.itemView, device);
            }
        });
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertview = inflater.inflate(R.layout.recycler_item_pair, parent, false);
        return new ChannelHolder(convertview);
    }

    class ChannelHolder extends RecyclerView.ViewHolder {

        public JBar bar;
        public RelativeLayout deleteLayout;
        public ImageView stateImage;
        public ImageView typeImage;
        public TextView channelText;
        public TextView nameText;
        public TextView valueText;
        public JSwitch switchView;

        public ChannelHolder(View parent) {
            super(parent);
            bar = parent.findViewById(R.id.bar);
            deleteLayout = parent.findViewById(R.id.layout_delete);
            stateImage = parent.findViewById(R.id.image_state);
            typeImage = parent.findViewById(R.id.image_type);
            channelText = parent.findViewById(R.id.text_channel);
            nameText = parent.findViewById(R.id.text_name);
            valueText = parent.findViewById(R.id.text_value);
            switchView = parent.findViewById(R.id.switch_light);
        }
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    public interface ChannelListener {
        public void onSwitchClicked(View v, PairDeviceInfo device);
        public void onDeleteClicked(View v, PairDeviceInfo device);
    }

    /**
     * Replaces the whole list and rebinds every row. A null argument makes addAll throw a
     * NullPointerException after the old list has already been cleared.
     */
    public void setChannels(List<PairDeviceInfo> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

}
