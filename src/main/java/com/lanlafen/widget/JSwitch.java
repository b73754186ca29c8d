/*
 * Draws an on/off switch as a rounded bar with a round thumb, at a fixed size taken from two
 * dimension resources. The state lives in checked, which setSwitch changes and getSwitch reads.
 * Each change only invalidates, and onDraw paints the bar and thumb for that state. The class has
 * no touch handling of its own, so toggling is left to callers.
 */
package com.lanlafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

@SuppressLint("NewApi")
public class JSwitch extends View {

	Paint paint;
	boolean checked = false;
	
	private int barHeight;
	private int thumbSize;

	public JSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public JSwitch(Context context) {
		super(context);
		initPaint();
	}
	
	private void initPaint(){
		setWillNotDraw(false);
		// Uses a software layer so the shadow layers set on the thumb are drawn; hardware
		// acceleration on older Android versions does not render setShadowLayer on shapes.
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint = new Paint();
		paint.setAntiAlias(true);
		// The bar is 15dp tall and the thumb is a 20dp circle, so the thumb stands out above and
		// below the bar.
		barHeight = DensityUtil.dp2px(getContext(), 15);
		thumbSize = DensityUtil.dp2px(getContext(), 20);
	}
	
	
	public boolean getSwitch() {
		return checked;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (checked) {
			// bar in the title color at 30% alpha, thumb on the right
			int ac = getContext().getResources().getColor(R.color.color_bar_title)&0xffffff|0x4C000000;
			paint.setColor(ac);
			paint.setStyle(Paint.Style.FILL);
			// The paint is reused across draws, so the shadow left from the previous thumb draw is
			// cleared before the bar is drawn.
			paint.setShadowLayer(0, 0, 0, 0);
			
			canvas.drawArc(new RectF(
					0, (getHeight()-barHeight)/2,
					barHeight, (getHeight()-barHeight)/2+barHeight), 0, 360, false, paint);
			// SRC writes the rectangle's translucent pixels instead of blending them over the left
			// cap, so the overlap is not darker than the rest of the bar.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			canvas.drawRect(new RectF(
					barHeight/2, (getHeight()-barHeight)/2,
					getWidth()-thumbSize/2-DensityUtil.dp2px(getContext(), 5), (getHeight()-barHeight)/2+barHeight), paint);
			paint.setXfermode(null);
			
			
			paint.setColor(getContext().getResources().getColor(R.color.color_bar_title));
			paint.setStyle(Paint.Style.FILL);
			paint.setShadowLayer(DensityUtil.dp2px(getContext(), 1), 
					DensityUtil.dp2px(getContext(), 1), 
					DensityUtil.dp2px(getContext(), 1), 0x6f000000);
			canvas.drawArc(new RectF(
					getWidth()-thumbSize-DensityUtil.dp2px(getContext(), 5), 
						(getHeight()-thumbSize)/2, 
						getWidth()-DensityUtil.dp2px(getContext(), 5), 
						(getHeight()-thumbSize)/2+thumbSize), 0, 360, false, paint);
		} else {
			
			paint.setColor(0xffeFefeF);
			paint.setStyle(Paint.Style.FILL);
			paint.setShadowLayer(0, 0, 0, 0);
			
			// The off state mirrors the on state: the rounded cap is on the right, and the bar
			// runs left to the center of a thumb 5dp from the left edge.
			canvas.drawArc(new RectF(
					getWidth()-barHeight, (getHeight()-barHeight)/2,
					getWidth(), (getHeight()-barHeight)/2+barHeight), 0, 360, false, paint);
			
			canvas.drawRect(new RectF(
					thumbSize/2+DensityUtil.dp2px(getContext(), 5), (getHeight()-barHeight)/2,
					getWidth()-barHeight/2, (getHeight()-barHeight)/2+barHeight), paint);
			
			paint.setColor(0xffdfdfdf);
			paint.setStyle(Paint.Style.FILL);
			// The -1dp x offset puts the shadow on the outer, left side of the thumb, which now
			// sits at the left end.
			paint.setShadowLayer(DensityUtil.dp2px(getContext(), 1), 
					DensityUtil.dp2px(getContext(), -1), 
					DensityUtil.dp2px(getContext(), 1), 0x6f000000);
			
			canvas.drawArc(new RectF(
					DensityUtil.dp2px(getContext(), 5), 
						(getHeight()-thumbSize)/2, 
						DensityUtil.dp2px(getContext(), 5)+thumbSize, 
						(getHeight()-thumbSize)/2+thumbSize), 0, 360, false, paint);
		}
	}

	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Both measure specs are ignored; the size always comes from the switch_width and
        // switch_height dimensions.
        final int width = (int) getResources().getDimension(R.dimen.switch_width);

        final int height = (int) getResources().getDimension(R.dimen.switch_height);

        setMeasuredDimension(width, height);
    }
	
	
	public void setSwitch(boolean v){
		checked = v;
		invalidate();
	}
	
	
}
