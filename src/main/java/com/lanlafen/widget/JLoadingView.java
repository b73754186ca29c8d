/*
 * Draws a spinner of 12 gray spokes whose shading steps one spoke around the circle every 100 ms.
 * The view is its own Runnable on a main-looper Handler. Becoming visible starts the loop, and
 * hiding or detaching clears the running flag and removes pending posts, so run() stops
 * rescheduling itself.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class JLoadingView extends ProgressBar implements Runnable {
	/**
	 * Shades go from light to dark, one per spoke; the last five are equal and form the dark tail.
	 */
	private int[] colors = { 0xffdddddd, 0xffcccccc, 0xffbbbbbb, 0xffaaaaaa,
			0xff999999, 0xff888888, 0xff777777, 0xff666666, 0xff666666,
			0xff666666, 0xff666666, 0xff666666 };
	private int size;
	private Paint paint;
	/**
	 * Guards against posting the runnable twice; run() reposts itself only while this is true.
	 */
	private boolean running = false;
	private int strokeWidth;
	private Handler handler;
	private int frame = 0;

	public JLoadingView(Context context) {
		this(context, null);
	}

	public JLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JLoadingView(Context context, AttributeSet attrs, int defStryleAttr) {
		super(context, attrs, defStryleAttr);
		handler = new Handler(Looper.getMainLooper());
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (running) {
			running = false;
			handler.removeCallbacks(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// shift the color table by the current frame so the shading rotates
		int[] nColors = new int[12];
		for(int i=0;i<12;i++){
			// Rotates the table right by frame, so nColors[i] = colors[(i - frame) mod 12]. With
			// frame 2, spoke 0 gets colors[10] and spoke 2 gets colors[0].
			int k = i-frame;
			if(k<0)k = k+12;
			nColors[i] = colors[k];
		}
		
		for (int i = 0; i < 12; i++) {
			paint.setColor(nColors[i]);
			// Each spoke runs from half a stroke below the top, so the round cap is not clipped,
			// down to a quarter of the height. Twelve 30-degree turns total 360, which leaves the
			// canvas unrotated.
			canvas.drawLine(getWidth() / 2, strokeWidth / 2,
					getWidth() / 2, getHeight() / 4, paint);
			canvas.rotate(30, getWidth() / 2, getHeight() / 2);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// The stroke width is a twelfth of the smaller side; for example, 48 px gives 4 px.
		strokeWidth = this.size / 12;
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			if (!running) {
				running = true;
				handler.post(this);
			}
		} else {
			if (running) {
				running = false;
				handler.removeCallbacks(this);
			}
		}

	}

	@Override
	public void run() {
		if (running) {
			frame += 1;
			if (frame > 11)
				frame = 0;
			invalidate();
			handler.postDelayed(this, 100);
		}
	}

}
