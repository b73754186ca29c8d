/*
 * Draws nine white round-capped vertical bars, spaced across the width and centred vertically,
 * rising from the edges to the tallest in the middle. setProgress clamps a value to 0..1, stores
 * it and requests a redraw; onDraw then scales every bar between its stroke width (progress 0) and
 * its full height (progress 1).
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanlafen.util.DensityUtil;

public class VoiceWaveView extends View {
    Paint paint;
    int barCount = 9;
    float progress = 0;

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);

        // Recomputed on every draw. It is used as the stroke width, as each bar's horizontal width
        // in the spacing maths, and as the height reserved for the caps.
        int lineWidth = DensityUtil.dpToPx(getContext(), 2);
        paint.setStrokeWidth(lineWidth);

        // The width left after nine stroke widths is split into barCount + 2 gaps. For example,
        // width 200 and stroke 4 give (200 - 36) / 11 = 14, so bar 0 sits at x 14 and bar 8 at
        // 14*9 + 4*8 = 158.
        int spaceWidth = (getWidth() - lineWidth * barCount) / (barCount + 2);
        if (spaceWidth < 0)
            spaceWidth = 0;
        for (int i = 0; i < barCount; i++) {
            int barHeight;
            switch (i) {
                case 0:
                    // Heights are fractions of the height minus one stroke width, because round
                    // caps extend half a stroke past each end; this lets the tallest bar just fill
                    // the view.
                    barHeight = (int) (0.2f * (getHeight() - lineWidth));
                    break;
                case 1:
                    barHeight = (int) (0.4f * (getHeight() - lineWidth));
                    break;
                case 2:
                    barHeight = (int) (0.6f * (getHeight() - lineWidth));
                    break;
                case 3:
                    barHeight = (int) (0.8f * (getHeight() - lineWidth));
                    break;
                case 4:
                    barHeight = (int) (1.0f * (getHeight() - lineWidth));
                    break;
                case 5:
                    barHeight = (int) (0.8f * (getHeight() - lineWidth));
                    break;
                case 6:
                    barHeight = (int) (0.6f * (getHeight() - lineWidth));
                    break;
                case 7:
                    barHeight = (int) (0.4f * (getHeight() - lineWidth));
                    break;
                case 8:
                    barHeight = (int) (0.2f * (getHeight() - lineWidth));
                    break;
                default:
                    barHeight = 0;
                    break;
            }
            // bars beyond the ninth keep a height of zero
            if (i <= 8)
                barHeight = (int) (lineWidth + (barHeight - lineWidth) * progress);

            // Each bar is centred vertically. With height 100 and stroke 4, bar 4 at progress 0.5
            // gets 4 + 92 * 0.5 = 50 and spans y 25 to 75.
            canvas.drawLine(spaceWidth * (i + 1) + lineWidth * i, (getHeight() - barHeight) / 2, spaceWidth * (i + 1) + lineWidth * i,
                    (getHeight() - barHeight) / 2 + barHeight, paint);
        }
    }

    public void setProgress(float progress) {
        if (progress < 0)
            progress = 0;
        else if (progress > 1)
            progress = 1;

        this.progress = progress;
        invalidate();
    }
}
