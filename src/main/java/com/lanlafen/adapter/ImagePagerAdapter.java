/*
 * Backs a ViewPager with the screenshots of one device, one zoomable page per image file. The
 * constructor scans the screenshot directory once for .jpg files whose name matches the device id
 * before the first underscore, and sorts them by the number after it, largest first. Each page
 * decodes its bitmap when the pager builds it; a long press decodes the file again and hands that
 * bitmap, with a time formatted from the name, to an optional listener. The list is never
 * rescanned after construction.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lanlafen.global.AppStorage;
import com.lanlafen.util.BitmapUtil;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.ZoomImageView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Filled once in the constructor; getCount and every page read from it by position.
     */
    List<PagerImageFile> images = null;
    Context context = null;
    private ImagePagerAdapter.ImageLongClickListener listener;

    //-------------Constructor----------------------------------------------std

    public ImagePagerAdapter(Context context, String deviceId) {
        this.context=context;
        images = new ArrayList<PagerImageFile>();
        File dir = new File(AppStorage.getScreenshotDir());
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                try {
                    String path = file.getName();
                    if (path.trim().toLowerCase().endsWith(".jpg")) {
                        // Matching is on the text before the first underscore, e.g.
                        // "cam1_1700.jpg" is kept for id "cam1"; any exception while checking just
                        // rejects the file.
                        if (path.split("_")[0].equals(deviceId)) return true;
                    }
                } catch (Exception ex) {
                }
                return false;
            }
        });

        // listFiles gives null when the directory is missing or unreadable, and the pager then has
        // zero pages.
        if (files != null) {
            for (File file : files) {
                PagerImageFile imagePile = new PagerImageFile(file);
                images.add(imagePile);
            }
        }
        // Order comes from PagerImageFile.compareTo.
        Collections.sort(images);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    //--------------------------------------------------------

    public interface ImageLongClickListener {
        void onImageLongClick(View view, int index, String of, Bitmap b);
    }

    /**
     * Expects a name of the form id_number.jpg: the part after the first underscore loses its last
     * four characters, e.g. "cam1_1700.jpg" gives 1700, which DensityUtil.formatTime turns into
     * text.
     */
    public String formatFileTime(File file) {
        String filename = file.getName();
        String[] sVals = filename.split("_");
        String str = sVals[1];
        str = str.substring(0, str.length() - 4);
        return DensityUtil.formatTime(context, Long.parseLong(str));
    }

    //-------------instantiateItem-------------------------------------------------------

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        ZoomImageView img = new ZoomImageView(container.getContext());
        // The bitmap is loaded when the pager builds the page, not when the constructor lists the
        // files.
        Bitmap b = BitmapUtil.loadBitmap(images.get(position).file);
        img.setImageBitmap(b);
        // The view is both added to the container and returned as the page key, which is why
        // isViewFromObject compares by identity and destroyItem removes the key as a view.
        container.addView(img,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    // Decodes the file again with BitmapFactory for the listener, separate from
                    // the bitmap shown on the page.
                    Bitmap b = BitmapFactory.decodeFile(images.get(position).file.getAbsolutePath());
                    listener.onImageLongClick(v, position, formatFileTime(images.get(position).file), b);
                }
                // The press is consumed even when no listener is set.
                return true;
            }
        });
        return img;
    }

    //--------------------------------------------------------

    public void setListener(ImagePagerAdapter.ImageLongClickListener listener){
        this.listener = listener;
    }

    //-----------------------------------------------------------------

    private class PagerImageFile implements Comparable{

        public File file;
        public PagerImageFile(File file){
            this.file = file;
        }

        @Override
        public int compareTo(Object o) {
            String o1 = ((PagerImageFile)o).file.getName();
            o1 = o1.split("_")[1];
            o1 = o1.substring(0,o1.length()-4);
            long t1 = Long.parseLong(o1);

            String o2 = file.getName();
            o2 = o2.split("_")[1];
            o2 = o2.substring(0,o2.length()-4);
            long t2 = Long.parseLong(o2);

            // The other file's number is t1 and this one's is t2, so a larger number sorts first:
            // 200 comes before 100.
            if(t2>t1) return -1;
            if(t2==t1) return 0;
            return 1;
        }
    }

    //-----------------------------------------------------------------


}
