/*
 * A settings-style row: a RelativeLayout that builds its own children (title text, detail text,
 * arrow, leading icon, loading spinner, switch, check mark and two separator lines) from XML
 * attributes in the constructor. onMeasure gives each child a fixed or derived exact size, and
 * onLayout then places every child by hand on top of RelativeLayout's own pass. Flags for arrow,
 * icon, loading, switch and selection are shared by both passes and decide which slots are
 * visible. App.isArab mirrors the row. The setters change the flags and request a new layout, so
 * visibility is only applied on the next layout pass.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.global.App;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class JBar extends RelativeLayout {

	boolean loading = false;
	boolean arrowVisible = false;
	boolean hasIcon = false;
	boolean switchVisible = false;

	/**
	 * Height of both separator lines in raw pixels, not dp, because it goes straight into a
	 * MeasureSpec.
	 */
	private int lineHeight = 1;
	/**
	 * -1 marks "no color given". An attribute value of 0xFFFFFFFF reads back as -1 and so also
	 * counts as unset.
	 */
	private int topLineColor = -1;
	private int bottomLineColor = -1;

	TextView contentView;
	TextView detailView;
	ImageView arrowView;
	ImageView iconView;
	JLoadingView loadingView;
	JSwitch switchView;
	CheckView checkView;
	private boolean selected = false;
	ImageView topLine;
	ImageView bottomLine;

	/** Draws a check mark shown when the bar is selected. */
	private static class CheckView extends View {
		Paint paint;

		public CheckView(Context context) {
			super(context);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);

			paint.setColor(context.getResources().getColor(R.color.color_bar_title));

			paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 3));

		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// On a 100x100 view, the short stroke runs from (30,50) down to (50,70). The long
			// stroke runs from (50,70) up to (90,30), so the tick leans right of center.
			canvas.drawLine(getWidth() / 2 - getWidth() / 5, getHeight() / 2, getWidth() / 2,
					getHeight() / 2 + getHeight() / 5, paint);
			canvas.drawLine(getWidth() / 2, getHeight() / 2 + getHeight() / 5, getWidth() / 2 + getWidth() / 5
					+ getWidth() / 5, getHeight() / 2 - getHeight() / 5, paint);

		}

	}

	public JBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Starts non-clickable so a bar with no listener does not react to touches.
		// setOnClickListener turns clicking back on.
		setClickable(false);
		// A background given in XML is kept; only a bar without one gets the default bar drawable.
		if (getBackground() != null) {

		} else {
			setBackgroundResource(R.drawable.bg_bar);
		}

		contentView = new TextView(context);
		detailView = new TextView(context);
		arrowView = new ImageView(context);
		iconView = new ImageView(context);
		loadingView = new JLoadingView(context);
		switchView = new JSwitch(context);
		checkView = new CheckView(context);

		// The dimension is read in pixels and converted to sp, so setTextSize in SP units ends up
		// at the dimen's own size.
		detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				DensityUtil.pxToSp(getContext(), getResources().getDimension(R.dimen.text_size_normal)));

		detailView.setTextColor(0xff7c7c7c);
		// Children are added in this order, so later children (icon, separator lines) are drawn
		// over earlier ones such as the detail text.
		addView(detailView);
		detailView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

		contentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		contentView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		detailView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

		// Styleable values are read by position index rather than by R.styleable constant, so
		// these indices must follow the attribute order of the JBar styleable.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JBar);
		String contentAlimName = ta.getString(1);
		if (contentAlimName != null) {
			if (contentAlimName.equals("left")) {
				contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else if (contentAlimName.equals("right")) {
				contentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else if (contentAlimName.equals("center")) {
				contentView.setGravity(Gravity.CENTER);
			}
		}

		contentView.setTextColor(ta.getColor(12, 0xff000000));
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.pxToSp(getContext(),
				getResources().getDimension(R.dimen.text_size_normal)));

		// A resource id is tried first. If the attribute holds a literal string instead,
		// getResourceId returns -1 and the string is read. An empty string leaves the text unset.
		int textId = ta.getResourceId(11, -1);
		if (textId > 0) {
			contentView.setText(context.getResources().getString(textId));
		} else {
			String text = ta.getString(11);
			if (text != null && !"".equals(text)) {
				contentView.setText(text);
			}
		}

		textId = ta.getResourceId(0, -1);
		if (textId > 0) {
			detailView.setText(context.getResources().getString(textId));
		} else {
			String textDe = ta.getString(0);
			if (textDe != null && !"".equals(textDe)) {
				detailView.setText(textDe);
			}
		}

		addView(contentView);

		boolean dropVisible = ta.getBoolean(8, false);
		arrowVisible = ta.getBoolean(7, false);
		// A resource id above zero counts as present. That id is shown in the arrow slot when
		// neither the arrow nor the drop flag is set.
		boolean has_iconDrawable = ta.getResourceId(3, -1) > 0;
		arrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// in right-to-left layouts the arrow points the other way
		if (arrowVisible && App.isArab) {
			arrowView.animate().setDuration(0).rotation(180);
		} else {
			arrowView.animate().setDuration(0).rotation(0);
		}

		// The non-short-circuit | evaluates all three flags. Any one of them puts an image in the
		// arrow slot and forces arrowVisible true, so the slot is measured and laid out like an
		// arrow.
		if (arrowVisible | dropVisible | has_iconDrawable) {

			if (arrowVisible) {
				arrowView.setImageResource(R.drawable.ic_arrow);
			} else if (dropVisible) {
				arrowView.setImageResource(R.drawable.ic_drop);
			} else if (has_iconDrawable) {
				int arrowResource = ta.getResourceId(3, -1);
				arrowView.setImageResource(arrowResource);
			}
			arrowVisible = true;
		}
		addView(arrowView);

		addView(checkView);
		// Reads the attribute into the local field only. View's own selected state is not set
		// here, so state-based drawables stay unselected until setSelected runs.
		selected = ta.getBoolean(4, false);
		if (selected) {
			checkView.setVisibility(View.VISIBLE);
		} else {
			checkView.setVisibility(View.GONE);
		}
		// The switch and arrow flags are read independently here. Only the setters below keep them
		// mutually exclusive.
		switchVisible = ta.getBoolean(10, false);
		addView(switchView);

		loading = ta.getBoolean(9, false);
		addView(loadingView);

		int iconId = ta.getResourceId(2, -1);
		hasIcon = (iconId > 0);
		// iconView is only attached when an icon id was given. onMeasure and onLayout touch it
		// only while hasIcon is true.
		if (hasIcon) {

			iconView.setImageResource(iconId);
			iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iconView.setColorFilter(0xff4a4d4f);
			addView(iconView);
		}

		topLine = new ImageView(context);
		addView(topLine);

		// When no color attribute is given, a line still gets the separator color but starts GONE.
		// setTopLineVisibility or setBottomLineVisibility can show it later.
		topLineColor = ta.getColor(6, -1);
		if (topLineColor != -1) {
			topLine.setBackgroundColor(topLineColor);
			topLine.setVisibility(View.VISIBLE);
		} else {
			topLine.setBackgroundColor(context.getResources().getColor(R.color.color_bar_separator));
			topLine.setVisibility(View.GONE);
		}
		bottomLine = new ImageView(context);
		addView(bottomLine);
		bottomLineColor = ta.getColor(5, -1);
		if (bottomLineColor != -1) {
			bottomLine.setBackgroundColor(bottomLineColor);
			bottomLine.setVisibility(View.VISIBLE);
		} else {
			bottomLine.setBackgroundColor(context.getResources().getColor(R.color.color_bar_separator));
			bottomLine.setVisibility(View.GONE);
		}

		// Recycled only after every index has been read. Reading ta after this point is not
		// allowed.
		ta.recycle();
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		this.setClickable(true);
	}

	/**
	 * Turning the arrow on clears the switch flag. Turning it off does not bring the switch back.
	 */
	public void setArrowEnabled(boolean visible) {
		this.arrowVisible = visible;
		if (arrowVisible) {
			switchVisible = false;
		}
		this.requestLayout();
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		this.requestLayout();
	}

	/**
	 * The reverse of setArrowEnabled: a visible switch hides the arrow. Both setters only flip
	 * flags and rely on onLayout to change visibility.
	 */
	public void setSwitchVisible(boolean visible) {
		this.switchVisible = visible;
		if (switchVisible) {
			arrowVisible = false;
		}
		this.requestLayout();
	}

	public TextView getContentView() {
		return this.contentView;
	}

	public CharSequence getDetailText() {
		return detailView.getText();
	}

	public JSwitch getSwitch() {
		return this.switchView;
	}

	/**
	 * Returns this class's own flag, kept in sync by setSelected.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (topLine != null) {
			topLine.layout(0, 0, topLine.getMeasuredWidth(), topLine.getMeasuredHeight());
		}
		if (bottomLine != null) {
			bottomLine.layout(0, getMeasuredHeight() - bottomLine.getMeasuredHeight(), getMeasuredWidth(),
					getMeasuredHeight());
		}

		// Mirrored layout: the icon moves to the right edge, and arrow, check, spinner and switch
		// share a slot 10dp from the left edge.
		if (App.isArab) {
			if (hasIcon || arrowVisible) {

				if (hasIcon && arrowVisible) {
					// Example with both an icon and an arrow (each 20dp): text spans from 55dp to
					// width-35dp, which is 90dp narrower than the bar. This matches the width
					// onMeasure gave it.
					contentView.layout(arrowView.getMeasuredWidth() + DensityUtil.dpToPx(getContext(), 35),
							0, getMeasuredWidth() - iconView.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 15),
							getMeasuredHeight());
				} else if (hasIcon && !arrowVisible) {
					contentView.layout(DensityUtil.dpToPx(getContext(), 10), 0,
							getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 15) - iconView.getMeasuredWidth(),
							getMeasuredHeight());
				} else if (!hasIcon && arrowVisible) {
					contentView.layout(DensityUtil.dpToPx(getContext(), 10) + DensityUtil.dpToPx(getContext(), 20)
							+ arrowView.getMeasuredWidth(),
							0, getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10), getMeasuredHeight());
				}
			} else {
				contentView.layout(DensityUtil.dpToPx(getContext(), 10), 0,
						getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10), getMeasuredHeight());
			}

			// Loading and selection both take over the trailing slot, so the arrow yields to
			// either.
			if (arrowVisible && !loading && !selected) {
				arrowView.setVisibility(View.VISIBLE);
				arrowView.layout(DensityUtil.dpToPx(getContext(), 10),
						(getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2,
						DensityUtil.dpToPx(getContext(), 10) + arrowView.getMeasuredWidth(),
						(getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2 + arrowView.getMeasuredHeight());
			} else {
				arrowView.setVisibility(View.GONE);
			}
			// The detail text is skipped while loading or selected. This pass does not reposition
			// it, so its bounds are those from super.onLayout.
			if (loading || selected) {
			} else {
				// detailView is measured at width-15dp-20dp, so placing it flush right leaves the
				// left 35dp for the arrow slot.
				detailView.layout(getMeasuredWidth() - detailView.getMeasuredWidth(), 0, getMeasuredWidth(),
						detailView.getMeasuredHeight());
			}

			// The check mark needs selected and not loading, so a loading spinner wins over
			// selection.
			if (loading || !selected) {
				checkView.setVisibility(View.GONE);
			} else {
				checkView.layout(DensityUtil.dpToPx(getContext(), 10),
						(getMeasuredHeight() - checkView.getMeasuredHeight()) / 2,
						DensityUtil.dpToPx(getContext(), 10) + checkView.getMeasuredWidth(),
						(getMeasuredHeight() - checkView.getMeasuredHeight()) / 2 + checkView.getMeasuredHeight());
				checkView.setVisibility(View.VISIBLE);
			}

			if (hasIcon && !loading) {
				iconView.setVisibility(View.VISIBLE);
				iconView.layout(getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10) - iconView.getMeasuredWidth(),
						(getMeasuredHeight() - iconView.getMeasuredHeight()) / 2,
						getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
						(getMeasuredHeight() - iconView.getMeasuredHeight()) / 2 + iconView.getMeasuredHeight());
			} else {
				iconView.setVisibility(View.GONE);
			}

			// The spinner is the only trailing-slot child that ignores selection. It is shown
			// whenever loading is true.
			if (loading) {
				loadingView.layout(DensityUtil.dpToPx(getContext(), 10),
						(getMeasuredHeight() - loadingView.getMeasuredHeight()) / 2,
						DensityUtil.dpToPx(getContext(), 10) + loadingView.getMeasuredWidth(),
						(getMeasuredHeight() - loadingView.getMeasuredHeight()) / 2 + loadingView.getMeasuredHeight());
				loadingView.setVisibility(View.VISIBLE);
			} else {
				loadingView.setVisibility(View.GONE);
			}
			if (switchVisible && !loading && !selected) {
				switchView.setVisibility(View.VISIBLE);
				switchView.layout(DensityUtil.dpToPx(getContext(), 10),
						(getMeasuredHeight() - switchView.getMeasuredHeight()) / 2,
						DensityUtil.dpToPx(getContext(), 10) + switchView.getMeasuredWidth(),
						(getMeasuredHeight() - switchView.getMeasuredHeight()) / 2 + switchView.getMeasuredHeight());
			} else {
				switchView.setVisibility(View.GONE);
			}
			return;
		}

		// Left-to-right layout: the icon sits 10dp from the left, and the trailing slot is 10dp
		// from the right edge.
		if (hasIcon || arrowVisible) {

			if (hasIcon && arrowVisible) {
				// Example with an icon and an arrow: left = 15dp + 20dp = 35dp and right = width -
				// 35dp - 20dp, giving width - 90dp, the same width onMeasure allotted.
				contentView.layout(DensityUtil.dpToPx(getContext(), 15) + iconView.getMeasuredWidth(), 0,
						getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 35) - arrowView.getMeasuredWidth(),
						getMeasuredHeight());
			} else if (hasIcon && !arrowVisible) {
				contentView.layout(DensityUtil.dpToPx(getContext(), 15) + iconView.getMeasuredWidth(), 0,
						getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10), getMeasuredHeight());
			} else if (!hasIcon && arrowVisible) {
				contentView.layout(DensityUtil.dpToPx(getContext(), 10), 0,
						getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 20) - arrowView.getMeasuredWidth(),
						getMeasuredHeight());
			}

		} else {
			contentView.layout(DensityUtil.dpToPx(getContext(), 10), 0,
					getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10), getMeasuredHeight());
		}

		if (arrowVisible && !loading && !selected) {
			arrowView.setVisibility(View.VISIBLE);
			arrowView.layout(getMeasuredWidth() - arrowView.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2,
					getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - arrowView.getMeasuredHeight()) / 2 + arrowView.getMeasuredHeight());
		} else {
			arrowView.setVisibility(View.GONE);
		}
		if (loading || selected) {
		} else {
			// The detail text starts at x=0 but has END gravity and a width that stops 35dp short
			// of the right edge, so its text ends just before the arrow slot.
			detailView.layout(0, 0, detailView.getMeasuredWidth(), detailView.getMeasuredHeight());
		}

		if (loading || !selected) {
			checkView.setVisibility(View.GONE);
		} else {
			checkView.layout(
					getMeasuredWidth() - checkView.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - checkView.getMeasuredHeight()) / 2,
					getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - checkView.getMeasuredHeight()) / 2 + checkView.getMeasuredHeight());
			checkView.setVisibility(View.VISIBLE);
		}

		if (hasIcon && !loading) {
			iconView.setVisibility(View.VISIBLE);
			iconView.layout(DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - iconView.getMeasuredHeight()) / 2,
					DensityUtil.dpToPx(getContext(), 10) + iconView.getMeasuredWidth(),
					(getMeasuredHeight() - iconView.getMeasuredHeight()) / 2 + iconView.getMeasuredHeight());
		} else {
			iconView.setVisibility(View.GONE);
		}

		if (loading) {
			loadingView.layout(
					getMeasuredWidth() - loadingView.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - loadingView.getMeasuredHeight()) / 2,
					getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - loadingView.getMeasuredHeight()) / 2 + loadingView.getMeasuredHeight());
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
		// The switch shows only when it is wanted and neither loading nor selection has claimed
		// the slot. In that case it takes the same position as the arrow.
		if (switchVisible && !loading && !selected) {
			switchView.setVisibility(View.VISIBLE);
			switchView.layout(
					getMeasuredWidth() - switchView.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - switchView.getMeasuredHeight()) / 2,
					getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10),
					(getMeasuredHeight() - switchView.getMeasuredHeight()) / 2 + switchView.getMeasuredHeight());
		} else {
			switchView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (topLine != null) {
			topLine.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));
		}

		if (bottomLine != null) {
			bottomLine.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lineHeight, MeasureSpec.EXACTLY));
		}

		// The arrow is always measured at 20dp square, even when hidden. detailView and
		// contentView subtract its width regardless.
		arrowView.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 20), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 20), MeasureSpec.EXACTLY));

		detailView.measure(
				MeasureSpec.makeMeasureSpec(
						getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 15) - arrowView.getMeasuredWidth(),
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));

		if (hasIcon) {
			iconView.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 20), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 20), MeasureSpec.EXACTLY));

		}
		loadingView.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 15), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 15), MeasureSpec.EXACTLY));

		checkView.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 20), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 20), MeasureSpec.EXACTLY));

		// Unlike the other children, the switch receives the bar's own incoming specs rather than
		// a fixed size.
		switchView.measure(widthMeasureSpec, heightMeasureSpec);
		if (hasIcon || arrowVisible) {
			if (hasIcon && arrowVisible) {
				// The 50dp covers the icon and arrow margins used in onLayout: 15dp before the
				// text, plus 35dp after it.
				contentView.measure(MeasureSpec.makeMeasureSpec(
								getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 50) - arrowView.getMeasuredWidth()
										- iconView.getMeasuredWidth(),
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			} else if (hasIcon && !arrowVisible) {
				contentView.measure(
						MeasureSpec.makeMeasureSpec(
								getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 25) - iconView.getMeasuredWidth(),
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			} else if (!hasIcon && arrowVisible) {
				contentView.measure(
						MeasureSpec.makeMeasureSpec(
								getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40) - arrowView.getMeasuredWidth(),
								MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		} else {
			// Without icon or arrow, the text gets 10dp padding on each side. Layout uses the same
			// 10dp insets.
			contentView.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 20),
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

	}


	/**
	 * Also resets any mirror rotation, so a replacement image is drawn unrotated even in mirrored
	 * layouts.
	 */
	public void setArrowIcon(int resId) {
		arrowView.setImageResource(resId);
		arrowView.animate().setDuration(0).rotation(0);

	}


	/**
	 * Keeps the current rotation, unlike setArrowIcon.
	 */
	public void setArrowImage(int imgId) {
		arrowView.setImageResource(imgId);
	}

	/**
	 * Takes a View visibility constant. The line is laid out on every pass whatever its
	 * visibility.
	 */
	public void setBottomLineVisibility(int visibile) {
		bottomLine.setVisibility(visibile);
	}
	

	public void setDetailText(int textId) {
		detailView.setText(textId);
	}

	public void setDetailText(CharSequence charSequence) {
		detailView.setText(charSequence);
	}

	/**
	 * Updates View's selected state and the local flag together, then requests layout so the
	 * check, arrow, switch and detail text are rearranged.
	 */
	@Override
	public void setSelected(boolean b) {
		super.setSelected(b);
		this.selected = b;
		this.requestLayout();
	}

	/**
	 * Forwards straight to the switch. The switch's visibility still depends on setSwitchVisible.
	 */
	public void setSwitch(boolean b) {
		switchView.setSwitch(b);
	}


	public void setText(int textId) {
		contentView.setText(textId);
	}


	public void setText(CharSequence charSequence) {
		contentView.setText(charSequence);
	}


	/**
	 * Pairs with the constructor's default of GONE when no top-line color is set.
	 */
	public void setTopLineVisibility(int visibile) {
		topLine.setVisibility(visibile);
	}
}
