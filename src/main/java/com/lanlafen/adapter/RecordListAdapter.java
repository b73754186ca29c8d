/*
 * Feeds a RecyclerView with one device's video files, gathered from the local record directory and
 * the download directory. loadRecords rebuilds the list from both, sorts it by the number in each
 * name, largest first, and redraws. Each row shows a Glide thumbnail, a name built from the file
 * name's number and extension, and a duration measured once per path and then served from
 * durationCache. A tap opens Mp4PlayActivity on the file, while delete taps and long presses go to
 * the RecordActionListener.
 */
package com.lanlafen.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.Mp4PlayActivity;
import com.lanlafen.PlaybackListActivity;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.lanlafen.lib.glide.ThumbGlideModule;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.RecordViewHolder> {

    /**
     * Cleared and refilled by loadRecords; every row and click handler reads it by position.
     */
    List<RecordFile> items = null;
    Context context = null;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a file's absolute path to its measured duration as a string; entries stay for the
     * adapter's lifetime, so rebinding a row does not measure the file again.
     */
    HashMap<String, String> durationCache = new HashMap<>();
    LayoutInflater inflater = null;
    private RecordListAdapter.RecordActionListener listener;

    //-------------Constructor----------------------------------------------std

    public RecordListAdapter(Context context){
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<RecordFile>();
        this.durationCache.clear();
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    /**
     * Two underscore parts, as in "cam1_500.mp4", take the number from the second part minus its
     * last four characters; three parts, as in "cam1_500_x.mp4", parse the second part as it is.
     * Both then append the text after the first dot, giving the formatted 500 plus ".mp4"; any
     * other part count gives "Unknown file".
     */
    public String formatRecordName(String vname) {
        String ret = "";
        String[] vals = vname.split("_");
        if (vals.length == 2) {
            String s_tm = vals[1].substring(0, vals[1].length() - 4);
            String timeStr = DensityUtil.formatDate(context, Long.parseLong(s_tm), "yyyy/MM/dd HH:mm:ss");
            ret = timeStr + "." + vname.split("\\.")[1];
        } else if (vals.length == 3) {
            ret = DensityUtil.formatDate(context, Long.parseLong(vals[1]), "yyyy/MM/dd HH:mm:ss");
            ret += "." + vname.split("\\.")[1];
        } else {
            ret = "Unknown file";
        }
        return ret;
    }

    //-------------onCreateViewHolder---------------------------------------

    @Override
    public RecordListAdapter.RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_item_local_record, parent,false);
        return new RecordListAdapter.RecordViewHolder(view);
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameView;
        public TextView timeView;
        public RelativeLayout deleteLayout;

        public RecordViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.textName);
            timeView = itemView.findViewById(R.id.textTime);
            deleteLayout = itemView.findViewById(R.id.layout_delete);
        }
    }

    //-------------onBindViewHolder-------------------------------------

    @Override
    public void onBindViewHolder(final RecordListAdapter.RecordViewHolder holder, final int position) {

        // The context must be a PlaybackListActivity, since the tap casts it to start the player.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  =  new Intent(context, Mp4PlayActivity.class);
                // The File itself is passed as a serializable extra under the key "file".
                intent.putExtra("file", items.get(position).file);
                ((PlaybackListActivity)context).startActivity(intent);
            }
        });

        String ds = durationCache.get(items.get(position).file.getAbsolutePath());
        int len;
        // A missing or empty cache entry triggers a measurement through
        // DensityUtil.getVideoDuration; the result is cached whatever it is, so later binds of the
        // same path skip the measurement.
        if (ds == null || "".equals(ds)) {
            len = DensityUtil.getVideoDuration(context, items.get(position).file);
            durationCache.put(items.get(position).file.getAbsolutePath(), String.valueOf(len));
        } else {
            len = Integer.parseInt(ds);
        }

        holder.nameView.setText(formatRecordName(items.get(position).file.getName()));
        // The duration is divided by 1000 with integer division before formatting, e.g. 65999
        // becomes 65.
        holder.timeView.setText(DensityUtil.formatDuration(len / 1000));
        Glide.with(context)
                .load(new ThumbGlideModule.FilePath(items.get(position).file))
                .centerCrop()
                .into(holder.imageView);

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete taps are ignored when no listener is set.
                if(listener != null){
                    listener.onDelete(v, formatRecordName(items.get(position).file.getName()), items.get(position).file);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A listener must be set before any long press, since it is called directly here.
                listener.onItemLongClick(v, formatRecordName(items.get(position).file.getName()), items.get(position).file);
                return true;
            }
        });
    }

    //-----------------------------------------------------------------setOnItemClickListener------

    public interface RecordActionListener {
        void onDelete(View view, String filename, File file);
        void onItemLongClick(View view, String filename, File file);
    }

    public void setListener(RecordListAdapter.RecordActionListener listener){
        this.listener = listener;
    }

    //-------------Load all local files------------------------------

    public void loadRecords(final DeviceInfo device){

        // Starts from an empty list so repeated calls do not duplicate rows.
        this.items.clear();

        File dir = new File(AppStorage.getLocalRecordDir());
        File[] files = dir.listFiles(new FileFilter() {
            @Override public boolean accept (File file) {
                try {
                    String path = file.getName();
                    // Logs every name in the directory, whether it matches or not.
                    Log.e("xxxx", path);
                    if(path.trim().toLowerCase().endsWith(".mp4")){
                        String[] vnames = path.split("_");
                        // Recordings need .mp4 or .avi, no "tmp" anywhere in the name, exactly
                        // three underscore parts and the device id as the first part, e.g.
                        // "cam1_500_x.mp4".
                        return !path.contains("tmp") && vnames.length == 3 && vnames[0].equals(device.getId());
                    }else if(path.trim().toLowerCase().endsWith(".avi")){
                        String[] vnames = path.split("_");
                        if (!path.contains("tmp") && vnames.length == 3 && vnames[0].equals(device.getId()))
                            return true;
                    }
                } catch (Exception ex) {}
                return false;
            }
        });
        if(files != null) {
            for (File file : files) {
                RecordFile imagePile = new RecordFile(file);
                items.add(imagePile);
            }
        }

        // Downloads only need the extension and the device id before the first underscore; their
        // part count and "tmp" are not checked.
        File downloaddir = new File(AppStorage.getDownloadDir());
        files = downloaddir.listFiles(new FileFilter() {
            @Override public boolean accept (File file) {
                try {
                    String path = file.getName();
                    if(path.trim().toLowerCase().endsWith(".mp4")){
                        String[] vnames = path.split("_");
                        if (vnames[0].equals(device.getId()))
                            return true;
                        return false;
                    }else if(path.trim().toLowerCase().endsWith(".avi")){
                        String[] vnames = path.split("_");
                        if (vnames[0].equals(device.getId()))
                            return true;
                    }
                } catch (Exception ex) {}
                return false;
            }
        });
        // Both directories feed the same list, so the sort below mixes recordings and downloads by
        // number.
        if(files != null) {
            for (File file : files) {
                RecordFile imagePile = new RecordFile(file);
                items.add(imagePile);
            }
        }

        // Order comes from RecordFile.compareTo.
        Collections.sort(items);
        notifyDataSetChanged();
    }

    //-----------------------------------------------------------------

    private class RecordFile implements Comparable{

        public File file;
        public RecordFile(File file){
            this.file = file;
        }

        @Override
        public int compareTo(Object o) {
            // Reads the number from the second '_'-separated part, with its last four characters
            // removed for two-part names. The entry with the larger number sorts first.
            String[] p1 = ((RecordFile)o).file.getName().split("_");
            // E.g. "cam1_500.mp4" gives 500 after trimming ".mp4", and "cam1_500_x.mp4" gives 500
            // from the part directly.
            String o1 = p1.length == 2 ? p1[1].substring(0,p1[1].length()-4) : p1[1];
            long t1 = Long.parseLong(o1);

            String[] p2 = file.getName().split("_");
            String o2 = p2.length == 2 ? p2[1].substring(0,p2[1].length()-4) : p2[1];
            long t2 = Long.parseLong(o2);

            // t1 is the other file's number and t2 this one's, so a file numbered 500 is placed
            // before one numbered 300.
            return Long.compare(t1, t2);
        }

    }

}
