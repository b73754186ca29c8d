/*
 * Shows four square buttons labelled 1 to 4 in a vertical column and tracks which one is
 * highlighted. The constructor builds and adds the buttons and wires their clicks. Once a listener
 * is registered, each click moves the highlight to the clicked button and reports its zero-based
 * index. setSelectedIndex moves the highlight without notifying anyone. onMeasure sizes every
 * button to the same square, and onLayout centres them horizontally with equal vertical gaps.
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

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class WakeupChannelView extends ViewGroup {
    /**
     * First through fourth are laid out top to bottom and map to indexes 0 to 3, both in the
     * listener and in setSelectedIndex.
     */
    TextView firstChannel, secondChannel, thirdChannel, fourthChannel;

    /**
     * Null until setOnItemClickListener is called; while it is null, clicks neither move the
     * highlight nor report anything.
     */
    private OnItemClickListener listener;

    public WakeupChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        firstChannel = new TextView(context);
        secondChannel = new TextView(context);
        thirdChannel = new TextView(context);
        fourthChannel = new TextView(context);

        // All four start with the unpressed background, so nothing is highlighted until a click or
        // setSelectedIndex.
        firstChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
        secondChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
        thirdChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
        fourthChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);

        firstChannel.setText("1");
        firstChannel.setGravity(Gravity.CENTER);
        firstChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        firstChannel.setTextColor(Color.WHITE);

        secondChannel.setText("2");
        secondChannel.setGravity(Gravity.CENTER);
        secondChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        secondChannel.setTextColor(Color.WHITE);

        thirdChannel.setText("3");
        thirdChannel.setGravity(Gravity.CENTER);
        thirdChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        thirdChannel.setTextColor(Color.WHITE);

        fourthChannel.setText("4");
        fourthChannel.setGravity(Gravity.CENTER);
        fourthChannel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        fourthChannel.setTextColor(Color.WHITE);

        // Added in this order, so getChildAt(0) to getChildAt(3) return the first to fourth
        // button.
        addView(firstChannel);
        addView(secondChannel);
        addView(thirdChannel);
        addView(fourthChannel);

        firstChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other three buttons are reset before the listener runs, so a callback that
                // inspects or changes the highlight starts from the new state.
                if (listener != null) {
                    firstChannel.setBackgroundResource(R.drawable.bg_wakeup_pressed);
                    secondChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    thirdChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    fourthChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);

                    // Index 0 is the top button; the second, third and fourth handlers below pass
                    // 1, 2 and 3 in the same way.
                    listener.onItemClick(v, 0);
                }
            }
        });
        secondChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    firstChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    secondChannel.setBackgroundResource(R.drawable.bg_wakeup_pressed);
                    thirdChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    fourthChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);

                    listener.onItemClick(v, 1);
                }
            }
        });
        thirdChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    firstChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    secondChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    thirdChannel.setBackgroundResource(R.drawable.bg_wakeup_pressed);
                    fourthChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);

                    listener.onItemClick(v, 2);
                }
            }
        });
        fourthChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    firstChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    secondChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    thirdChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
                    fourthChannel.setBackgroundResource(R.drawable.bg_wakeup_pressed);

                    listener.onItemClick(v, 3);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Four equal squares leave five equal gaps. For example, height 300 and a 40-pixel square
        // give (300 - 160) / 5 = 28. A height below four squares makes the gap negative, and the
        // buttons then overlap.
        int gap = (getMeasuredHeight() - DensityUtil.dpToPx(getContext(), 40) * 4) / 5;

        // Button k (1 to 4) has its top at gap*k + square*(k-1). With the numbers above the tops
        // are 28, 96, 164 and 232, leaving 28 below the last button. The left edge is (width -
        // square) / 2, which centres each button.
        firstChannel.layout((getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2, gap,
                (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2 + DensityUtil.dpToPx(getContext(), 40), gap + DensityUtil.dpToPx(getContext(), 40));
        secondChannel.layout((getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2,  gap * 2 + DensityUtil.dpToPx(getContext(), 40),
                (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2 + DensityUtil.dpToPx(getContext(), 40), gap * 2 + DensityUtil.dpToPx(getContext(), 40) * 2);
        thirdChannel.layout((getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2,  gap * 3 + DensityUtil.dpToPx(getContext(), 40) * 2,
                (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2 + DensityUtil.dpToPx(getContext(), 40), gap * 3 + DensityUtil.dpToPx(getContext(), 40) * 3);
        fourthChannel.layout((getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2,  gap * 4 + DensityUtil.dpToPx(getContext(), 40) * 3,
                (getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 40)) / 2 + DensityUtil.dpToPx(getContext(), 40), gap * 4 + DensityUtil.dpToPx(getContext(), 40) * 4);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this group's own size from the specs. The buttons are then measured
        // exactly to the square onLayout places them in, whatever their text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        firstChannel.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
        secondChannel.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
        thirdChannel.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
        fourthChannel.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
    }

    /**
     * Setting a listener enables click handling; passing null turns clicks back into no-ops.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the highlight from code. Unlike a click, it never calls the listener and works with no
     * listener set.
     */
    public void setSelectedIndex(int index) {
        // All four are reset first, so any index outside 0 to 3 leaves no button highlighted.
        firstChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
        secondChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
        thirdChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);
        fourthChannel.setBackgroundResource(R.drawable.bg_wakeup_unpress);

        TextView button;

        if (index == 0)
            button = firstChannel;
        else if (index == 1)
            button = secondChannel;
        else if (index == 2)
            button = thirdChannel;
        else if (index == 3)
            button = fourthChannel;
        else
            return;

        button.setBackgroundResource(R.drawable.bg_wakeup_pressed);
    }

    /**
     * Receives the clicked button view and its index, from 0 for the top button to 3 for the
     * bottom.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int item);
    }
}
