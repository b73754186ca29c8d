/*
 * Draws a horizontal tab strip that gives each tab an equal share of the width and marks the
 * selected tab with a 1dp bar along the bottom. The tabs are either plain text tabs or inflated
 * icon tabs. setTabs or setTabsWithIcon rebuilds the children and resets the selection. After
 * that, onMeasure sizes the children, onLayout places them left to right and wires their clicks,
 * and onDraw recolours them and paints the bar at indicatorX. A click calls setSelectedAnim, which
 * slides indicatorX to the new slot, and then reports the index to TabViewListener.
 */
package com.lanlafen.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义tab栏
 */

public class JTabView extends ViewGroup {

    /**
     * Receives the index of a tab the user tapped. Calling setSelected or setSelectedAnim from
     * code never reaches it.
     */
    public interface TabViewListener {
        void onTabSelected(int index);
    }

    /**
     * These colours are static, so all instances share them, and each constructor overwrites the
     * selected and indicator colours for every tab view.
     */
    static int selectedColor = 0xff00695c;
    static int unselectedColor = 0xff999999;
    static int indicatorColor = 0xff00695c;

    private TabViewListener tabListener;

    /**
     * Every rebuild clears both lists. Measure, layout and draw check this list first and use
     * layoutTabs only when this one is empty.
     */
    List<TextView> textTabs = new ArrayList<TextView>();
    /**
     * Each entry is an inflated item that must contain views with the ids textView and imageView.
     */
    List<RelativeLayout> layoutTabs = new ArrayList<RelativeLayout>();

    int selectedIndex = 0;
    /**
     * Left edge of the indicator in pixels. The value -1 means not yet placed, and the next onDraw
     * then derives it from selectedIndex.
     */
    int indicatorX = -1;
    private Handler handler = new Handler(Looper.getMainLooper());

    Context context;

    public JTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroup skips onDraw by default, and onDraw is where tabs are recoloured and the
        // indicator is painted.
        setWillNotDraw(false);
        this.context = context;

