/*
 * Fills a red circle centred in the view with a diameter equal to its shorter side, so a
 * non-square view still shows a round dot.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red dot marking unread items.
 */
public class UnreadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffe53935);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
