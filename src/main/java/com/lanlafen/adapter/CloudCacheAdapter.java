/*
 * Lists the cloud clips downloaded to the phone, filtered by day tag, and lets the user select and
 * delete them in edit mode. getTags and filterByTag each reread the folder through cachedFiles, so
 * the shown list only follows the disk after filterByTag runs. Selection lives in selectedFiles,
 * which holds entries of the current list and is emptied on every change of edit mode.
 */
package com.lanlafen.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.global.AppStorage;
import com.lanlafen.lib.glide.ThumbGlideModule;
import com.x.ifhome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded cloud clips in AppStorage.getCloudRecordDir(), newest name first. A clip's tag is
 * the cloud day key that starts its name ("yyyyMMdd_..."); in edit mode a tap selects a row.
 */
public class CloudCacheAdapter extends RecyclerView.Adapter<CloudCacheAdapter.CacheViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<File> files = new ArrayList<>();
    /**
     * A subset of files. File equality is by path, so contains, remove and retainAll match entries
     * by their path.
     */
    List<File> selectedFiles = new ArrayList<>();
    boolean editMode = false;

    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(int selectedCount);
    }

    class CacheViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView selectIcon;
        public TextView nameView;

        public CacheViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            selectIcon = itemView.findViewById(R.id.selectedView);
            nameView = itemView.findViewById(R.id.textName);
        }
    }

    public CloudCacheAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    private static String tagOf(File file) {
        // A name with no '_' is its own tag, because split then returns the whole name.
        return file.getName().split("_")[0];
    }

    private static List<File> cachedFiles() {
        File[] list = new File(AppStorage.getCloudRecordDir()).listFiles();
        List<File> result = new ArrayList<>();
        if (list != null) {
            // Files are sorted descending by name. With day-key prefixes, later days come first,
            // and both getTags and the shown list keep that order.
            Arrays.sort(list, (a, b) -> b.getName().compareTo(a.getName()));
            for (File file : list) {
                // Subfolders are skipped. A missing folder makes listFiles return null, which
                // gives an empty result.
                if (file.isFile()) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /** The distinct tags of the cached clips, newest first. */
    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (File file : cachedFiles()) {
            // tags keeps first-seen order, which preserves the newest-first order of cachedFiles.
            // For names a_1, b_2 and a_3, sorted as b_2, a_3, a_1, the result is b, a.
            if (!tags.contains(tagOf(file))) {
                tags.add(tagOf(file));
            }
        }
        return tags;
    }

    /** Rereads the folder and keeps the clips with this tag; "" keeps them all. */
    public void filterByTag(String tag) {
        files.clear();
        for (File file : cachedFiles()) {
            if (tag.equals("") || tagOf(file).equals(tag)) {
                files.add(file);
            }
        }
        // Selections no longer in the filtered list are dropped, so getSelectedCount and
        // deleteSelected only cover rows that are shown.
        selectedFiles.retainAll(files);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean mode) {
        editMode = mode;
        // Entering and leaving edit mode both start with nothing selected.
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedFiles.size();
    }

    /** Deletes the selected files from disk; filterByTag rereads the list afterwards. */
    public void deleteSelected() {
        for (File file : selectedFiles) {
            file.delete();
        }
        selectedFiles.clear();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CacheViewHolder(inflater.inflate(R.layout.recycler_item_cloud_cache, parent, false));
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, final int position) {
        final File file = files.get(position);
        holder.nameView.setText(file.getName());
        Glide.with(context)
                .load(new ThumbGlideModule.FilePath(file))
                .centerCrop()
                .into(holder.imageView);
        if (editMode) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setImageResource(selectedFiles.contains(file) ? R.drawable.ic_selected : R.drawable.ic_unselected);
        } else {
            // GONE rather than INVISIBLE, so the icon takes no space in the row outside edit mode.
            holder.selectIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    return;
                }
                // remove returns false when the file was not selected, so one tap toggles it: a
                // selected file is removed and an unselected one is added.
                if (!selectedFiles.remove(file)) {
                    selectedFiles.add(file);
                }
                if (selectionListener != null) {
                    // The listener gets the count after the toggle, for example 2 after a second
                    // file is picked.
                    selectionListener.onSelectionChanged(selectedFiles.size());
                }
                // Every row is redrawn so the tapped row's icon matches the new selection.
                notifyDataSetChanged();
            }
        });
    }
}
