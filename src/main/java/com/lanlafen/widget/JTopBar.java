/*
 * Builds a title bar with two icon buttons on each side, a centred title and a right-hand text
 * label, all created in code as direct children and placed by hand. The constructor reads the
 * JTopBar styled attributes to set the icons, title and right label, and hides buttons that have
 * no icon. onMeasure makes each button a square of the bar's height and each icon a square capped
 * at that height. onLayout then replaces RelativeLayout's placement with fixed slots. A click on a
 * button container is forwarded to its TopBarClickListener, and the setters can swap that listener
 * at any time.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

/**
 * 顶部View
 */

public class JTopBar extends RelativeLayout {
    /**
     * Measured bar height. Buttons and the right label are measured as squares of this size.
     */
    private int barHeight;
    /**
     * Edge length of each icon: the top_bar_icon_size dimension, capped at barHeight.
     */
    private int iconSize;

    /**
     * Clickable slot areas. The icons are not inside them; they are sibling views that onLayout
     * centres over each slot.
     */
    private RelativeLayout leftButton;
    private RelativeLayout leftButton2;
    private RelativeLayout rightButton;
    private RelativeLayout rightButton2;

    private ImageView leftIcon;
    private ImageView leftIcon2;
    private ImageView rightIcon;
    private ImageView rightIcon2;

    private TextView titleView;
    private TextView rightTitleView;
    private TopBarClickListener leftButtonListener;
    private TopBarClickListener leftButton2Listener;
    private TopBarClickListener rightButtonListener;
    private TopBarClickListener rightButton2Listener;

    public JTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must stay open until the last attribute read; it is recycled after the right-title
        // handling.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JTopBar);
        // A bar the layout gives no background gets one the white title and labels read on.
        if (getBackground() == null) setBackgroundResource(R.color.color_bar_title);

        leftButton = new RelativeLayout(context);
        leftButton2 = new RelativeLayout(context);
        rightButton = new RelativeLayout(context);
        rightButton2 = new RelativeLayout(context);

        leftIcon = new ImageView(context);
        leftIcon2 = new ImageView(context);
        rightIcon = new ImageView(context);
        rightIcon2 = new ImageView(context);

        titleView = new TextView(context);
        // 属性索引：0 左按钮，1 左按钮2，2 右按钮，3 右按钮2，4 右标题，5 标题，6 标题颜色
        titleView.setTextColor(typedArray.getColor(6, context.getResources().getColor(R.color.color_top_bar_title)));
        // setTextSize is given sp units here, so the pixel dimension is passed through
        // DensityUtil.px2sp first.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.px2sp(getContext(), getResources().getDimension(R.dimen.top_bar_title_size)));
        titleView.setGravity(Gravity.CENTER);

