/*
 * Draws a horizontal slider with a track, a filled portion and a round thumb, and keeps progress
 * as a fraction from 0 to 1. Touches map x onto the track, which is inset 15dp on each side. Moves
 * report onProgressChange, and release reports onProgressEnd. While a drag is in progress, outside
 * calls to setProgress are ignored so the thumb follows the finger.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanlafen.util.DensityUtil;

public class JSlider extends View{
	
	int trackColor = 0x7f000000;
	int progressColor = 0xffffffff;
	int thumbColor = 0xffffffff;
	/**
	 * A fraction 0..1 of the track. Touch input clamps it, while setProgress stores whatever value
	 * it is given.
	 */
	float progress;
	boolean dragging;
	boolean slideEnabled = true;
	
	Paint paint;
	private OnProgressListener progressListener;
	
	public JSlider(Context context, AttributeSet attrs){
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		progress = 0;
	}
	
	
	public void setColors(int track,int progress,int thumb){
		trackColor = track;
		progressColor = progress;
		thumbColor = thumb;
		invalidate();
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(trackColor);
		paint.setStyle(Paint.Style.FILL);
		int thumbSize = DensityUtil.dp2px(getContext(), 14);
		int barHeight = DensityUtil.dp2px(getContext(), 3);
		int p = DensityUtil.dp2px(getContext(), 15);
		int top = (getHeight()-barHeight)/2;
		canvas.drawRoundRect(new RectF(p, top, getWidth()-p, barHeight+top), DensityUtil.dp2px(getContext(), 1), DensityUtil.dp2px(getContext(), 5), paint);
		
		paint.setColor(progressColor);
		int pp = DensityUtil.dp2px(getContext(), 30);
		// The fill length is progress times (width minus 30dp). The 14dp thumb is drawn from 7dp +
		// pl, so its center sits at 14dp + pl, about where the fill ends at 15dp + pl.
		float pl = (getWidth()-pp) *( progress );
		canvas.drawRoundRect(new RectF(p, top, p+pl, barHeight+top), DensityUtil.dp2px(getContext(), 1), DensityUtil.dp2px(getContext(), 5), paint);
		paint.setColor(thumbColor);
		int t = DensityUtil.dp2px(getContext(), 7);
		canvas.drawArc(new RectF(
				t+pl, (getHeight()-thumbSize)/2, 
				t+pl+thumbSize, thumbSize+(getHeight()-thumbSize)/2), 0, 360, false, paint);
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event is still reported as handled when sliding is off, but progress and the drag
		// state stay unchanged.
		if(!slideEnabled){
			return true;
		}
		float x = event.getX();
		event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: 
				dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:{
				// x over the inset track, clamped to 0..1.
				float p = (x - DensityUtil.dp2px(getContext(), 15)) / (getWidth() - DensityUtil.dp2px(getContext(), 30));
				if(p<0){
					progress = 0;
				}else if(p>1){
					progress = 1;
				}else{
					progress = p;
				}
				
				invalidate();
				if(progressListener!=null){
					progressListener.onProgressChange(progress);
				}
			}
			break;
		case MotionEvent.ACTION_UP:{
				// Release recomputes progress from the final x and reports it as the end value.
				dragging = false;
				float p = (x - DensityUtil.dp2px(getContext(), 15)) / (getWidth() - DensityUtil.dp2px(getContext(), 30));
				if(p<0){
					progress = 0;
				}else if(p>1){
					progress = 1;
				}else{
					progress = p;
				}
				
				invalidate();
				if(progressListener!=null){
					progressListener.onProgressEnd(progress);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture ends the drag without an onProgressEnd call.
				dragging = false;
			break;
		default:
			break;
		}
		return true;
		
	}
	
	public void setOnProgressListener(OnProgressListener listener) {
		progressListener = listener;
	}
	
	public static interface OnProgressListener{
		public void onProgressEnd(float progress);
		public void onProgressChange(float progress);
	}
	
	public void setProgress(float progress){
		// ignore external updates while the user is dragging
		if(!dragging){
			this.progress = progress;
			this.invalidate();
		}
	}


	public void setSlideEnable(boolean b) {
		this.slideEnabled = b;
		
	}
	
	

}