        selectedColor = context.getResources().getColor(R.color.color_bar_title);
        indicatorColor = context.getResources().getColor(R.color.color_bar_title);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Counts only text tabs, so a strip built with setTabsWithIcon reports 0.
     */
    public int getTabSize() {
        return textTabs.size();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Colours and gravity are set again on every draw, so a new selectedIndex shows as soon as
        // invalidate runs.
        if (textTabs.size() > 0) {
            int index = 0;
            for (TextView textTab : textTabs) {
                textTab.setTextColor(index == selectedIndex ? selectedColor : unselectedColor);
                // A single tab is aligned left with 20dp padding instead of centred, and gets no
                // indicator.
                if (textTabs.size() == 1) {
                    textTab.setGravity(Gravity.CENTER_VERTICAL);
                    textTab.setPadding(DensityUtil.dp2px(context, 20), 0, 0, 0);
                } else {
                    textTab.setGravity(Gravity.CENTER);
                }
                index++;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorColor);

            // Lazy placement: with a width of 1080, 3 tabs and selectedIndex 2, indicatorX = 2 *
            // 1080 / 3 = 720.
            if (indicatorX < 0) {
                indicatorX = selectedIndex * getWidth() / textTabs.size();
            }
            if (textTabs.size() <= 1) {
                return;
            }
            // The bar is one tab wide and covers the bottom 1dp that onMeasure left free. In the
            // example above it runs from 720 to 1080.
            RectF rectF = new RectF(indicatorX, getHeight() - DensityUtil.dp2px(context, 1), indicatorX + getWidth() / textTabs.size(), getHeight());
            canvas.drawRect(rectF, paint);

        } else if (layoutTabs.size() > 0) {
            int index = 0;
            for (RelativeLayout layoutTab : layoutTabs) {
                // In icon mode the text view is hidden by setTabsWithIcon, but its colour and
                // gravity are still set as in text mode.
                TextView textTab = layoutTab.findViewById(R.id.textView);
                ImageView iconTab = layoutTab.findViewById(R.id.imageView);
                textTab.setTextColor(index == selectedIndex ? selectedColor : unselectedColor);
                if (layoutTabs.size() == 1) {
                    textTab.setGravity(Gravity.CENTER_VERTICAL);
                    textTab.setPadding(DensityUtil.dp2px(context, 20), 0, 0, 0);
                } else {
                    textTab.setGravity(Gravity.CENTER);
                }
                index++;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorColor);

            if (indicatorX < 0) {
                indicatorX = selectedIndex * getWidth() / layoutTabs.size();
            }
            if (layoutTabs.size() <= 1) {
                return;
            }
            RectF rectF = new RectF(indicatorX, getHeight() - DensityUtil.dp2px(context, 1), indicatorX + getWidth() / layoutTabs.size(), getHeight());
            canvas.drawRect(rectF, paint);

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (textTabs.size() > 0) {
            int size = textTabs.size();
            int index = 0;

            for (final TextView tab : textTabs) {
                final int position = index;
                // Tab i starts at i times the shared measured width, so the tabs sit edge to edge
                // from x 0.
                tab.layout(index * tab.getMeasuredWidth(), 0, index * tab.getMeasuredWidth() + tab.getMeasuredWidth(), tab.getMeasuredHeight());
                // Listeners are replaced on every layout pass. The captured position makes each
                // handler report its own index.
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedAnim(position);
                        if (tabListener != null) {
                            tabListener.onTabSelected(position);
                        }
                    }
                });
                index++;
            }
        } else if (layoutTabs.size() > 0) {
            int size = layoutTabs.size();
            int index = 0;
            for (final RelativeLayout tab : layoutTabs) {
                final int position = index;
                tab.layout(index * tab.getMeasuredWidth(), 0, index * tab.getMeasuredWidth() + tab.getMeasuredWidth(), tab.getMeasuredHeight());
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectedAnim(position);
                        if (tabListener != null) {
                            tabListener.onTabSelected(position);
                        }
                    }
                });
                index++;
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (textTabs.size() > 0) {
            int size = textTabs.size();
            // Integer division decides the share: a width of 1000 with 3 tabs gives 333 each and
            // leaves 1 pixel empty at the right.
            int width = getMeasuredWidth() / size;
            for (TextView tab : textTabs) {
                int viewWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                // Children are 1dp shorter than the strip, which keeps the bottom row free for the
                // indicator.
                int viewHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - DensityUtil.dp2px(context, 1), MeasureSpec.EXACTLY);
                tab.measure(viewWidth, viewHeight);
            }
        } else if (layoutTabs.size() > 0) {
            int size = layoutTabs.size();
            int width = getMeasuredWidth() / size;
            for (RelativeLayout tab : layoutTabs) {
                int viewWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int viewHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - DensityUtil.dp2px(context, 1), MeasureSpec.EXACTLY);
                tab.measure(viewWidth, viewHeight);
            }
        }
    }

    public void setSelected(int index) {
        selectedIndex = index;
        // Before the first layout the width is 0, so indicatorX is left as it is. After a rebuild
        // it is still -1, and onDraw places it later.
        if (getWidth() > 0) {
            if (textTabs.size() > 0) {
                indicatorX = selectedIndex * getWidth() / textTabs.size();
            } else if (layoutTabs.size() > 0) {
                indicatorX = selectedIndex * getWidth() / layoutTabs.size();
            }
        }
        invalidate();
    }

    /**
     * Slides the indicator from the current indicatorX to the target slot over 200 ms. If neither
     * list has tabs, the target is 0.
     */
    public void setSelectedAnim(int index) {
        selectedIndex = index;
        final int start = indicatorX;
        int end = 0;
        if (textTabs.size() > 0) {
            end = selectedIndex * getWidth() / textTabs.size();
        } else if (layoutTabs.size() > 0) {
            end = selectedIndex * getWidth() / layoutTabs.size();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value is written to indicatorX and a redraw is posted through the
                // main-looper handler, so the bar is painted at each step in between.
                Integer toMd = (Integer) animation.getAnimatedValue();
                indicatorX = toMd;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                });
            }
        });
        valueAnimator.start();
    }

    public void setTabViewListener(TabViewListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * TextView.setText(int) looks each value up as a string resource. Null or empty input returns
     * early and keeps the current tabs.
     */
    public void setTabs(int[] titles) {
        if (titles == null || titles.length == 0) {
            return;
        }
        removeAllViews();
        textTabs.clear();
        layoutTabs.clear();

        selectedIndex = 0;
        // With -1 the next onDraw puts the bar under tab 0 using the new tab count.
        indicatorX = -1;

        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(context);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles[i]);
            textTabs.add(tab);
            addView(tab);
        }
        requestLayout();
        invalidate();
    }

    public void setTabs(String[] titles) {
        if (titles == null || titles.length == 0) {
            return;
        }
        removeAllViews();
        textTabs.clear();
        layoutTabs.clear();

        selectedIndex = 0;
        indicatorX = -1;

        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(context);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setGravity(Gravity.CENTER);
            tab.setText(titles[i]);
            textTabs.add(tab);
            addView(tab);
        }
        requestLayout();
        invalidate();
    }

    /**
     * Each layout_tab_view_item has its text hidden and its image taken from resIds. Null or empty
     * input keeps the current tabs.
     */
    public void setTabsWithIcon(int[] resIds) {
        if (resIds == null || resIds.length == 0) {
            return;
        }
        removeAllViews();
        textTabs.clear();
        layoutTabs.clear();

        selectedIndex = 0;
        indicatorX = -1;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < resIds.length; i++) {
            // The item is inflated without a parent, so its size comes only from the exact specs
            // in onMeasure.
            RelativeLayout tab = (RelativeLayout) inflater.inflate(R.layout.layout_tab_view_item, null);
            TextView textView = tab.findViewById(R.id.textView);
            textView.setVisibility(GONE);
            ImageView imageView = tab.findViewById(R.id.imageView);
            imageView.setImageResource(resIds[i]);

            layoutTabs.add(tab);
            addView(tab);
        }
        requestLayout();
        invalidate();
    }
}
