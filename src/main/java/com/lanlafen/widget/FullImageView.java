/*
 * Shows up to sixteen image tiles in one view, either one full-size tile or an equal grid of two,
 * three or four tiles per side separated by gaps of about 1dp. The constructor creates all sixteen
 * ImageCell children once. The value in viewMode decides in onMeasure which cells are visible and
 * how big, and onLayout then places them from those measured sizes, so a mode change takes effect
 * only through a new layout pass. Callers fill cells through loadImages, which reads cached
 * bitmaps by a per-cell key, or loadSingleImage, which decodes a file into the first cell. Each
 * cell owns its bitmap, recycles it before loading another, and draws it stretched over a dark
 * background.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlafen.global.AppStorage;
import com.lanlafen.util.BitmapUtil;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullImageView extends ViewGroup {

    /**
     * Holds exactly sixteen entries once the constructor has run; index i is the child order, the
     * grid position and the suffix loadImages uses, so these three stay tied together.
     */
    private List<ImageCell> cells = new ArrayList<>();

    // 0 = single image, 1 = 2x2 grid, 2 = 3x3 grid, 3 = 4x4 grid
    private int viewMode = 0;

    /**
     * Children are added in list order, so child indices and list indices agree.
     * setWillNotDraw(false) lets the framework call onDraw, which a ViewGroup skips by default.
     */
    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        for (int i = 0; i < 16; i++) {
            ImageCell imageCell = new ImageCell(context);
            cells.add(imageCell);
            addView(imageCell);
        }
    }

    /**
     * One tile. It holds a single decoded bitmap and paints it itself in onDraw.
     */
    private class ImageCell extends RelativeLayout {
        /**
         * Owned by this cell: both load methods recycle it before replacing it, so no other code
         * should keep a reference to it.
         */
        Bitmap bitmap = null;
        Handler handler = new Handler(Looper.getMainLooper());
        private String cacheKey = "";

        public ImageCell(Context context) {
            super(context);
            // As a ViewGroup, RelativeLayout would otherwise skip onDraw, which is where this cell
            // paints its bitmap.
            setWillNotDraw(false);
            setGravity(Gravity.CENTER);
        }

        /**
         * Passes cacheSize as both size arguments to BitmapUtil.decodeFile. A null file, a missing
         * file or a null decode result all show the bg_device_nvr4 drawable, whatever the view
         * mode. An exception leaves bitmap null, so only the background colour is drawn.
         */
        public void loadFile(File file, int cacheSize) {
            try {
                // Recycling frees the old pixels at once. The field is cleared so that onDraw
                // never touches a recycled bitmap if the load below throws.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                if (file != null && file.exists()) {
                    bitmap = BitmapUtil.decodeFile(file, cacheSize, cacheSize);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_device_nvr4);
                    }
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_device_nvr4);
                }
            } catch (Exception e) {
                bitmap = null;
            }
            // Queues a redraw so the new bitmap, or the bare background, replaces the old image on
            // screen.
            invalidate();
        }

        /**
         * Loads a bitmap from AppStorage by key. When nothing comes back, the placeholder depends
         * on viewMode as read at this moment: bg_device for mode 0, bg_device_nvr4 for mode 1, and
         * bg_device_nvr9 for every other mode. Set the mode before loading if the placeholder
         * should match the grid.
         */
        public void loadCache(String switchUrl, int cacheSize) {
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = AppStorage.loadBitmap(switchUrl, cacheSize);
                if (bitmap == null) {
                    if (viewMode == 0) {
                        if (this.bitmap == null) {
                            this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_device);
                        }
                    } else if (viewMode == 1) {
                        if (this.bitmap == null) {
                            this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_device_nvr4);
                        }
                    } else {
                        if (this.bitmap == null) {
                            this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_device_nvr9);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while loading leaves the cell empty, showing only the background
                // fill.
                bitmap = null;
            }
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Opaque dark grey fill comes first, so an empty or failed cell still shows as a solid
            // tile.
            canvas.drawColor(0xff212121);
            try {
                if (bitmap != null) {
                    // Stretches the bitmap to exactly the cell size with filtering off, ignoring
                    // aspect ratio. For example, a 640x360 bitmap in a 538x358 cell is drawn at
                    // 538x358. Any exception here is ignored, and the cell keeps just the
                    // background.
                    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), false);
                    canvas.drawBitmap(bmp, 0, 0, null);
                }
            } catch (Exception e) {
            }
            super.onDraw(canvas);
        }

    }


    /**
     * In mode 0 only the first cell loads, from fileName + ".cache". In any other mode all sixteen
     * cells load fileName + "_" + index + ".cache", for example "cam_3.cache" for cell 3. This
     * includes cells hidden by the current mode.
     */
    public void loadImages(Context context, String fileName, int cacheSize) {
        if (viewMode == 0) {
            cells.get(0).loadCache(fileName + ".cache", cacheSize);
        } else {
            for (int i = 0; i < cells.size(); i++) {
                cells.get(i).loadCache(fileName + "_" + i + ".cache", cacheSize);
            }
        }
    }

    /**
     * Always targets the first cell, the only visible one in mode 0. It neither changes the mode
     * nor requests a layout.
     */
    public void loadSingleImage(File file, int cacheSize) {
        cells.get(0).loadFile(file, cacheSize);
    }

    /**
     * Left empty because all painting is done by the cells.
     */
    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * Places each visible cell using the size onMeasure gave it. Column c starts at c times (cell
     * width + 1dp), and row r starts at r times (cell height + 1dp). Cells hidden by the current
     * mode get no layout call here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With 1dp = 3px and a width of 1080px, each cell is (1080 - 3) / 2 = 538px wide. Cells 1
        // and 3 are aligned to the right edge, starting at 1080 - 538 = 542, so the integer
        // remainder widens the middle gap to 4px.
        if (viewMode == 1) {
            int vInterval = DensityUtil.dpToPx(getContext(), 1);
            int hInterval = DensityUtil.dpToPx(getContext(), 1);
            int iWidth = (getMeasuredWidth() - hInterval) / 2;
            int iHeight = (getMeasuredHeight() - vInterval) / 2;
            for (int i = 0; i < cells.size(); i++) {
                ImageCell item = cells.get(i);
                if (i == 0) {
                    item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
                } else if (i == 1) {
                    item.layout(getMeasuredWidth() - item.getMeasuredWidth(), 0, getMeasuredWidth(), item.getMeasuredHeight());
                } else if (i == 2) {
                    item.layout(0, getMeasuredHeight() - item.getMeasuredHeight(), item.getMeasuredWidth(), getMeasuredHeight());
                } else if (i == 3) {
                    item.layout(getMeasuredWidth() - item.getMeasuredWidth(), getMeasuredHeight() - item.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
                }
            }
        } else if (viewMode == 2) {
            // Three columns: with 1dp = 3px and a width of 1080px, cells are 358px wide, so
            // columns start at 0, 361 and 722, and the last column ends at 1080.
            int hInterval = DensityUtil.dpToPx(getContext(), 1);
            int vInterval = hInterval;
            int iWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 3;
            int iHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 3;
            for (int i = 0; i < cells.size(); i++) {
                ImageCell item = cells.get(i);
                if (i == 0) {
                    item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
                } else if (i == 1) {
                    item.layout(item.getMeasuredWidth() + hInterval, 0, item.getMeasuredWidth() + hInterval + item.getMeasuredWidth(), item.getMeasuredHeight());
                } else if (i == 2) {
                    item.layout(item.getMeasuredWidth() * 2 + hInterval * 2, 0,
                            item.getMeasuredWidth() * 2 + hInterval * 2 + item.getMeasuredWidth(),
                            item.getMeasuredHeight()
                    );
                } else if (i == 3) {
                    item.layout(0, item.getMeasuredHeight() + vInterval,
                            item.getMeasuredWidth(),
                            item.getMeasuredHeight() + vInterval + item.getMeasuredHeight()
                    );
                } else if (i == 4) {
                    item.layout(item.getMeasuredWidth() + hInterval, item.getMeasuredHeight() + vInterval,
                            item.getMeasuredWidth() + hInterval + item.getMeasuredWidth(),
                            item.getMeasuredHeight() + vInterval + item.getMeasuredHeight()
                    );
                } else if (i == 5) {
                    item.layout(item.getMeasuredWidth() * 2 + hInterval * 2, item.getMeasuredHeight() + vInterval,
                            item.getMeasuredWidth() * 2 + hInterval * 2 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() + vInterval + item.getMeasuredHeight()
                    );
                } else if (i == 6) {
                    item.layout(0, item.getMeasuredHeight() * 2 + vInterval * 2,
                            item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 2 + vInterval * 2 + item.getMeasuredHeight()
                    );
                } else if (i == 7) {
                    item.layout(item.getMeasuredWidth() + hInterval, item.getMeasuredHeight() * 2 + vInterval * 2,
                            item.getMeasuredWidth() + hInterval + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 2 + vInterval * 2 + item.getMeasuredHeight()
                    );
                } else if (i == 8) {
                    item.layout(item.getMeasuredWidth() * 2 + hInterval * 2, item.getMeasuredHeight() * 2 + vInterval * 2,
                            item.getMeasuredWidth() * 2 + hInterval * 2 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 2 + vInterval * 2 + item.getMeasuredHeight()
                    );
                }
            }
        } else if (viewMode == 3) {
            // Four columns, stepping with multipliers up to 3. With 1dp = 3px and a width of
            // 1080px, onMeasure gives (1080 - 9) / 4 = 267px cells. Columns start at 0, 270, 540
            // and 810, and the last column ends at 1077, leaving the rounding remainder at the
            // right edge.
            int hInterval = com.lanlafen.util.DensityUtil.dpToPx(getContext(), 1);
            int vInterval = hInterval;
            int iWidth = (getMeasuredWidth() - com.lanlafen.util.DensityUtil.dpToPx(getContext(), 2)) / 3;
            int iHeight = (getMeasuredHeight() - com.lanlafen.util.DensityUtil.dpToPx(getContext(), 2)) / 3;
            for (int i = 0; i < cells.size(); i++) {
                ImageCell item = cells.get(i);
                if (i == 0) {
                    item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
                } else if (i == 1) {
                    item.layout(item.getMeasuredWidth() + hInterval, 0,
                            item.getMeasuredWidth() + hInterval + item.getMeasuredWidth(),
                            item.getMeasuredHeight()
                    );
                } else if (i == 2) {
                    item.layout(item.getMeasuredWidth() * 2 + hInterval * 2, 0,
                            item.getMeasuredWidth() * 2 + hInterval * 2 + item.getMeasuredWidth(),
                            item.getMeasuredHeight()
                    );
                } else if (i == 3) {
                    item.layout(item.getMeasuredWidth() * 3 + hInterval * 3, 0, item.getMeasuredWidth() * 3 + hInterval * 3 + item.getMeasuredWidth(), item.getMeasuredHeight());
                } else if (i == 4) {
                    item.layout(0, item.getMeasuredHeight() + vInterval, item.getMeasuredWidth(),
                            item.getMeasuredHeight() + vInterval + item.getMeasuredHeight()
                    );
                } else if (i == 5) {
                    item.layout(item.getMeasuredWidth() + hInterval, item.getMeasuredHeight() + vInterval,
                            item.getMeasuredWidth() + hInterval + item.getMeasuredWidth(),
                            item.getMeasuredHeight() + vInterval + item.getMeasuredHeight()
                    );
                } else if (i == 6) {
                    item.layout(item.getMeasuredWidth() * 2 + hInterval * 2, item.getMeasuredHeight() + vInterval,
                            item.getMeasuredWidth() * 2 + hInterval * 2 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() + vInterval + item.getMeasuredHeight()
                    );
                } else if (i == 7) {
                    item.layout(item.getMeasuredWidth() * 3 + hInterval * 3, item.getMeasuredHeight() + vInterval,
                            item.getMeasuredWidth() * 3 + hInterval * 3 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() + vInterval + item.getMeasuredHeight()
                    );
                } else if (i == 8) {
                    item.layout(0, item.getMeasuredHeight() * 2 + vInterval * 2,
                            item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 2 + vInterval * 2 + item.getMeasuredHeight()
                    );
                } else if (i == 9) {
                    item.layout(item.getMeasuredWidth() + hInterval, item.getMeasuredHeight() * 2 + vInterval * 2,
                            item.getMeasuredWidth() + hInterval + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 2 + vInterval * 2 + item.getMeasuredHeight()
                    );
                } else if (i == 10) {
                    item.layout(item.getMeasuredWidth() * 2 + hInterval * 2, item.getMeasuredHeight() * 2 + vInterval * 2,
                            item.getMeasuredWidth() * 2 + hInterval * 2 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 2 + vInterval * 2 + item.getMeasuredHeight()
                    );
                } else if (i == 11) {
                    item.layout(item.getMeasuredWidth() * 3 + hInterval * 3, item.getMeasuredHeight() * 2 + vInterval * 2,
                            item.getMeasuredWidth() * 3 + hInterval * 3 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 2 + vInterval * 2 + item.getMeasuredHeight()
                    );
                } else if (i == 12) {
                    item.layout(0, item.getMeasuredHeight() * 3 + vInterval * 3,
                            item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 3 + vInterval * 3 + item.getMeasuredHeight()
                    );
                } else if (i == 13) {
                    item.layout(item.getMeasuredWidth() + hInterval, item.getMeasuredHeight() * 3 + vInterval * 3,
                            item.getMeasuredWidth() + hInterval + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 3 + vInterval * 3 + item.getMeasuredHeight()
                    );
                } else if (i == 14) {
                    item.layout(item.getMeasuredWidth() * 2 + hInterval * 2, item.getMeasuredHeight() * 3 + vInterval * 3,
                            item.getMeasuredWidth() * 2 + hInterval * 2 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 3 + vInterval * 3 + item.getMeasuredHeight()
                    );
                } else if (i == 15) {
                    item.layout(item.getMeasuredWidth() * 3 + vInterval * 3, item.getMeasuredHeight() * 3 + vInterval * 3,
                            item.getMeasuredWidth() * 3 + vInterval * 3 + item.getMeasuredWidth(),
                            item.getMeasuredHeight() * 3 + vInterval * 3 + item.getMeasuredHeight()
                    );
                }
            }
        } else {
            // Mode 0, and any value outside 1 to 3, lands here: only the first cell is placed,
            // filling the whole view.
            ImageCell item = cells.get(0);
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        }
    }

    /**
     * Takes the view's own size from the parent's specs, then gives each cell an exact spec. Cells
     * beyond the mode's count are set GONE and measured at 0x0, so they take no space and are not
     * drawn. The rest are set back to VISIBLE, which restores cells hidden by an earlier mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before the loops, because every cell size is derived from getMeasuredWidth and
        // getMeasuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewMode == 1) {
            int vInterval = DensityUtil.dpToPx(getContext(), 1);
            int hInterval = DensityUtil.dpToPx(getContext(), 1);
            // One 1dp gap splits two columns and two rows. At 1dp = 3px, a 1080x720 view gives
            // 538x358 cells.
            int iWidth = (getMeasuredWidth() - hInterval) / 2;
            int iHeight = (getMeasuredHeight() - vInterval) / 2;
            for (int i = 0; i < cells.size(); i++) {
                ImageCell item = cells.get(i);
                if (i >= 4) {
                    item.setVisibility(GONE);
                    item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                } else {
                    item.setVisibility(VISIBLE);
                    item.measure(MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iHeight, MeasureSpec.EXACTLY));
                }
            }
        } else if (viewMode == 2) {
            // Two 1dp gaps separate three columns and three rows. At 1dp = 3px, the width gives
            // (1080 - 6) / 3 = 358px cells.
            int iWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 2)) / 3;
            int iHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 2)) / 3;
            for (int i = 0; i < cells.size(); i++) {
                ImageCell item = cells.get(i);
                if (i >= 9) {
                    item.setVisibility(GONE);
                    item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                } else {
                    item.setVisibility(VISIBLE);
                    item.measure(MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iHeight, MeasureSpec.EXACTLY));
                }
            }
        } else if (viewMode == 3) {
            // Three gaps separate four columns and four rows. All sixteen cells are shown in this
            // mode.
            int iWidth = (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 3)) / 4;
            int iHeight = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 3)) / 4;
            for (int i = 0; i < cells.size(); i++) {
                ImageCell item = cells.get(i);
                if (i >= 16) {
                    item.setVisibility(GONE);
                    item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                } else {
                    item.setVisibility(VISIBLE);
                    item.measure(MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iHeight, MeasureSpec.EXACTLY));
                }
            }
        } else {
            // Any mode other than 1 to 3 lands here: cell 0 gets the whole measured size and every
            // other cell is hidden.
            int iWidth = getMeasuredWidth();
            int iHeight = getMeasuredHeight();
            for (int i = 0; i < cells.size(); i++) {
                ImageCell item = cells.get(i);
                if (i == 0) {
                    item.setVisibility(VISIBLE);
                    item.measure(MeasureSpec.makeMeasureSpec(iWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iHeight, MeasureSpec.EXACTLY));
                } else {
                    item.setVisibility(GONE);
                    item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            }
        }
    }

    /**
     * Stores the mode and requests a new measure and layout pass, which applies the new visibility
     * and sizes. Bitmaps already loaded are kept, so placeholders that depend on the mode change
     * only after a reload.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        requestLayout();
    }

}
