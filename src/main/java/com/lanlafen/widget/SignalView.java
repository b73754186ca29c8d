/*
 * Draws five vertical bars of rising height, lighting some white and the rest gray according to a
 * signal level set through setSignal.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanlafen.util.DensityUtil;

public class SignalView extends View {

	Paint paint = new Paint();

	private int viewWidth;
	private int viewHeight;
	private int barWidth;
	/**
	 * Fraction of full signal, from 0 to 1. The default 0.63 lights 3 bars before any setSignal
	 * call.
	 */
	private float signalLevel = 0.63f;

	public SignalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}

	private void initSizes() {

		barWidth = DensityUtil.dpToPx(getContext(), 2);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// Truncates to a bar count, e.g. level 0.75 gives (int) 3.75 = 3 white bars.
		int signalLength = (int) (5 * signalLevel);
		// five bars of width 8 with a gap of 3 between them, centered horizontally
		int paddingWidth = (viewWidth - 8 * 5 - 12) / 2;

		// Bar i is (i + 1) fifths of the view height tall, and every bar stands on the bottom
		// edge.
		int barSpace = (viewHeight) / 5;

		for (int i = 0; i < 5; i++) {

			if (i < signalLength) {

				paint.setColor(Color.WHITE);
			} else {
				paint.setAlpha(200);
				paint.setColor(Color.GRAY);
			}

			canvas.drawRect(new RectF(paddingWidth, viewHeight
					- barSpace * (i + 1), paddingWidth + 8, viewHeight), paint);
			paddingWidth += 3;
			paddingWidth += 8;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}

	public void setSignal(float signal) {
		// Divides by 80 and caps the result at 1, so readings of 80 and up light all five bars;
		// e.g. 60 gives 0.75, which is three bars.
		signalLevel = (float) ((double) signal / 80.0);

		if (signalLevel > 1.0) {
			signalLevel = 1.0f;
		}
		invalidate();

	}

}
