/*
 * Draws a filled circle that blinks between two colors while running. start launches a background
 * thread that increments tick every 500 ms and posts invalidate to the main thread. onDraw uses
 * the primary color for even ticks and the secondary color for odd ones. After stop, the thread
 * ends its loop and resets tick to 0, so the circle is left in the primary color.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.x.ifhome.R;

public class FlickerView extends View {

    int primaryColor;
    int secondaryColor;
    int tick = 0;
    boolean running = false;

    Paint paint;
    public FlickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlickerView);
        // Styleable indexes 0 and 1 give the two colors; the literals are used when an attribute
        // is not set.
        primaryColor = typedArray.getColor(0, 0xFFDA251C);
        secondaryColor = typedArray.getColor(1, 0xff343131);
        typedArray.recycle();
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private volatile Thread ticker;
    public void start() {
        // Prevents a second thread while one is running.
        if (running) {
            return;
        }
        running = true;
        ticker = new Thread() {
            @Override
            public void run() {
                // An older thread that wakes after stop and a new start sees that ticker is no
                // longer itself and exits, so only one thread ticks at a time.
                while (running && ticker == this) {
                    tick++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tick = 0;
                        invalidate();
                    }
                });
            }
        };
        ticker.start();
    }

    public void stop() {
        running = false;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(tick % 2 == 0 ? primaryColor : secondaryColor);
        // The radius is half the width, so the circle touches the left and right edges.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }
}
