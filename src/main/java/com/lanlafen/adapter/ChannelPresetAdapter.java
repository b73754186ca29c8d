/*
 * Shows the saved presets of one device channel as 16:9 thumbnail items labelled with their preset
 * number. loadPresets reads the preset entries from PresetDb for the recently logged-in user. It
 * then scans the preset image directory, attaches each image to the entry with the same preset
 * index and deletes images that no entry claims. Taps and long taps go to a ChannelPresetListener
 * with the preset index.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.global.AppStorage;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.PresetDb;
import com.lanlafen.model.PresetDb.PresetEntry;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.FullImageView;
import com.x.ifhome.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelPresetAdapter extends RecyclerView.Adapter<ChannelPresetAdapter.ChannelPresetHolder> {

    List<PresetEntry> items = new ArrayList<>();
    String filterText = "";
    int selectedIndex = -1;
    Context context;
    LayoutInflater inflater;

    public ChannelPresetAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ChannelPresetHolder holder, int position) {
        final PresetEntry item = items.get(position);
        // item.file stays null for entries that no image file matched in loadPresets.
        holder.headerImage.loadSingleImage(item.file, 320);
        holder.nameText.setText(String.valueOf(item.presetIndex));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onPresetClicked(item.presetIndex);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null)
                    listener.onPresetLongClicked(item.presetIndex, item);
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                return true;
            }
        });
    }

    @Override
    public ChannelPresetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.recycler_item_preset, parent, false);
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // The width is 72dp converted to pixels, then scaled to 16:9 in integer math, multiplying
        // before dividing: if dip2px gives 216, the width is 216*16/9 = 384.
        params.width = DensityUtil.dip2px(context, 72)*16/9;
        convertView.setLayoutParams(params);
        return new ChannelPresetHolder(convertView);
    }

    class ChannelPresetHolder extends RecyclerView.ViewHolder {

        public FullImageView headerImage;
        public TextView nameText;

        public ChannelPresetHolder(View parent) {
            super(parent);
            headerImage = parent.findViewById(R.id.header_view);
            nameText = parent.findViewById(R.id.text_name);
        }
    }

    public void loadPresets(final String did, int channelIndex) {
        items.clear();
        PresetDb db = new PresetDb(context);
        // items is replaced by the query result, so the rows are exactly the database entries for
        // this user, device and channel.
        items = db.queryPresets(AppPreferences.getInstance().getRecentLoginUserId(context), did, channelIndex);
        Map<Integer, File> map = new HashMap<>();
        File f = new File(AppStorage.getPresetDir());
        // Accepts only names ending in .jpg, ignoring case, whose first underscore part equals
        // did. A three-part name carries the channel in its middle part, and a two-part name
        // counts as channel 0. For example, "abc_2_5.jpg" is channel 2 of device abc and
        // "abc_5.jpg" is channel 0. Any exception while parsing rejects the file.
        File[] fs = f.listFiles(new FileFilter() {
            public boolean accept(File file) {
                try {
                    String fileName = file.getName();
                    if (!fileName.trim().toLowerCase().endsWith(".jpg")) {
                        return false;
                    }
                    String[] parts = fileName.split("_");
                    int channel = 0;
                    if(parts.length == 3)
                        channel = Integer.parseInt(parts[1]);
                    if (parts[0].equals(did) && channelIndex == channel) {
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        if (fs != null) {
            for (File file : fs) {
                // The preset index is the last underscore part with its extension cut off, so both
                // "abc_2_5.jpg" and "abc_5.jpg" give 5. If two files give the same index, the one
                // listed later replaces the earlier in the map, and the earlier file is neither
                // attached nor deleted.
                String[] parts = file.getName().split("_");
                String bs = null;
                if(parts.length == 3) {
                    int channel = Integer.parseInt(parts[1]);
                    bs = parts[2].split("\\.")[0];
                } else {
                    bs = parts[1].split("\\.")[0];
                }
                int presetIndex = Integer.parseInt(bs);
                map.put(presetIndex, file);
            }
        }
        for(PresetEntry item : items) {
            File f2 = map.get(item.presetIndex);
            if(f2 != null) {
                item.file = f2;
                // Dropping the match is what keeps an attached image out of the deletion loop
                // below.
                map.remove(item.presetIndex);
            }
        }
        // images left without a matching preset are deleted
        for(Integer key : map.keySet()) {
            map.get(key).delete();
        }
        // The database query and all file work run on the calling thread before the redraw.
        notifyDataSetChanged();
    }

    private ChannelPresetListener listener;

    public void setListener(ChannelPresetListener listener) {
        this.listener = listener;
    }

    /**
     * This adapter ignores the boolean results of both callbacks.
     */
    public interface ChannelPresetListener {
        public boolean onPresetClicked(int index);
        public boolean onPresetLongClicked(int index, PresetEntry entry);
    }

}