        rightTitleView = new TextView(context);
        // Starts light grey, the same colour setRightButtonEnable uses for the disabled state,
        // because a right label leaves the button disabled.
        rightTitleView.setTextColor(Color.LTGRAY);
        rightTitleView.setGravity(Gravity.CENTER);
        rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.px2sp(getContext(), getResources().getDimension(R.dimen.top_bar_right_title_size)));
        rightTitleView.setGravity(Gravity.CENTER);

        // Buttons are added before icons and texts, so icons and labels draw on top of the button
        // areas.
        addView(leftButton);
        addView(leftButton2);
        addView(rightButton);
        addView(rightButton2);

        addView(leftIcon);
        addView(leftIcon2);
        addView(rightIcon);
        addView(rightIcon2);

        addView(titleView);
        addView(rightTitleView);

        // A missing attribute gives -1, which fails the > 0 test and hides the slot. Only the left
        // button gets its click handler here; the other three are wired after recycle whether or
        // not they have an icon.
        int resId = typedArray.getResourceId(0, -1);
        if (resId > 0) {
            leftIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            leftIcon.setImageResource(resId);
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftButtonListener != null) {

                        leftButtonListener.onClick(leftButton);
                    }
                }
            });
        } else {
            leftButton.setVisibility(GONE);
        }

        resId = typedArray.getResourceId(1, -1);
        if (resId > 0) {
            leftIcon2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            leftIcon2.setImageResource(resId);
        } else {
            leftButton2.setVisibility(GONE);
        }

        resId = typedArray.getResourceId(2, -1);
        if (resId > 0) {
            rightIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightIcon.setImageResource(resId);
        } else {
            rightButton.setVisibility(GONE);
        }

        resId = typedArray.getResourceId(3, -1);
        if (resId > 0) {
            rightIcon2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            rightIcon2.setImageResource(resId);
        } else {
            rightButton2.setVisibility(GONE);
        }

        // The title is read only as a resource reference, so a literal string at this index leaves
        // the title empty.
        resId = typedArray.getResourceId(5, -1);
        if (resId > 0) {
            titleView.setText(getResources().getString(resId));
        }

        // This index may hold a string resource or a plain string. Either way the right button is
        // shown but disabled until setRightButtonEnable or setRightButtonHidden turns it on.
        resId = typedArray.getResourceId(4, -1);
        if (resId > 0) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setEnabled(false);
            rightTitleView.setText(context.getResources().getString(resId));
        } else {
            String rightTitle = typedArray.getString(4);
            if (rightTitle != null && !"".equals(rightTitle)) {
                rightButton.setVisibility(VISIBLE);
                rightButton.setEnabled(false);
                rightTitleView.setText(rightTitle);
            }
        }

        typedArray.recycle();

        // The handlers read the listener fields at click time, so setters called after
        // construction still take effect.
        leftButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftButton2Listener != null) {
                    leftButton2Listener.onClick(leftButton2);
                }
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightButtonListener != null) {
                    rightButtonListener.onClick(rightButton);
                }
            }
        });

        rightButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightButton2Listener != null) {
                    rightButton2Listener.onClick(rightButton2);
                }
            }
        });
    }

    private void updateSizes() {
        // Runs from onMeasure after super has set the measured size, so it sees the final bar
        // height.
        barHeight = getMeasuredHeight();

        iconSize = (int) getResources().getDimension(R.dimen.top_bar_icon_size);
        // Example: a 40px bar with a 48px dimension gives 40px icons.
        iconSize = iconSize > barHeight ? barHeight : iconSize;
    }

    public ImageView getIconRightView() {
        return rightIcon;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // RelativeLayout places the children first, and every one of them is then laid out again
        // below, so the manual slots are what shows.
        super.onLayout(changed, l, t, r, b);
        // The button is barHeight tall in a bar of the same height, so centring puts its top at 0.
        leftButton.layout(0, (getMeasuredHeight() - leftButton.getMeasuredHeight()) / 2,
                leftButton.getMeasuredWidth(), (getMeasuredHeight() - leftButton.getMeasuredHeight()) / 2 + leftButton.getMeasuredHeight());

        // The second left slot sits directly right of the first and is one button width wide.
        leftButton2.layout(leftButton.getMeasuredWidth(), (getMeasuredHeight() - leftButton.getMeasuredHeight()) / 2,
                leftButton.getMeasuredWidth() * 2, (getMeasuredHeight() - leftButton.getMeasuredHeight()) / 2 + leftButton.getMeasuredHeight());

        // This slot is flush with the right edge, and rightButton2 sits one button width to its
        // left.
        rightButton.layout(getMeasuredWidth() - rightButton.getMeasuredWidth(), (getMeasuredHeight() - leftButton.getMeasuredHeight()) / 2,
                getMeasuredWidth(), (getMeasuredHeight() - leftButton.getMeasuredHeight()) / 2 + leftButton.getMeasuredHeight());

        rightButton2.layout(getMeasuredWidth() - rightButton.getMeasuredWidth() * 2, (getMeasuredHeight() - rightButton2.getMeasuredHeight()) / 2,
                getMeasuredWidth() - rightButton.getMeasuredWidth(), (getMeasuredHeight() - rightButton2.getMeasuredHeight()) / 2 + rightButton2.getMeasuredHeight());

        // The title starts one button width in and is measured two bar heights narrower than the
        // bar, so it is centred. With width 1080 and height 144 it spans 144 to 936.
        titleView.layout(leftButton.getMeasuredWidth(), (getMeasuredHeight() - titleView.getMeasuredHeight()) / 2,
                leftButton.getMeasuredWidth() + titleView.getMeasuredWidth(), (getMeasuredHeight() - titleView.getMeasuredHeight()) / 2 + titleView.getMeasuredHeight());

        // Icons are placed after their buttons because getLeft reads the position just set. The
        // vertical offset uses the button height, which equals the bar height, so a 72px icon in a
        // 144px bar gets a top of 36.
        leftIcon.layout(leftButton.getLeft() + (leftButton.getMeasuredWidth() - leftIcon.getMeasuredWidth()) / 2, (leftButton.getMeasuredHeight() - leftIcon.getMeasuredHeight()) / 2,
                leftButton.getLeft() + (leftButton.getMeasuredWidth() - leftIcon.getMeasuredWidth()) / 2 + leftIcon.getMeasuredWidth(), (leftButton.getMeasuredHeight() - leftIcon.getMeasuredHeight()) / 2 + leftIcon.getMeasuredHeight());

        // Uses the first icon's offsets, shifted one button width to the right.
        leftIcon2.layout(leftButton.getLeft() + (leftButton.getMeasuredWidth() - leftIcon.getMeasuredWidth()) / 2 + leftButton.getMeasuredWidth(), (leftButton.getMeasuredHeight() - leftIcon.getMeasuredHeight()) / 2,
                leftButton.getLeft() + (leftButton.getMeasuredWidth() - leftIcon.getMeasuredWidth()) / 2 + leftIcon.getMeasuredWidth() + leftButton.getMeasuredWidth(), (leftButton.getMeasuredHeight() - leftIcon.getMeasuredHeight()) / 2 + leftIcon.getMeasuredHeight());

        rightIcon.layout(rightButton.getLeft() + (rightButton.getMeasuredWidth() - rightIcon.getMeasuredWidth()) / 2, (rightButton.getMeasuredHeight() - rightIcon.getMeasuredHeight()) / 2,
                rightButton.getLeft() + (rightButton.getMeasuredWidth() - rightIcon.getMeasuredWidth()) / 2 + rightIcon.getMeasuredWidth(), (rightButton.getMeasuredHeight() - rightIcon.getMeasuredHeight()) / 2 + rightIcon.getMeasuredHeight());

        rightIcon2.layout(rightButton2.getLeft() + (rightButton2.getMeasuredWidth() - rightIcon2.getMeasuredWidth()) / 2, (rightButton2.getMeasuredHeight() - rightIcon2.getMeasuredHeight()) / 2,
                rightButton2.getLeft() + (rightButton2.getMeasuredWidth() - rightIcon2.getMeasuredWidth()) / 2 + rightIcon2.getMeasuredWidth(), (rightButton2.getMeasuredHeight() - rightIcon2.getMeasuredHeight()) / 2 + rightIcon2.getMeasuredHeight());

        // The label fills the rightButton slot at the right edge and draws over its icon area.
        rightTitleView.layout(getMeasuredWidth() - rightTitleView.getMeasuredWidth(), (getMeasuredHeight() - rightTitleView.getMeasuredHeight()) / 2,
                getMeasuredWidth(), (getMeasuredHeight() - rightTitleView.getMeasuredHeight()) / 2 + rightTitleView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateSizes();

        leftButton.measure(MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        leftButton2.measure(MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        rightButton.measure(MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        rightButton2.measure(MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));

        leftIcon.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
        leftIcon2.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
        rightIcon.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
        rightIcon2.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));

        // The title gets the full bar height and all of the width except two button squares; its
        // gravity centres the text.
        titleView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - barHeight * 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        rightTitleView.measure(MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
    }

    public void setOnLeftButton2ClickListener(TopBarClickListener listener) {
        this.leftButton2Listener = listener;
    }

    public void setOnLeftButtonClickListener(TopBarClickListener listener) {
        this.leftButtonListener = listener;
    }

    public void setOnRightButton2ClickListener(TopBarClickListener listener) {
        this.rightButton2Listener = listener;
    }

    public void setOnRightButtonClickListener(TopBarClickListener listener) {
        this.rightButtonListener = listener;
    }

    /**
     * Switches the label between white when enabled and light grey when disabled.
     */
    public void setRightButtonEnable(boolean enable) {
        rightButton.setEnabled(enable);
        rightTitleView.setTextColor(enable ? Color.WHITE : Color.LTGRAY);
    }

    /**
     * Hides the label and icon and disables the button, but the container keeps its own
     * visibility.
     */
    public void setRightButtonHidden(boolean hidden) {
        rightButton.setEnabled(!hidden);
        rightTitleView.setVisibility(hidden ? GONE : VISIBLE);
        rightIcon.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setRightButtonText(int resId) {
        rightTitleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Receives the clicked slot container, not the icon drawn over it.
     */
    public interface TopBarClickListener {
        void onClick(View v);
    }

}
