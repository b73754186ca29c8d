/*
 * Feeds a RecyclerView grid with one device's screenshots, each tile showing a Glide thumbnail and
 * a time read from its file name. loadImages scans the screenshot directory for .jpg files whose
 * name matches the prefix before the first underscore, and sorts them by the number after it,
 * largest first. In select mode a tap toggles the file in selectedFiles and reports the new count;
 * otherwise the tap goes to onImageClick. deleteSelected removes the chosen files from disk, and a
 * long press passes a freshly decoded bitmap and formatted time to the listener.
 */
package com.lanlafen.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.global.AppStorage;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalImageAdapter extends RecyclerView.Adapter<LocalImageAdapter.LocalImageViewHolder> {

    /**
     * Replaced by each loadImages call; getItemCount treats null as zero rows.
     */
    List<ImageFile> images = null;
    Context context = null;
    Handler handler = new Handler(Looper.getMainLooper());
    boolean selectMode = false;
    /**
     * Membership uses ImageFile.equals, which matches by file path, so a file reloaded as a new
     * ImageFile still counts as the same entry.
     */
    List<ImageFile> selectedFiles = new ArrayList<>();
    LayoutInflater inflater = null;
    private LocalImageListener listener;

    //-------------Constructor----------------------------------------------std

    public LocalImageAdapter(Context context, String deviceId) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        // Loads in the constructor, so the first layout already has its rows.
        this.loadImages(deviceId);
    }

    public void setSelectMode(boolean mode){
        // Entering or leaving select mode always starts with an empty selection, and the full
        // redraw shows or hides every select icon.
        selectedFiles.clear();
        this.selectMode = mode;
        notifyDataSetChanged();
    }

    public void setListener(LocalImageListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images==null?0:images.size();
    }

    public void deleteSelected(){
        // Only deletes the files: the images list still holds them, so loadImages must run again
        // to drop them from the grid.
        for (ImageFile imageFile : selectedFiles) {
            imageFile.file.delete();
        }
        selectedFiles.clear();
    }

    public int getSelectedCount(){
        return selectedFiles.size();
    }

    public String formatFileTime(File file) {
        String filename = file.getName();
        String[] sVals = filename.split("_");
        String str = sVals[1];
        // Drops the four-character extension, e.g. "cam1_1700.jpg" yields 1700 for
        // DensityUtil.formatTime.
        str = str.substring(0,str.length()-4);
        return DensityUtil.formatTime(context, Long.parseLong(str));
    }

    class LocalImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView selectIcon;
        public TextView nameView;

        public LocalImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            selectIcon = itemView.findViewById(R.id.selectedView);
            nameView = itemView.findViewById(R.id.textName);
        }
    }

    //-----------------------------------------------------------------

    @Override
    public LocalImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recycler_item_local_image, parent,false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Tile width is a third of the parent after 15dp of spacing, and height is 3/4 of that
        // plus 20dp for the name: at 1080px wide and 3x density, (1080-45)/3 = 345, 345*3/4 = 258,
        // plus 60 gives 318px.
        int imageViewWidth = (parent.getWidth() - DensityUtil.dpToPx(context, 15)) / 3;
        params.height = imageViewWidth * 3/4 + DensityUtil.dpToPx(context, 20);
        view.setLayoutParams(params);

        return new LocalImageViewHolder(view);
    }

    //-----------------------------------------------------------------

    @Override
    public void onBindViewHolder(LocalImageViewHolder holder, final int position) {
        // The listener must be set before any tap or long press, since these handlers call it
        // directly.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectMode){
                    // Toggles the file, so a second tap on the same tile removes it again.
                    if(selectedFiles.contains(images.get(position))){
                        selectedFiles.remove(images.get(position));
                    } else {
                        selectedFiles.add(images.get(position));
                    }
                    listener.onSelectionChanged(selectedFiles.size());
                    // Redraws every tile so all select icons match selectedFiles.
                    notifyDataSetChanged();
                } else {
                    listener.onImageClick(v, position);
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Decodes the full file for the listener, apart from the Glide thumbnail on the
                // tile.
                Bitmap b = BitmapFactory.decodeFile(images.get(position).file.getAbsolutePath());
                listener.onImageLongClick(v, position, formatFileTime(images.get(position).file), b);
                return true;
            }
        });
        // Icon visibility and image are set on every bind because holders are reused.
        if(selectMode){
            holder.selectIcon.setVisibility(View.VISIBLE);
            if(selectedFiles.contains(images.get(position))){
                holder.selectIcon.setImageResource(R.drawable.ic_selected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.ic_unselected);
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }
        String time = formatFileTime(images.get(position).file);
        holder.nameView.setText(time);
        // Glide loads the file itself, center-cropped into the tile.
        Glide.with(context)
                .load(images.get(position).file)
                .centerCrop()
                .into(holder.imageView);
    }

    //-------------------Load all local files------------------------------

    public void loadImages(String prefix) {
        images = new ArrayList<ImageFile>();
        File dir = new File(AppStorage.getScreenshotDir());
        File[] files = dir.listFiles(new FileFilter() {
            @Override public boolean accept (File file) {
                try {
                    String path = file.getName();
                    if (path.trim().toLowerCase().endsWith(".jpg")) {
                        // Kept only when the text before the first underscore equals prefix; any
                        // exception while checking rejects the file.
                        if (path.split("_")[0].equals(prefix)) return true;
                    }
                } catch (Exception ex) {}
                return false;
            }
        });

        // listFiles gives null for a missing or unreadable directory, which leaves the grid empty.
        if(files != null) {
            for (File file : files) {
                ImageFile imagePile = new ImageFile(file);
                images.add(imagePile);
            }
        }
        Collections.sort(images);
        notifyDataSetChanged();
    }

    //-----------------------------------------------------------------

    private class ImageFile implements Comparable{

        public File file;
        public ImageFile(File file){
            this.file = file;
        }

        @Override
        public int compareTo(Object o) {
            String o1 = ((ImageFile)o).file.getName();
            o1 = o1.split("_")[1];
            o1 = o1.substring(0,o1.length()-4);
            long t1 = Long.parseLong(o1);

            String o2 = file.getName();
            o2 = o2.split("_")[1];
            o2 = o2.substring(0,o2.length()-4);
            long t2 = Long.parseLong(o2);

            // t2 is this file's number and t1 the other's, so larger numbers sort first: 200 comes
            // before 100.
            if(t2>t1) return -1;
            if(t2<t1) return 1;
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            ImageFile file = (ImageFile) obj;
            // Equality is by path string, which selectedFiles.contains and remove rely on.
            if(this.file.getPath().equals(file.file.getPath()))
                return true;
            return false;
        }

    }

    //-------------Set local album listener----------------------------------------

    public interface LocalImageListener {
        void onImageLongClick(View view, int index, String of, Bitmap b);
        void onSelectionChanged(int count);
        void onImageClick(View view, int index);
    }

}
