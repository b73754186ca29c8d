/*
 * Draws a ring inside the largest square centred in the view. It paints a full grey circle first,
 * then a blue arc that starts at the top and sweeps 360 times the used fraction, then the rounded
 * percentage centred on the ring. setProgress clamps the value and requests a redraw.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring gauge of used storage: the used fraction (0 to 1) is drawn as an arc over a grey track,
 * with the percentage in the middle.
 */
public class StorageView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint usedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public StorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8 * density);
        trackPaint.setColor(0xffdddddd);
        usedPaint.setStyle(Paint.Style.STROKE);
        usedPaint.setStrokeWidth(8 * density);
        usedPaint.setColor(0xff2f90d7);
        textPaint.setColor(0xff333333);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Fraction used, from 0 to 1. */
    public void setProgress(float progress) {
        // Values outside 0 to 1 are clamped, so -0.2 draws 0% and 1.5 draws a full ring.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // The square's side is the smaller view dimension. On a 200 by 100 view the ring spans x
        // from 50 to 150, with each side pulled in by the stroke width.
        oval.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 starts the arc at twelve o'clock; a progress of 0.25 sweeps 90 degrees to three
        // o'clock.
        canvas.drawArc(oval, -90, 360 * progress, false, usedPaint);
        // Subtracting half of descent plus ascent centres the text vertically, because ascent is
        // negative.
        canvas.drawText(Math.round(progress * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
