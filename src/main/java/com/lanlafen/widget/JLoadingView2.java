/*
 * Draws a white 2 px ring with a white pie inside it, filled clockwise from the top in proportion
 * to a 0-100 progress value. The overridden setProgress keeps progress in this class's own field
 * and triggers a redraw; no timer drives it.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class JLoadingView2 extends ProgressBar implements Runnable {
	private int size;
	private Paint paint;
	private int strokeWidth;
	private int progress = 0;

	public JLoadingView2(Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JLoadingView2(Context context, AttributeSet attrs, int defStryleAttr) {
		super(context, attrs, defStryleAttr);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Both arcs are inset by the stroke width so the ring's stroke stays inside the view
		// bounds.
		strokeWidth = 2;
		paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setAlpha(255);
        paint.setStrokeWidth(strokeWidth);
        // outer ring
        canvas.drawArc(new RectF(
        		strokeWidth,
        		strokeWidth,
        		getWidth()-strokeWidth,
        		getHeight()-strokeWidth), 270, 360, false, paint);
        
        // filled pie for the current progress, starting at the top
        paint.setStyle(Paint.Style.FILL);
        // The sweep is 360 times progress/100. For example, progress 25 gives a 90-degree wedge
        // from the top to the right, and useCenter true closes it into a pie.
        float per = progress/100f;
        canvas.drawArc(new RectF(
        		strokeWidth,
        		strokeWidth,
        		getWidth()-strokeWidth,
        		getHeight()-strokeWidth), 270, 360*per, true, paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.size = Math.min(getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public void run() {
	}

	@Override
	public void setProgress(int progress) {
		// Stores the value only in this field; super.setProgress is not called, so ProgressBar's
		// own progress is not updated.
		this.progress = progress;
		invalidate();
	}
	
	

}
