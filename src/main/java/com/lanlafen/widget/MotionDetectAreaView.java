/*
 * Lets the user paint motion-detection regions on a grid of cells laid over a scaled camera
 * snapshot. setGridSize builds columns × rows hidden cells and a same-sized byte array, both in
 * row-major order. onMeasure and onLayout size and place the cells, and a touch press or drag
 * marks the cell under the finger with 1 and shows it. setAreaData and refreshVisibility write the
 * array and sync cell visibility from it. setGridSize must run with positive sizes before the
 * array methods, because areaData stays null until then.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MotionDetectAreaView extends ViewGroup {
    /**
     * A grid square that draws only a one-dp outline and is shown while its byte is 1. index is
     * its row-major slot, so the touch handler can write the matching byte.
     */
    private class AreaCell extends View {
        private int index = 0;

        public AreaCell(Context context) {
            super(context);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void onDraw(Canvas canvas) {
            int borderSize = DensityUtil.dpToPx(getContext(), 1);

            Paint paint = new Paint();
            paint.setStrokeWidth(borderSize);
            paint.setColor(getResources().getColor(R.color.color_bar_title));
            paint.setStyle(Paint.Style.STROKE);

            // The rectangle is inset by the border width on the left and bottom only, while the
            // top and right edges lie on the cell bounds.
            RectF rect = new RectF(borderSize, 0, getWidth(), getHeight() - borderSize);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * cells and areaData are parallel: entry i of each is the cell at row i / columns, column i %
     * columns.
     */
    List<AreaCell> cells = new ArrayList<AreaCell>();
    byte[] areaData = null;
    int columns = 0;
    int rows = 0;


    Bitmap backgroundBitmap;

    public MotionDetectAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the snapshot
        // behind the cells.
        this.setWillNotDraw(false);
        this.setBackgroundColor(0xFF111111);
    }

    /**
     * Returns the first cell in row-major order whose bounds contain the point, with edges
     * inclusive, so a point on a shared edge goes to the lower index. Hidden cells still match
     * because onLayout places every cell whatever its visibility. Points in the strip left over by
     * integer division of the cell size return null.
     */
    private AreaCell findCellAt(int x, int y) {
        int totalCount = columns * rows;
        for (int i = 0; i < totalCount; i++) {
            AreaCell cell = cells.get(i);
            if (x >= cell.getLeft() && x <= cell.getRight() && y >= cell.getTop() && y <= cell.getBottom()) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Sets every byte to 1 and then shows each cell to match, so afterwards the whole grid is
     * selected and visible.
     */
    public void refreshVisibility() {
        Arrays.fill(areaData, (byte) 1);
        int totalCount = columns * rows;
        for (int i = 0; i < totalCount; i++) {
            AreaCell cell = cells.get(i);
            if (areaData[i] == 1) {
                cell.setVisibility(View.VISIBLE);
            } else {
                cell.setVisibility(View.GONE);
            }
        }
    }

    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;

        // Non-positive sizes are stored but leave the old cells and array in place, and onMeasure
        // and onLayout then skip the cells.
        if (this.columns <= 0 || this.rows <= 0) {
            return;
        }

        int totalCount = columns * rows;
        areaData = new byte[totalCount];
        Arrays.fill(areaData, (byte) 0);

        removeAllViews();
        cells.clear();

        for (int i = 0; i < totalCount; i++) {
            AreaCell areaCell = new AreaCell(getContext());
            // Cells start hidden to match the all-zero array.
            areaCell.setVisibility(GONE);
            areaCell.setIndex(i);

            cells.add(areaCell);
            addView(areaCell);
        }

        requestLayout();
    }

    public byte[] getAreaData() {
        return areaData;
    }

    @Override
    public void onDraw(Canvas canvas) {

        try {
            if (backgroundBitmap != null) {
                // The snapshot is rescaled to the current view size on every draw, and the
                // unscaled bitmap stays in backgroundBitmap. Any exception is swallowed, leaving
                // only the solid background color.
                Bitmap scaledBm = Bitmap.createScaledBitmap(backgroundBitmap, getWidth(), getHeight(), false);
                canvas.drawBitmap(scaledBm, 0, 0, null);
            }
        } catch (Exception e) {

        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.columns <= 0 || this.rows <= 0) {
            return;
        }

        // Example: a 1000-px-wide view with 22 columns gets 45-px cells (1000 / 22), so column 3
        // spans 135–180 and the last 10 px on the right belong to no cell.
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < columns; i++) {
                AreaCell cell = cells.get(j * columns + i);
                int cellWidth = cell.getMeasuredWidth();
                int cellHeight = cell.getMeasuredHeight();

                cell.layout(i * (cellWidth), j * (cellHeight), i * (cellWidth) + cellWidth, j * (cellHeight) + cellHeight);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (columns <= 0 || rows <= 0) {
            return;
        }

        // Integer division leaves the remainder uncovered at the right and bottom edges.
        int cellWidth = getMeasuredWidth() / columns;
        int cellHeight = getMeasuredHeight() / rows;

        int size = columns * rows;
        for (int i = 0; i < size; i++) {
            AreaCell cell = cells.get(i);
            cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // Down and move only select cells, so dragging paints a path. Cells are cleared only
        // through setAreaData.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                // Touches outside the view are consumed without effect.
                if (touchX < 0 || touchY < 0 || touchX > getMeasuredWidth() || touchY > getMeasuredHeight())
                    return true;

                Log.e("MotionDetectAreaView", "MotionDetectAreaView:" + touchX + " " + touchY);

                AreaCell cell = findCellAt(touchX, touchY);
                if (cell != null) {
                    cell.setVisibility(VISIBLE);
                    areaData[cell.getIndex()] = 1;
                }

                break;
            }
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    public void setAreaData(byte[] data) {
        if (data != null) {
            // Copies exactly columns × rows bytes, so data must be at least that long. Null clears
            // every cell instead.
            System.arraycopy(data, 0, areaData, 0, columns * rows);
        } else {
            Arrays.fill(areaData, (byte) 0);
        }

        int totalCount = columns * rows;

        for (int i = 0; i < totalCount; i++) {
            AreaCell cell = cells.get(i);

            // Only the value 1 counts as selected; any other byte hides the cell.
            if (areaData[i] == 1) {
                cell.setVisibility(View.VISIBLE);
            } else {
                cell.setVisibility(View.GONE);
            }
        }
    }

    public void setDevice(DeviceInfo device) {
        // The previous snapshot is recycled before loading. If loading returns null, onDraw draws
        // no snapshot.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        // device types 4 and 6 keep their snapshot under the "_0" cache name
        String file = "";
        if (device.getType() == 4 || device.getType() == 6) {
            file = device.getUid() + "_0.cache";
        } else {
            file = device.getUid() + ".cache";
        }

        // Nothing is invalidated here, so the new snapshot appears on the next redraw.
        backgroundBitmap = AppStorage.loadScaledBitmap(file, 1920, 1080);
    }

}
