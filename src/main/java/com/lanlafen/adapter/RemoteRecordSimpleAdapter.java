/*
 * Compact list of the remote recording names of one device, with one selected row highlighted.
 * Each row shows name, time, a mark icon and, for type 2, a type icon. A tap reports the position
 * to RemoteRecordSimpleListener. The owner fills the list with setRecords and moves the highlight
 * with setSelectedIndex, and both rebind every row.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.model.VideoMarkDb;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteRecordSimpleAdapter extends RecyclerView.Adapter<RemoteRecordSimpleAdapter.RemoteRecordSimpleHolder> {

    ArrayList<String> records = null;
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    DeviceInfo device;
    LayoutInflater inflater;
    /**
     * Starts at 0, so the first record is highlighted until setSelectedIndex is called; an index
     * outside the list, such as -1, highlights nothing.
     */
    int selectedIndex = 0;

    private RemoteRecordSimpleListener listener;

    public RemoteRecordSimpleAdapter(Context c, DeviceInfo d) {
        this.context = c;
        this.device = d;
        this.inflater = LayoutInflater.from(c);
        this.records = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(RemoteRecordSimpleHolder holder, final int position) {
        // The colour is set in both branches so that a reused holder drops the highlight of the
        // row it showed before.
        if(position == selectedIndex)
            holder.nameText.setTextColor(0xfff99e33);
        else
            holder.nameText.setTextColor(0xff212121);
        holder.nameText.setText(DensityUtil.getRecordName(context, records.get(position)));
        holder.timeText.setText(DensityUtil.getRecordTime(records.get(position)));
        if(VideoMarkDb.isMarked(context, records.get(position), device.getDeviceId()))
            holder.markImage.setImageResource(R.drawable.ic_marked);
        else
            holder.markImage.setImageResource(R.drawable.ic_unmark);
        // Only record type 2 shows the icon here; all other types hide it.
        if(DensityUtil.getRecordType(context, records.get(position)) == 2) {
            holder.typeImage.setVisibility(View.VISIBLE);
            holder.typeImage.setImageResource(R.drawable.ic_record_type_2);
        } else {
            holder.typeImage.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is reported; the highlight does not move until the owner calls
                // setSelectedIndex.
                if(listener != null)
                    listener.onItemClicked(v, position);
            }
        });
    }

    @Override
    public RemoteRecordSimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertview = inflater.inflate(R.layout.recycler_item_remote_record2, parent, false);
        return new RemoteRecordSimpleHolder(convertview);
    }

    class RemoteRecordSimpleHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView timeText;
        public ImageView markImage;
        public ImageView typeImage;
        public RemoteRecordSimpleHolder(View parent) {
            super(parent);
            nameText = parent.findViewById(R.id.textView);
            timeText = parent.findViewById(R.id.timeView);
            markImage = parent.findViewById(R.id.imageMark);
            typeImage = parent.findViewById(R.id.imageType);
        }
    }

    public void setListener(RemoteRecordSimpleListener listener) {
        this.listener = listener;
    }

    public interface RemoteRecordSimpleListener {
        public void onItemClicked(View v, int index);
    }

    /**
     * notifyDataSetChanged rebinds every row, so both the previously and the newly selected rows
     * get their colours updated.
     */
    public void setSelectedIndex(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }

    /**
     * Clears and copies the records but keeps selectedIndex, so the same position stays
     * highlighted in the new list.
     */
    public void setRecords(List<String> l) {
        records.clear();
        records.addAll(l);
        notifyDataSetChanged();
    }

}
