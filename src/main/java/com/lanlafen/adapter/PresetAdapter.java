/*
 * Shows the saved presets of channel 0 of one device as grid thumbnails, with the item height
 * derived from the width given to the constructor. loadPresets queries PresetDb for the recently
 * logged-in user and this device. It matches image files in the preset directory to the entries by
 * preset index, deletes the unmatched channel-0 images and then redraws. Taps and long taps go to
 * a PresetListener with the preset index.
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

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetGridHolder> {

    List<PresetEntry> items = new ArrayList<>();
    String filterText = "";
    int selectedIndex = -1;
    Context context;
    LayoutInflater inflater;
    /**
     * Read only when holders are created, so changing it later does not resize rows that already
     * exist.
     */
    int width;

    public PresetAdapter(Context c, int w) {
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.width = w;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PresetGridHolder holder, int position) {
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
    public PresetGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.recycler_item_preset, parent, false);
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Removes 18dp from the width, splits the rest into three columns and gives each column a
        // 16:9 height, all in integer math. For example, width 1080 with 18dp = 54 px gives 1026/3
        // = 342, then 342*9/16 = 192.
        params.height = (width-DensityUtil.dip2px(context, 18))/3 * 9 / 16;
        convertView.setLayoutParams(params);
        return new PresetGridHolder(convertView);
    }

    class PresetGridHolder extends RecyclerView.ViewHolder {

        public FullImageView headerImage;
        public TextView nameText;

        public PresetGridHolder(View parent) {
            super(parent);
            headerImage = parent.findViewById(R.id.header_view);
            nameText = parent.findViewById(R.id.text_name);
        }
    }

    /**
     * The file filter matches on device id only; images for channels other than 0 are skipped
     * before matching against channel 0 presets.
     */
    public void loadPresets(final String did) {
        items.clear();
        PresetDb db = new PresetDb(context);
        // The channel is fixed at 0. The rows are the database entries for the recently logged-in
        // user and this device.
        items = db.queryPresets(AppPreferences.getInstance().getRecentLoginUserId(context), did, 0);
        Map<Integer, File> map = new HashMap<>();
        File f = new File(AppStorage.getPresetDir());
        File[] fs = f.listFiles(new FileFilter() {
            public boolean accept(File file) {
                try {
                    String fileName = file.getName();
                    if (!fileName.trim().toLowerCase().endsWith(".jpg")) {
                        return false;
                    }
                    String[] parts = fileName.split("_");
                    // Both "abc_5.jpg" and "abc_3_5.jpg" pass for device abc; the channel is
                    // checked later, in the loop.
                    if (parts[0].equals(did)) {
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        if (fs != null) {
            for (File file : fs) {
                String[] parts = file.getName().split("_");
                String bs = null;
                // Three parts means device_channel_index.jpg, and two parts means
                // device_index.jpg, which is treated as channel 0. "abc_0_7.jpg" and "abc_7.jpg"
                // both give preset 7. If both exist, the file listed later replaces the other in
                // the map, and the replaced file is neither attached nor deleted.
                if(parts.length == 3) {
                    int channel = Integer.parseInt(parts[1]);
                    if (channel != 0) {
                        continue;
                    }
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
                // Dropping the match keeps an attached image out of the deletion loop below.
                map.remove(item.presetIndex);
            }
        }
        // images left without a matching preset are deleted
        for(Integer key : map.keySet()) {
            // Images from other channels of this device are skipped above and never deleted here.
            map.get(key).delete();
        }
        // The database query and all file work run on the calling thread before the redraw.
        notifyDataSetChanged();
    }

    private PresetListener listener;

    public void setListener(PresetListener listener) {
        this.listener = listener;
    }

    /**
     * This adapter ignores the boolean results of both callbacks.
     */
    public interface PresetListener {
        public boolean onPresetClicked(int index);
        public boolean onPresetLongClicked(int index, PresetEntry entry);
    }

}
