/*
 * Draws a battery icon: an outlined rounded body, a filled terminal nub on the right, a fill bar
 * whose length follows the charge level, and the level as a percentage centred in the body.
 * setPower takes a percentage and stores it as a 0..1 fraction, and setCharge switches the fill
 * and text to their charging colours. Sizes come from dp values fixed at construction and from the
 * measured view size captured in onMeasure.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanlafen.util.DensityUtil;

public class PowerView extends View {
	private float level;
	/**
	 * In pixels, not converted from dp.
	 */
	private float cornerRadius = 4;
	private int barPadding;
	private int strokeWidth; 
	private int terminalWidth;
	private int terminalHeight;
	private int viewWidth;
	private int viewHeight;
	
	Paint paint = new Paint();
	private boolean charging = false;

	public PowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		level = 1f;
		
		initSizes();
	}

	private void initSizes() {
		barPadding = DensityUtil.dpToPx(this.getContext(), 3);
        strokeWidth = DensityUtil.dpToPx(this.getContext(), 2); 
        terminalWidth = DensityUtil.dpToPx(this.getContext(), 4);
        terminalHeight = DensityUtil.dpToPx(this.getContext(), 6);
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

		paint.setStyle(Paint.Style.STROKE);
		
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.WHITE);
		// The body stops terminalWidth short of the right edge to leave room for the nub.
		RectF rect = new RectF(strokeWidth,strokeWidth,viewWidth-terminalWidth-strokeWidth,viewHeight-strokeWidth);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		RectF rectTerm = new RectF(rect.width()+strokeWidth*2,(viewHeight - terminalHeight)/2,rect.width()+strokeWidth+terminalWidth,(viewHeight + terminalHeight)/2);
		canvas.drawRect(rectTerm, paint);
		
		if (charging)
			paint.setColor(0xff68cb5e);
		else {
			// Below 30% the bar turns red, but charging overrides this with its own colour.
			if (level < 0.3)
				paint.setColor(Color.RED);
			else
				paint.setColor(Color.WHITE);
		}	

    	// Example: setPower(25) gives level 0.25. With a 100-px body and a 6-px barPadding, the
    	// bar is 0.25 × 88 = 22 px long. level is not clamped, so values above 100 reach past the
    	// body.
    	int width = (int) (level * (rect.width() - barPadding * 2));
    	RectF rect0 = new RectF((int) (rect.left + barPadding),(int) (rect.top + barPadding),(int) (rect.left + barPadding) + width,
    			(int) (rect.bottom - barPadding));
    	
    	canvas.drawRect(rect0, paint);
    	
    	paint.setTextSize(DensityUtil.spToPx(this.getContext(), 10));
        String percent = (int)(level * 100) + "%";

        Rect tr = new Rect();
        paint.getTextBounds(percent,0,percent.length(), tr);

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the text vertically by putting the midpoint of the font's top and bottom metrics
        // on the body's midline.
        int baseline = (int) ((rect.bottom + rect.top - fm.bottom - fm.top) / 2);
        paint.setColor(charging ? 0xfffcff00 : 0xff00c325);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(this.getContext(), 1));
        canvas.drawText(percent, (rect.centerX()-tr.width()/2) , baseline, paint);        
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		

		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}
	
	/**
	 * Nothing is invalidated here, so the new colours show at the next redraw, for example after
	 * the next setPower.
	 */
	public void setCharge(boolean value){
		charging = value;
	}

	public void setPower(float power) {
		level = power / 100;
		invalidate();
	}
}
