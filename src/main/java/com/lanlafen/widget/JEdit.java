/*
 * Wraps a borderless EditText and a clear-text ImageView in one container that measures and places
 * both by hand. The constructor reads three styled attributes: the hint, whether the clear button
 * is allowed, and password masking. Two listeners on the inner EditText keep the clear button
 * shown only while the field is focused, enabled and non-empty, and fade it in when it appears.
 * onMeasure sizes the text field to the container width minus the button and side insets, and
 * onLayout mirrors the placement when App.isArab is set. Text changes go to one optional
 * OnTextChangeListener.
 */
package com.lanlafen.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlafen.global.App;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class JEdit extends ViewGroup{
	EditText editText;
	ImageView clearButton;
	/**
	 * When false, the clear button is never measured, laid out or shown, and the text field gets
	 * the full width minus the insets.
	 */
	boolean clearButtonEnabled = true;
	private OnTextChangeListener textChangeListener;
	
	public JEdit(Context context, AttributeSet attrs) {
		super(context, attrs);

		editText = new EditText(context);
		editText.setTextColor(0xff7c7c7c);
		// The dimension is read in pixels and converted to sp, because setTextSize is given the SP
		// unit here.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.px2sp(getContext(), getResources().getDimension(R.dimen.text_size_normal)));
		editText.setBackgroundColor(Color.TRANSPARENT); 
		// Drops the default EditText background, and the zero padding keeps the text flush with
		// the 5dp insets applied in onLayout.
		editText.setBackground(null);
		editText.setPadding(0, 0, 0, 0);

		editText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);  
		
		clearButton = new ImageView(context);
		clearButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		clearButton.setImageResource(R.drawable.ic_clear_edit);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the text fires the text watcher below, which notifies the listener and
				// hides the button because the length becomes 0.
				editText.requestFocus();
				editText.setText("");
			}
		});
		this.addView(editText);
		this.addView(clearButton);

		// attribute 0: hint, 1: show clear button, 2: password
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JEdit);
		// Index 0 may hold a string resource or a literal. A positive resource id wins; otherwise
		// a non-empty literal hint is used.
		int resId = ta.getResourceId(0, -1);
		if (resId > 0) {
			editText.setHint(resId);
		} else {
			String hint = ta.getString(0);
			if (hint != null && !"".equals(hint)) {
				editText.setHint(hint);
			}
		}
		clearButtonEnabled = ta.getBoolean(1, true);
		if (ta.getBoolean(2, false)) {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			// Non-password fields get a transformation that shows the text as typed.
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// The button starts hidden whatever the attributes say; the focus and text listeners below
		// decide when it appears.
		clearButton.setVisibility(View.GONE);
		ta.recycle();

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shows the button only on gaining focus with existing text, when it is allowed
				// and not already shown, then fades alpha from 0 to 1 over 300 ms. Losing focus or
				// having an empty field hides it.
				if(hasFocus && editText.getText().toString().length()>0 && clearButtonEnabled && clearButton.getVisibility()==View.GONE){
					if(editText.isEnabled()){
						clearButton.setVisibility(View.VISIBLE);
					}else{
						clearButton.setVisibility(View.GONE);
					}
					ObjectAnimator mOpacityAnim = ObjectAnimator.ofFloat(clearButton, "alpha", 0.0f, 1.0f);
				    mOpacityAnim.setDuration(300);
				    mOpacityAnim.start();
				}else{
					if(clearButton.getVisibility()==View.VISIBLE)
						clearButton.setVisibility(View.GONE);
				}
				
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int conut) {
				// Notified on every change, including setText calls and the clear button, before
				// the button's visibility is updated.
				if (textChangeListener != null) {
					textChangeListener.onTextChange(JEdit.this);
				}

				if(s.toString().length()>0 && clearButtonEnabled && clearButton.getVisibility()==View.GONE && editText.hasFocus()){
					if(editText.isEnabled()){
						clearButton.setVisibility(View.VISIBLE);
					}else{
						clearButton.setVisibility(View.GONE);
					}
					ObjectAnimator mOpacityAnim = ObjectAnimator.ofFloat(clearButton, "alpha", 0.0f, 1.0f);
				    mOpacityAnim.setDuration(300);
				    mOpacityAnim.start();
				}else if(s.toString().length()==0 && clearButton.getVisibility()==View.VISIBLE){
					clearButton.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int conut) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * Switches to a password-style input type and a key listener that accepts only ASCII digits,
	 * letters and the listed punctuation, so spaces and full-width characters are rejected.
	 */
	public void setCharacterInput(){
		 editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 editText.setKeyListener(new DigitsKeyListener()
	     {

	         @Override
	         protected char[] getAcceptedChars()
	         {
	             // 设置仅接受原密码字符和半角数字/英文字符 (半角和全角的空格键输入非法)
	        	 String mCharacters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                         "`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?";
	             return mCharacters.toCharArray();
	         }
	         

			@Override
			public int getInputType() { 
				return 128;
			}
	         
	         
	     });
				
	}
	
	/**
	 * Returns the live Editable of the inner field, not a copy.
	 */
	public CharSequence getText(){
		return editText.getText();
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both branches inset the text field by 5dp from its leading edge and give it the width
		// set in onMeasure. A disabled field forces the button to GONE and leaves it unplaced.
		if(App.isArab){
			// right-to-left: text on the right, clear button on the left
			editText.layout(getMeasuredWidth()-DensityUtil.dp2px(getContext(), 5) - editText.getMeasuredWidth(),0,
					getMeasuredWidth()-DensityUtil.dp2px(getContext(), 5),getMeasuredHeight());
			if(!editText.isEnabled()){
				clearButton.setVisibility(View.GONE);
			}
			if (clearButtonEnabled && editText.isEnabled()) {
				int top = (getMeasuredHeight() - clearButton.getMeasuredHeight()) / 2;
				clearButton.layout(0, top, clearButton.getMeasuredWidth(), top + clearButton.getMeasuredHeight());
			}
		 }else{
			// Example at density 1 and width 300: the field spans 5..250 and the 45-wide button
			// spans 255..300, centered vertically.
			editText.layout(DensityUtil.dp2px(getContext(), 5),0,editText.getMeasuredWidth()+DensityUtil.dp2px(getContext(), 5),getMeasuredHeight());
			if(!editText.isEnabled()){
				clearButton.setVisibility(View.GONE);
			}
			if (clearButtonEnabled && editText.isEnabled()) {
				int top = (getMeasuredHeight() - clearButton.getMeasuredHeight()) / 2;
				clearButton.layout(getMeasuredWidth() - clearButton.getMeasuredWidth(), top, getMeasuredWidth(), top + clearButton.getMeasuredHeight());
			}
		}
	}
	
	
	@Override
	public void onMeasure(int wd, int ht) {
		// The default measure sets this view's own size first, so the children can be sized from
		// getMeasuredWidth and getMeasuredHeight.
		super.onMeasure(wd, ht);
		int dx = 0;
		if (clearButtonEnabled) {
			dx = DensityUtil.dp2px(getContext(), 45);
		}
		// The width is the container minus 45dp for the button (if enabled) and 10dp for the 5dp
		// insets on both sides; the height fills the container.
		editText.measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth() - dx-DensityUtil.dp2px(getContext(), 10), MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY) 
			);
		
		if (clearButtonEnabled) {
			// The button is a 45dp square, and it is measured only when it is enabled.
			clearButton.measure(MeasureSpec.makeMeasureSpec(dx, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(dx, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Grays the text when disabled, and requestLayout makes onLayout run again so the clear
		// button is hidden or placed again.
		editText.setTextColor(enabled?0xff7c7c7c:0xffcccccc);
		editText.setEnabled(enabled);
		requestLayout();
	}

	
	/**
	 * true makes the field focusable, focuses it and moves the caret after the last character;
	 * false only clears focus.
	 */
	public void setFocus(boolean b) {
		if(b){
			editText.setFocusable(true); 
			editText.setFocusableInTouchMode(true);  
			editText.requestFocus();  
			editText.setSelection(editText.getText().length());
		}else{
			editText.clearFocus();
		}
	}

	public void setOnTextChangeListener(OnTextChangeListener listener) {
		textChangeListener = listener;
	}

	public void setInputType(int type){
		editText.setInputType(type);
	}
	
	public interface OnTextChangeListener {
		void onTextChange(JEdit tv);
	}

	public void setText(CharSequence test) {
		editText.setText(test);
	}
	
	
	

}
