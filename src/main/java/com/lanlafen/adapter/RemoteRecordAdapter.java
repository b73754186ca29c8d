/*
 * Lists the remote recordings of one device, keyed by record name strings. Each row shows name,
 * time, a mark icon from VideoMarkDb and a type icon, and a tap opens PlaybackActivity with the
 * whole list. A row may also offer a play or download button, depending on whether a local copy
 * exists in the download directory and whether downloading is allowed. Button taps go to
 * RemoteRecordListener with the position and the local file or null.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.PlaybackActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.lanlafen.model.VideoMarkDb;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoteRecordAdapter extends RecyclerView.Adapter<RemoteRecordAdapter.RemoteRecordHolder> {

    ArrayList<String> records = null;
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    DeviceInfo device;
    LayoutInflater inflater;
    /**
     * Off by default. It decides only whether records without a local copy offer a download
     * button. setDownloadEnabled does not notify, so the change shows on rows bound after the next
     * rebind.
     */
    boolean downloadEnabled = false;

    private RemoteRecordListener listener;

    public RemoteRecordAdapter(Context c, DeviceInfo d) {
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
    public void onBindViewHolder(RemoteRecordHolder holder, final int position) {
        // Any exception while binding, for example from a record name with no dot, is printed. The
        // row then keeps what was set before the failure, which on a reused holder can include the
        // previous row's values.
        try{
            holder.nameText.setText(DensityUtil.getRecordName(context, records.get(position)));
            holder.timeText.setText(DensityUtil.getRecordTime(records.get(position)));
            // The mark state is looked up on every bind by record name and device id.
            if(VideoMarkDb.isMarked(context, records.get(position), device.getDeviceId()))
                holder.markImage.setImageResource(R.drawable.ic_marked);
            else
                holder.markImage.setImageResource(R.drawable.ic_unmark);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlaybackActivity.class);
                    // The whole list and the tapped position are sent, so playback can start at
                    // this record and move on through the others.
                    intent.putStringArrayListExtra("datas", records);
                    intent.putExtra("index", position);
                    intent.putExtra("device", device);
                    context.startActivity(intent);
                }
            });
            // Record types 2 and 3 share one type icon; every other type hides it.
            if(DensityUtil.getRecordType(context, records.get(position)) == 2 || DensityUtil.getRecordType(context, records.get(position)) == 3) {
                holder.typeImage.setVisibility(View.VISIBLE);
                holder.typeImage.setImageResource(R.drawable.ic_record_type_2);
            } else {
                holder.typeImage.setVisibility(View.GONE);
            }
            // The local name is device id, timestamp times 1000 as a long, duration and the
            // extension after the record's first dot. If getRecordTimestamp gives 12 and
            // getRecordDuration gives 30 for "x.mp4", the name is "<device id>_12000_30.mp4".
            final String fileName = device.getDeviceId() + "_" + (DensityUtil.getRecordTimestamp(context, records.get(position))*1000L) + "_" + DensityUtil.getRecordDuration(context, records.get(position)) + "." + records.get(position).split("\\.")[1];
            final File file = new File(AppStorage.getDownloadDir(), fileName);
            // An existing local copy always shows the play icon, whatever downloadEnabled or the
            // network state is.
            if(file.exists()) {
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.downloadImage.setImageResource(R.drawable.ic_record_play);
                holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // file.exists() is checked again at tap time, so the listener gets null if
                        // the file was removed after the row was bound.
                        if(listener != null)
                            listener.onDownloadClicked(v, position, file.exists() ? file : null);
                    }
                });
            } else {
                // Download is offered only when JNat reports the device in the LAN, the extension
                // is exactly "avi" or "mp4" (case-sensitive) and downloads are enabled.
                if (JNat.getInstance().isDeviceInLan(device.getDeviceId())
                        && !file.exists()
                        && (records.get(position).split("\\.")[1].equals("avi")
                        || records.get(position).split("\\.")[1].equals("mp4"))
                        && downloadEnabled) {
                    holder.downloadLayout.setVisibility(View.VISIBLE);
                    holder.downloadImage.setImageResource(R.drawable.ic_record_download);
                    holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null)
                                listener.onDownloadClicked(v, position, file.exists() ? file : null);
                        }
                    });
                } else {
                    holder.downloadLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RemoteRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertview = inflater.inflate(R.layout.recycler_item_remote_record, parent, false);
        return new RemoteRecordHolder(convertview);
    }

    class RemoteRecordHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView timeText;
        public ImageView markImage;
        public ImageView typeImage;
        public RelativeLayout downloadLayout;
        public ImageView downloadImage;

        public RemoteRecordHolder(View parent) {
            super(parent);
            nameText = parent.findViewById(R.id.textView);
            timeText = parent.findViewById(R.id.timeView);
            markImage = parent.findViewById(R.id.imageMark);
            downloadLayout = parent.findViewById(R.id.layout_download);
            downloadImage = parent.findViewById(R.id.image_download);
            typeImage = parent.findViewById(R.id.imageType);
        }
    }

    public void setDownloadEnabled(boolean b) {
        this.downloadEnabled = b;
    }

    public void setListener(RemoteRecordListener listener) {
        this.listener = listener;
    }

    public interface RemoteRecordListener {
        public void onDownloadClicked(View v, int i, File file);
    }

    /**
     * Copies into the adapter's own list, which is the same list object that row taps later pass
     * to PlaybackActivity.
     */
    public void setRecords(List<String> l) {
        records.clear();
        records.addAll(l);
        notifyDataSetChanged();
    }

}
