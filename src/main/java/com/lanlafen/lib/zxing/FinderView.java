/*
 * Draws a QR scanning overlay around the framing rectangle supplied by a CameraManager: a
 * translucent mask outside it, a gray prompt below it, corner bitmaps, and a laser line that steps
 * down the frame on each draw. The animation comes from a background thread that sends a message
 * every 10 ms to a main-looper handler, which invalidates the view and so triggers onDraw. The
 * thread starts on attach and is interrupted on detach, and the laser position persists across
 * draws in fields.
 */
package com.lanlafen.lib.zxing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public final class FinderView extends View {

    private int cornerInset;
    /**
     * 扫描线当前y位置
     */
    private int scanLineY = 0;
    /**
     * These three values are static, so every instance shares them and each constructor rewrites
     * them from its own context's density.
     */
    private static int laserSpeed = 0;
    /**
     * 扫描线水平边距
     */
    private static int laserMargin = 0;
    /**
     * 扫描线高度
     */
    private static int laserHeight = 0;
    /** 标志线是否需要初始化 */
    private boolean needsInit = true;
    /** 扫描线移动终点位置 */
    private int scanBottom = 0;

    private Paint paint;
    /**
     * 外部CameraManager
     */
    private CameraManager cameraManager;

    /**
     * 遮罩颜色
     */
    private final int maskColor;

    /**
     * 边角bitmap
     */
    private Bitmap cornerTopLeft, cornerTopRight, cornerBottomLeft, cornerBottomRight;

    /** 扫描线bitmap*/
    private Bitmap laserBitmap;

    /**
     * 刷新
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so invalidate is called on the UI thread even though the
        // messages come from refreshThread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();

        }
    };
    private Runnable refreshRunnable = new Runnable() {


        @Override
        public void run() {

            // Posts a redraw about every 10 ms until interrupted. An interrupt during sleep clears
            // the flag, so the catch returns instead of relying on the loop test.
            while (!Thread.currentThread().isInterrupted()) {
                refreshHandler.sendEmptyMessage(0);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }

        }
    };

    private Thread refreshThread;

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);


        laserSpeed  = dpToPx(context,2);
        cornerInset = dpToPx(context, 0);
        laserMargin = dpToPx(context,5);
        laserHeight = dpToPx(context,2);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources resources = getResources();

        maskColor = 0xAA252525;

        cornerTopLeft = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_top_left);
        cornerTopRight = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_top_right);
        cornerBottomLeft = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_bottom_left);
        cornerBottomRight = BitmapFactory.decodeResource(resources, R.drawable.scan_corner_bottom_right);

        laserBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.scan_laser)).getBitmap();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts at most one refresh thread; a thread still alive from an earlier attach is kept.
        if (refreshThread == null || !refreshThread.isAlive()) {
            refreshThread = new Thread(refreshRunnable);
            refreshThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
        // Drops redraw messages already queued so that none reaches the detached view.
        refreshHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * 绘制移动扫描线
     * @param canvas canvas
     * @param frame frame
     */
    private void drawScanLine(Canvas canvas, Rect frame) {
        // The travel range is captured on the first draw only, so later framing changes move the
        // reset point and the sides but not scanBottom.
        if (needsInit)
        {
            needsInit = false;
            scanLineY  = frame.top;
            scanBottom = frame.bottom;
        }
        // Example: with frame top 100, bottom 400 and speed 6 px, the line is drawn at 106, 112
        // and so on until it reaches 400, then restarts at 100.
        scanLineY += laserSpeed;
        if (scanLineY >= scanBottom)
        {
            scanLineY = frame.top;
        }
        Rect scanRect = new Rect();
        scanRect.left   = frame.left   + laserMargin;
        scanRect.right  = frame.right  - laserMargin;
        scanRect.top    = scanLineY;
        scanRect.bottom = scanLineY    + laserHeight;
        // A null source rect stretches the whole laser bitmap into scanRect.
        canvas.drawBitmap(laserBitmap, null, scanRect, paint);
    }

    /**
     * 绘制遮蔽层和提示文字
     * @param canvas
     * @param frame
     */
    private void drawMaskAndPrompt(Canvas canvas, Rect frame) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Four rectangles cover everything outside the frame. The side and bottom ones start one
        // pixel past the right and bottom edges, so those frame edges stay unmasked.
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        //绘制扫描框下面的提示文字
        Rect promptFrame = new Rect(0, frame.top + frame.height(), canvas.getWidth(), frame.top + frame.height() + 100);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(DensityUtil.spToPx(getContext(), 10));
        mPaint.setColor(Color.GRAY);
        Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        // Centers the text vertically in the 100 px band below the frame. With a font top of -30
        // and bottom of 8, (100 - 8 - 30) / 2 + 30 puts the baseline 61 px down, so the glyphs
        // span 31 to 69 around the middle at 50.
        int baseline = promptFrame.top + (promptFrame.bottom - promptFrame.top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;
        //居中显示
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getContext().getString(R.string.qrscan_prompt), promptFrame.centerX(), baseline, mPaint);

    }

    /**
     * 绘制四个角的边
     */
    private void drawCorners(Canvas canvas, Rect frame) {
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);
        canvas.drawBitmap(cornerTopLeft, frame.left + cornerInset, frame.top + cornerInset, paint);
        canvas.drawBitmap(cornerTopRight, frame.right - cornerInset - cornerTopRight.getWidth(), frame.top + cornerInset, paint);
        // The bottom corners are drawn 2 px lower than a flush fit against the frame's bottom
        // edge.
        canvas.drawBitmap(cornerBottomLeft, frame.left + cornerInset, frame.bottom - cornerInset - cornerBottomLeft.getHeight() + 2, paint);
        canvas.drawBitmap(cornerBottomRight, frame.right - cornerInset - cornerBottomRight.getWidth(), frame.bottom - cornerInset - cornerBottomRight.getHeight() + 2, paint);
    }


    /***
     * dp 转换为 px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setCameraManager supplies a manager with a framing rect, while
        // the refresh thread keeps invalidating.
        if (cameraManager == null) {
            return;
        }
        // The mask, corners and laser are drawn in that order, so each layer paints over the one
        // before it.
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        //绘制遮蔽层以及提示文字
        drawMaskAndPrompt(canvas, frame);
        //绘制四个角
        drawCorners(canvas, frame);
        //绘制移动扫描线
        drawScanLine(canvas, frame);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

}
