/*
 * Lets the user draw and drag rectangular mask regions over a still frame of a device's video.
 * Mask corners are kept in four parallel int arrays in a fixed 480 by 270 coordinate space, then
 * scaled to the view's measured size for drawing and hit tests. A mask whose four values are all
 * zero counts as empty. setMasks supplies the arrays and setSelectedIndex picks which mask touches
 * edit; onTouchEvent then either moves the selected mask or redraws it from a new drag. setDevice
 * loads the bitmap shown behind the masks.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.global.AppStorage;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class VideoMaskView extends ViewGroup {

	Bitmap backgroundBitmap;

	/**
	 * Held by reference from setMasks and returned as-is by the getters, so edits made by touch
	 * are visible through the caller's arrays.
	 */
	int[] maskX1 = null;
	int[] maskY1 = null;
	int[] maskX2 = null;
	int[] maskY2 = null;

	/**
	 * Index into the mask arrays. Touches edit the mask at this index, and onDraw draws it
	 * highlighted.
	 */
	int selectedIndex = 0;
	private final int maxSelection = 3;
    /**
     * Touch-down point in pixels and the selected mask's corners in 480x270 units at that moment.
     * A drag offsets from these values rather than adding up per-event deltas.
     */
    int downX, downY, startX1, startY1, startX2, startY2;
	boolean dragging = false;
	boolean creatingMask = false;

	public VideoMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
        setBackgroundColor(0xff111111);
    }

	/**
	 * The view adds no children, so there is nothing to place.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	private boolean isInsideMask(int eventX, int eventY) {

        // Only the selected mask is tested. An empty mask never counts as hit, so a touch on it
        // starts a new mask instead. Example: with width 960, x1 = 100 maps to 100 * 960 / 480 =
        // 200 px.
        if (maskX1[selectedIndex] != 0 || maskY1[selectedIndex] != 0 || maskX2[selectedIndex] != 0 || maskY2[selectedIndex] != 0) {
            int tempX1 = maskX1[selectedIndex] * getMeasuredWidth() / 480;
            int tempY1 = maskY1[selectedIndex] * getMeasuredHeight() / 270;
            int tempX2 = maskX2[selectedIndex] * getMeasuredWidth() / 480;
            int tempY2 = maskY2[selectedIndex] * getMeasuredHeight() / 270;
            if (eventX >= tempX1 && eventX <= tempX2 && eventY >= tempY1 && eventY <= tempY2) {
                return true;
            }
        }
		return false;
	}

	public void clearMask(int i) {
		if (maskX1 != null && i < maskX1.length) {
			maskX1[i] = 0;
			maskY1[i] = 0;
			maskX2[i] = 0;
			maskY2[i] = 0;
			invalidate();
		}
	}

	/**
	 * The arrays are stored without copying and need equal lengths, because drawing and touch code
	 * index all four with the same index.
	 */
	public void setMasks(int[] x1, int[] y1, int[] x2, int[] y2) {
		maskX1 = x1;
		maskY1 = y1;
		maskX2 = x2;
		maskY2 = y2;
		invalidate();
	}

	public int[] getMaskX1() {
		return maskX1;
	}

	public int[] getMaskX2() {
		return maskX2;
	}

	public int[] getMaskY1() {
		return maskY1;
	}

	public int[] getMaskY2() {
		return maskY2;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public void onDraw(Canvas canvas) {

		try {
			if (backgroundBitmap != null) {
				// Rescales the bitmap to the view size on every draw. Any failure here is
				// swallowed, so the masks are still drawn.
				Bitmap disBitmap = Bitmap.createScaledBitmap(backgroundBitmap, getWidth(), getHeight(), false);
				canvas.drawBitmap(disBitmap, 0, 0, null);
			}
		} catch (Exception e) {
		}

		// Unless all four arrays are set, only the background is shown.
		if (maskX1 == null || maskY1 == null || maskX2 == null || maskY2 == null) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = new Paint();
		// The first pass draws every non-empty mask except the selected one, so the second pass
		// can paint the selected mask on top of any overlap.
		for (int i = 0; i < maskX1.length; i++) {
			if (maskX1[i] != 0 || maskY1[i] != 0 || maskX2[i] != 0 || maskY2[i] != 0) {
				paint.setColor(0xfff0f0f0);
				paint.setStyle(Paint.Style.FILL);
				int tempX1 = maskX1[i] * getMeasuredWidth() / 480;
				int tempY1 = maskY1[i] * getMeasuredHeight() / 270;
				int tempX2 = maskX2[i] * getMeasuredWidth() / 480;
				int tempY2 = maskY2[i] * getMeasuredHeight() / 270;

				if (selectedIndex != i) {
					RectF m1 = new RectF(tempX1, tempY1, tempX2, tempY2);
					canvas.drawRect(m1, paint);
					paint.setColor(getResources().getColor(R.color.color_bar_title));
					Rect r = new Rect(tempX1, tempY1, tempX2, tempY2);
					paint.setTextSize(getResources().getDimension(R.dimen.text_size_normal));
					Rect bounds = new Rect();
					paint.getTextBounds(String.valueOf(i + 1), 0, 1, bounds);
					Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
					// Baseline that centers the number vertically: the rectangle's midpoint minus
					// half the sum of the font's top and bottom metrics, which are measured from
					// the baseline.
					int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;
					paint.setColor(0xff000000);
		    		paint.setStyle(Paint.Style.STROKE);
		    		paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
		    		// Labels are 1-based, so index 0 shows 1.
		    		canvas.drawText(String.valueOf(i + 1), r.centerX() - bounds.width() / 2, baseline, paint);
				}
			}
		}

		for (int i = 0; i < maskX1.length; i++) {
			if (maskX1[i] != 0 || maskY1[i] != 0 || maskX2[i] != 0 || maskY2[i] != 0) {
				paint.setColor(0xfff0f0f0);
				paint.setStyle(Paint.Style.FILL);
				int tempX1 = maskX1[i] * getMeasuredWidth() / 480;
				int tempY1 = maskY1[i] * getMeasuredHeight() / 270;
				int tempX2 = maskX2[i] * getMeasuredWidth() / 480;
				int tempY2 = maskY2[i] * getMeasuredHeight() / 270;

				if (selectedIndex == i) {
					RectF m1 = new RectF(tempX1, tempY1, tempX2, tempY2);
					canvas.drawRect(m1, paint);
					paint.setColor(getResources().getColor(R.color.color_bar_title));          //所选区域的边线
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2));
					int padding = DensityUtil.dpToPx(getContext(), 1);
					// The 2dp outline is inset by 1dp so the stroke stays inside the mask's edges.
					canvas.drawRect(new RectF(tempX1 + padding, tempY1 + padding, tempX2 - padding, tempY2 - padding), paint);
					paint.setStyle(Paint.Style.FILL);
					//4个角点
					int ovalRadius = DensityUtil.dpToPx(getContext(), 3);
					// Filled circles of 3dp radius mark the four corners of the selected mask.
					canvas.drawArc(new RectF(tempX1 - ovalRadius, tempY1 - ovalRadius, tempX1 + ovalRadius, tempY1 +ovalRadius), 0, 360, true, paint);
					canvas.drawArc(new RectF(tempX2 - ovalRadius, tempY1 - ovalRadius, tempX2 + ovalRadius, tempY1 +ovalRadius), 0, 360, true, paint);
					canvas.drawArc(new RectF(tempX1 - ovalRadius, tempY2 - ovalRadius, tempX1 + ovalRadius, tempY2 +ovalRadius), 0, 360, true, paint);
					canvas.drawArc(new RectF(tempX2 - ovalRadius, tempY2 - ovalRadius, tempX2 + ovalRadius, tempY2 +ovalRadius), 0, 360, true, paint);
					Rect r = new Rect(tempX1, tempY1, tempX2, tempY2);
					paint.setTextSize(getResources().getDimension(R.dimen.text_size_normal));
					Rect bounds = new Rect();
					paint.getTextBounds(String.valueOf(i + 1), 0, 1, bounds);
					Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
					int baseline = (r.bottom + r.top - fontMetrics.bottom - fontMetrics.top) / 2;
					paint.setColor(0xff000000);
		    		paint.setStyle(Paint.Style.STROKE);
		    		paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
		    		canvas.drawText(String.valueOf(i + 1), r.centerX() - bounds.width() / 2, baseline, paint);
				}
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			// A press inside the selected mask starts a move. A press elsewhere falls through into
			// the ACTION_MOVE case with creatingMask set, so the selected mask is at once reset to
			// a zero-size rectangle at the press point.
			if (isInsideMask(eventX, eventY)) {
				downX = eventX;
				downY = eventY;
				dragging = true;
				startX1 = maskX1[selectedIndex]; 
				startY1 = maskY1[selectedIndex]; 
				startX2 = maskX2[selectedIndex]; 
				startY2 = maskY2[selectedIndex]; 
				return true;
			} else {
				
				creatingMask = true;
				downX = eventX;
				downY = eventY;
				
			}
		}
		case MotionEvent.ACTION_MOVE: {

			if (dragging) {
				int eventX = (int) event.getX();
				int eventY = (int) event.getY();

				int dx = eventX - downX;
				int dy = eventY - downY;
				
				// The drag is applied in pixels from the start corners and then converted back, so
				// the mask size stays fixed while it moves.
				int tempX1 = startX1 * getMeasuredWidth() / 480;
				int tempY1 = startY1 * getMeasuredHeight() / 270;
				int tempX2 = startX2 * getMeasuredWidth() / 480;
				int tempY2 = startY2 * getMeasuredHeight() / 270;

				int w = tempX2 - tempX1;
				int h = tempY2 - tempY1;
				
				tempX1 += dx;
				// Clamping keeps the whole rectangle inside the view with its width unchanged.
				// Example: width 960, start corners 100 and 200 give 200 and 400 px, so w = 200. A
				// drag of -250 makes tempX1 -50, which clamps to 0 and 200 px, saved as 0 and 100.
				if (tempX1 < 0) {
					tempX1 = 0;
					tempX2 = w;
				} else if (tempX2 + dx > getMeasuredWidth()) {
					tempX2 = getMeasuredWidth();
					tempX1 = getMeasuredWidth() - w;
				} else {
					tempX2 = tempX1 + w;
				} 
				
				tempY1 += dy;
				// Same clamping vertically. A tempY1 of exactly 0 takes the else branch, which
				// gives the same result.
				if (tempY1 > 0) {
					if (tempY2 + dy > getMeasuredHeight()) {
						tempY2 = getMeasuredHeight();
						tempY1 = getMeasuredHeight() - h;
					} else {
						tempY2 = tempY1 + h;
					}
				} else {
					tempY1 = 0;
					tempY2 = h;
				}

				// Converting back truncates to int, so a corner can land one unit off its pixel
				// position.
				maskX1[selectedIndex] = (int) (tempX1 * (480f / (float) getMeasuredWidth()));
				maskY1[selectedIndex] = (int) (tempY1 * 270f / (float) getMeasuredHeight());
				maskX2[selectedIndex] = (int) (tempX2 * 480f / (float) getMeasuredWidth());
				maskY2[selectedIndex] = (int) (tempY2 * 270f / (float) getMeasuredHeight());

				invalidate();
				return true;
			} else if (creatingMask) {
				int eventX = (int) event.getX();
				int eventY = (int) event.getY();
				int x = eventX;
				int y = eventY;
				
				// The pointer is clamped to the view so a new mask never extends past its edges.
				if (eventX < 0) {
					x = 0;
				} else if (eventX > getMeasuredWidth()) {
					x = getMeasuredWidth();
				}
				
				if (eventY < 0) {
					y = 0;
				} else if (eventY > getMeasuredHeight()) {
					y = getMeasuredHeight();
				}
							
				// Corners are ordered so that x1 <= x2 and y1 <= y2 whichever way the finger
				// moves. The range test in isInsideMask relies on this.
				if (x > downX) {
					maskX1[selectedIndex] = (int) (downX * 480f / (float) getMeasuredWidth());
					maskX2[selectedIndex] = (int) (x * 480f / (float) getMeasuredWidth());
				} else {
					maskX1[selectedIndex] = (int) (x * 480f / (float) getMeasuredWidth());
					maskX2[selectedIndex] = (int) (downX * 480f / (float) getMeasuredWidth());
				}
				if (y > downY) {
					maskY1[selectedIndex] = (int) (downY * 270f / (float) getMeasuredHeight());
					maskY2[selectedIndex] = (int) (y * 270f / (float) getMeasuredHeight());
				} else {
					maskY1[selectedIndex] = (int) (y * 270f / (float) getMeasuredHeight());
					maskY2[selectedIndex] = (int) (downY * 270f / (float) getMeasuredHeight());
				}
				
				Log.e("my", x + " " + y + " " + downX + " " + downY  + " select:" + selectedIndex);
				Log.e("my", maskX1[selectedIndex] + " " + maskY1[selectedIndex] + " " + maskX2[selectedIndex] + " " + maskY2[selectedIndex]  + " select:" + selectedIndex);
				invalidate();				
				return true;
			}
		}
		// A move with neither flag set falls through to here and ends at the return below.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {

			dragging = false;
		}
			break;
		default:
			return super.onTouchEvent(event);
		}
		// Reached after ACTION_UP, ACTION_CANCEL or an ACTION_MOVE with no drag or creation; the
		// event then goes to the default View handling.
		dragging = false;
		return super.onTouchEvent(event);
	}

	public void setDevice(DeviceInfo device) {

		// The previous bitmap is recycled before the new one is loaded. onDraw skips the
		// background while the field is null.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		// Devices of type 4 or 6 use a cache file name ending in _0. Both branches request 1920 by
		// 1080, and onDraw stretches the result to the view.
		if(device.getType() == 4 || device.getType() == 6) {
			backgroundBitmap = AppStorage
					.loadScaledBitmap(device.getDeviceId() + "_0.cache",
							1920, 1080);
		}else{
			backgroundBitmap = AppStorage
					.loadScaledBitmap( device.getDeviceId() + ".cache",
							1920, 1080);
		}
	}
	
	public void setSelectedIndex(int mSelectedIndex) {
		// Both later touches and the highlight in onDraw use this index.
		selectedIndex = mSelectedIndex;
		invalidate();
	}
}
