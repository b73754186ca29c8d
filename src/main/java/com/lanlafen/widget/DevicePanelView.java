/*
 * Shows up to four devices as a two-by-two grid of tiles, each with artwork and a name label in
 * its lower-left corner. setDevicePanel passes one device serial string per tile to
 * PanelItemView.bind, which looks up the name in DeviceManager and loads a cached bitmap from
 * AppStorage, or a bundled drawable if none is cached. onMeasure gives every tile the same exact
 * size and onLayout pins the tiles to the corners. Clicks are forwarded to the registered listener
 * only for tiles whose slot is non-empty.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.model.StringSlots;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class DevicePanelView extends ViewGroup {

    /**
     * Exactly four tiles are created in the constructor; list index is the slot index used by
     * layout, binding and clicks.
     */
    private List<PanelItemView> panelItems = new ArrayList<>();
    /**
     * Last slots passed to setDevicePanel; the click handlers read it, so it must be set before
     * any tile is clicked.
     */
    private StringSlots devicePanel;

    public DevicePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw run.
        setWillNotDraw(false);
        for (int i = 0; i < 4; i++) {
            PanelItemView item = new PanelItemView(context);
            panelItems.add(item);
            addView(item);
        }


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xff111111);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int _dw = (getMeasuredWidth() - DensityUtil.dp(getContext(), 1)) / 2;
        int _dh = (getMeasuredHeight() - DensityUtil.dp(getContext(), 1)) / 2;
        // Each tile keeps its measured size and is pinned to a corner: 0 top-left, 1 top-right, 2
        // bottom-left, 3 bottom-right, so the 1dp left over in onMeasure becomes the gap between
        // them.
        for (int i = 0; i < panelItems.size(); i++) {
            PanelItemView iv = panelItems.get(i);
            if (i == 0) {
                iv.layout(0, 0, iv.getMeasuredWidth(), iv.getMeasuredHeight());
            } else if (i == 1) {
                iv.layout(getMeasuredWidth() - iv.getMeasuredWidth(), 0, getMeasuredWidth(), iv.getMeasuredHeight());
            } else if (i == 2) {
                iv.layout(0, getMeasuredHeight() - iv.getMeasuredHeight(), iv.getMeasuredWidth(), getMeasuredHeight());
            } else if (i == 3) {
                iv.layout(getMeasuredWidth() - iv.getMeasuredWidth(), getMeasuredHeight() - iv.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each tile gets half of what is left after a 1dp gap, e.g. width 1083px with 1dp = 3px
        // gives (1083 - 3) / 2 = 540px per tile.
        int _dw = (getMeasuredWidth() - DensityUtil.dp(getContext(), 1)) / 2;
        int _dh = (getMeasuredHeight() - DensityUtil.dp(getContext(), 1)) / 2;
        for (int i = 0; i < panelItems.size(); i++) {
            PanelItemView iv = panelItems.get(i);
            iv.measure(MeasureSpec.makeMeasureSpec(_dw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_dh, MeasureSpec.EXACTLY));
        }
    }

    public void setDevicePanel(StringSlots panel) {
        this.devicePanel = panel;
        for (int i = 0; i < panelItems.size(); i++) {
            // Reads slots 0 to 3, so the panel must hold at least four entries; an empty string
            // marks an empty slot.
            panelItems.get(i).bind(panel.get(i));
        }
    }

    private PanelItemClickListener itemClickListener;
    public void setOnMultiPanelViewItemClickListener(PanelItemClickListener listener) {
        // Listeners are attached to the tiles once here, and each one reads itemClickListener when
        // clicked, so the assignment below still takes effect.
        for (int i = 0; i < 4; i++) {
            final int position = i;
            panelItems.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on empty slots are dropped and never reach the listener.
                    if (!devicePanel.get(position).equals("")) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                }
            });
        }
        this.itemClickListener = listener;
    }

    /**
     * One grid tile: a dark background, the artwork scaled to fill the tile, and the device name
     * label.
     */
    private class PanelItemView extends ViewGroup {
        TextView label;
        Bitmap artwork;

        public PanelItemView(Context context) {
            super(context);
            setWillNotDraw(false);
            label = new TextView(context);
            label.setBackgroundResource(R.drawable.bg_device_item_name_mark);
            label.setText("asdadqwdeqwrewrwewrwe");
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            addView(label);
        }

        public void bind(String sn) {
            // For an empty slot the label is hidden and the artwork bitmap is released, so only
            // the background is drawn.
            if (sn.equals("")) {
                label.setVisibility(GONE);
                if (artwork != null) {
                    artwork.recycle();
                    artwork = null;
                }
            } else {
                DeviceInfo deviceInfo = DeviceManager.getInstance().getDevice(sn);
                // When the serial is unknown the label keeps its previous text.
                if (deviceInfo != null)
                label.setText(deviceInfo.getName());
                label.setVisibility(VISIBLE);
                // The old bitmap is recycled before it is replaced, so each tile holds only one
                // bitmap.
                if (artwork != null) {
                    artwork.recycle();
                    artwork = null;
                }
                try {
                    // If loading throws, or returns null, the bundled drawable below is used
                    // instead.
                    artwork = AppStorage.loadBitmap(sn + ".cache", 200);
                } catch (Exception e) {
                    artwork = null;
                }
                if (artwork == null) {
                    artwork = BitmapFactory.decodeResource(getResources(), R.drawable.bg_device_nvr4);
                }
            }
            // The name may change the label's width, so a new measure pass is requested along with
            // the redraw.
            invalidate();
            requestLayout();

        }

        @Override
        public void onDraw(Canvas canvas) {

            canvas.drawColor(0xFF212121);

            try {
                if (artwork != null) {
                    // The artwork is scaled to the tile's current size on each draw, without
                    // filtering; any failure is ignored and only the background shows.
                    Bitmap bitmap = Bitmap.createScaledBitmap(artwork, getWidth(), getHeight(), false);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            } catch (Exception e) {
            }
            super.onDraw(canvas);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The label sits 5dp in from the tile's left and bottom edges.
            label.layout(DensityUtil.dp(getContext(), 5), getMeasuredHeight() - label.getMeasuredHeight() - DensityUtil.dp(getContext(), 5),
                    DensityUtil.dp(getContext(), 5) + label.getMeasuredWidth(), getMeasuredHeight() - DensityUtil.dp(getContext(), 5));
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Paint paint = new Paint();
            paint.setTextSize(DensityUtil.sp(getContext(), 12.0F));
            Rect textBounds = new Rect();
            paint.getTextBounds(label.getText().toString(), 0, label.getText().length(), textBounds);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The label is sized to its text measured at 12sp, the same size set on the label,
            // plus 10dp of width and 4dp of height for padding.
            int lw = textBounds.width() + DensityUtil.dp(getContext(), 10);
            int lh = (int)(fontMetrics.descent - fontMetrics.top) + DensityUtil.dp(getContext(), 4);
            label.measure(widthMeasureSpec, heightMeasureSpec);
            // This exact measure replaces the result of the measure above.
            label.measure(MeasureSpec.makeMeasureSpec(lw, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lh, MeasureSpec.EXACTLY));
        }
    }

    public interface PanelItemClickListener {
        void onItemClick(int position);
    }
}
