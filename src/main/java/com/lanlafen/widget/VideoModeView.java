/*
 * Shows a row of up to four quality buttons and reports taps to a listener; the buttons' labels,
 * count and positions depend on a mode number. setMode sets the labels, hides unused buttons and
 * requests layout. onLayout places the visible buttons in quarter-width slots. Each click handler
 * turns the current mode and the tapped slot into a value passed to onModeSelected. The value
 * follows the label in the slot, e.g. a 1440P button sends 5 in modes 3, 4, 5 and 6.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.x.ifhome.R;

public class VideoModeView extends ViewGroup {
	
	TextView firstButton;
	TextView secondButton;
	TextView thirdButton;
	TextView fourthButton;
	
	/**
	 * Starts at 1, but only setMode sets labels, so it must be called before the buttons show any
	 * text.
	 */
	int mode = 1;
	/**
	 * Set through setOnVideoModeClickListener; each click handler calls it directly.
	 */
	VideoModeClickListener listener;
	
	public interface VideoModeClickListener {
        void onModeSelected(View view, int mode);
	}

	public VideoModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		firstButton = new TextView(context);
		secondButton = new TextView(context);
		thirdButton = new TextView(context);
		fourthButton = new TextView(context);
		
		firstButton.setBackgroundResource(R.drawable.bg_control_layout_item);
		firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		firstButton.setGravity(Gravity.CENTER);
		firstButton.setTextColor(Color.WHITE);
		secondButton.setBackgroundResource(R.drawable.bg_control_layout_item);
		secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		secondButton.setGravity(Gravity.CENTER);
		secondButton.setTextColor(Color.WHITE);
		thirdButton.setBackgroundResource(R.drawable.bg_control_layout_item);
		thirdButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		thirdButton.setGravity(Gravity.CENTER);
		thirdButton.setTextColor(Color.WHITE);
		fourthButton.setBackgroundResource(R.drawable.bg_control_layout_item);
		fourthButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		fourthButton.setGravity(Gravity.CENTER);
		fourthButton.setTextColor(Color.WHITE);
		
		addView(firstButton);
		addView(secondButton);
		addView(thirdButton);
		addView(fourthButton);
		
		firstButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// In mode 5 this slot shows 720P and sends 8, the same value 720P sends from the
				// second slot in the four-button modes. Every other mode sends 1.
				listener.onModeSelected(v, mode == 5 ? 8 : 1);
				
			}
		});
		
		secondButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Modes 0 and 1 both send 0 for their second label (HD, 1080p). Mode 5 sends 7 for
				// 1080P, and modes 2, 3, 4 and 6 send 8 for 720P.
				if (mode == 0) {
					listener.onModeSelected(v, 0);
				} else if (mode == 2 || mode == 3 || mode == 4 || mode == 6) {
					listener.onModeSelected(v, 8);
				} else if (mode == 5) {
					listener.onModeSelected(v, 7);
				} else {
					listener.onModeSelected(v, 0);
				}
				
			}
		});
		
		thirdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sends 7 for a 1080P label (modes 2 and 3) and 5 for 1440P (modes 4, 5 and 6). In
				// modes 0 and 1 the button is hidden and a tap sends nothing.
				if (mode == 2 || mode == 3) {
					listener.onModeSelected(v, 7);
				} else if (mode == 4 || mode == 6 || mode == 5) {
					listener.onModeSelected(v, 5);
				}
				
			}
		});
		
		fourthButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sends 6 for 1296P and 5 for 1440P, and 4 for both 1920P and 2160P. Other modes
				// send nothing.
				if (mode == 2) {
					listener.onModeSelected(v, 6);
				} else if (mode == 3) {
					listener.onModeSelected(v, 5);
				} else if (mode == 4 || mode == 6) {
					listener.onModeSelected(v, 4);
				}
				
			}
		});
		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Each slot is a quarter of the width. Modes 0 and 1 use the middle two slots. Mode 5
		// shifts three slots right by half a slot, e.g. width 400 gives buttons at 50-150, 150-250
		// and 250-350. Any other mode fills all four slots.
		int buttonWidth = getWidth() / 4;
		int buttonHeight = getHeight();
		
		if (mode == 1 || mode == 0) {
			firstButton.layout(buttonWidth, 0, buttonWidth * 2, buttonHeight);
			secondButton.layout(buttonWidth * 2, 0, buttonWidth * 3, buttonHeight);
		} else if (mode == 5) {
			firstButton.layout(buttonWidth / 2, 0, buttonWidth + buttonWidth / 2, buttonHeight);
			secondButton.layout(buttonWidth + buttonWidth / 2, 0, buttonWidth * 2 + buttonWidth / 2, buttonHeight);
			thirdButton.layout(buttonWidth * 2 + buttonWidth / 2, 0, buttonWidth * 3 + buttonWidth / 2, buttonHeight);
		} else {
			firstButton.layout(0, 0, buttonWidth, buttonHeight);
			secondButton.layout(buttonWidth, 0, buttonWidth * 2, buttonHeight);
			thirdButton.layout(buttonWidth * 2, 0, buttonWidth * 3, buttonHeight);
			fourthButton.layout(buttonWidth * 3, 0, buttonWidth * 4, buttonHeight);
		}
		
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
		// All four buttons are measured at a quarter width and the full height, hidden ones
		// included. This matches the slot size onLayout uses.
		int buttonWidth = getMeasuredWidth() / 4;
		int buttonHeight = getMeasuredHeight();
		firstButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
		secondButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
		thirdButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
		fourthButton.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));

	}
	
	public void setMode(int mode) {
		
		// A value outside 0 to 6 still changes mode, and so the layout, but leaves the labels and
		// visibility as they were.
		this.mode = mode;
		if (mode == 0) {
			firstButton.setText("SD");
			secondButton.setText("HD");
			thirdButton.setVisibility(View.GONE);
			fourthButton.setVisibility(View.GONE);
		} else if (mode == 1) {
			firstButton.setText("360p");
			secondButton.setText("1080p");
			thirdButton.setVisibility(View.GONE);
			fourthButton.setVisibility(View.GONE);
		} else if (mode == 2) {
			firstButton.setText("360P");
			secondButton.setText("720P");
			thirdButton.setText("1080P");
			fourthButton.setText("1296P");
			thirdButton.setVisibility(View.VISIBLE);
			fourthButton.setVisibility(View.VISIBLE);
		} else if (mode == 4) {
			firstButton.setText("360P");
			secondButton.setText("720P");
			thirdButton.setText("1440P");
			fourthButton.setText("1920P");
			thirdButton.setVisibility(View.VISIBLE);
			fourthButton.setVisibility(View.VISIBLE);
		} else if (mode == 3) {
			firstButton.setText("360P");
			secondButton.setText("720P");
			thirdButton.setText("1080P");
			fourthButton.setText("1440P");
			thirdButton.setVisibility(View.VISIBLE);
			fourthButton.setVisibility(View.VISIBLE);
		} else if (mode == 5) {
			firstButton.setText("720P");
			secondButton.setText("1080P");
			thirdButton.setText("1440P");
			thirdButton.setVisibility(View.VISIBLE);
			fourthButton.setVisibility(View.GONE);
		} else if (mode == 6) {
			firstButton.setText("360P");
			secondButton.setText("720P");
			thirdButton.setText("1440P");
			fourthButton.setText("2160P");
			thirdButton.setVisibility(View.VISIBLE);
			fourthButton.setVisibility(View.VISIBLE);
		}
		// Layout must be redone because button positions depend on the mode.
		requestLayout();
		invalidate();
		
	}
	
	public void setOnVideoModeClickListener(VideoModeClickListener listener) {
		this.listener = listener;
	}
	
}
