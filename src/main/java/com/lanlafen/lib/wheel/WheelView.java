/*
 * Draws a vertical picker: the adapter's views for the current item and its neighbours are
 * measured and drawn one per row, shifted by scrollingOffset, which stays within one item height
 * of currentItem. Touch gestures and the Scroller both feed doScroll, which moves currentItem by
 * whole items and keeps the remainder in the offset. The animator runnable steps the Scroller once
 * a frame; when a drag or fling ends, justify runs a short settle onto the nearest item and
 * finishScrolling then tells the listeners. A cyclic wheel wraps indices through normalize;
 * otherwise they clamp and the offset stops at the ends.
 */
package com.lanlafen.lib.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. The adapter's item views are drawn one above the other with the
 * current item in the centre; dragging or flinging turns the wheel, and when it stops it settles
 * on the nearest item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    /**
     * Rows the view is split into; onDraw also draws one more above and one below, hence the seven
     * item-view slots.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    /**
     * Delay between animator steps, about one frame at 60 Hz.
     */
    private static final int FRAME_MS = 16;

    private BaseWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /** How far, in px, the wheel has turned past currentItem towards the next item. */
    private int scrollingOffset;
    /**
     * True from the first startScrolling until finishScrolling, so listeners get one start and one
     * finish per movement.
     */
    private boolean scrollingPerformed;
    /**
     * Set while the settle started by justify runs, so that when it ends the animator finishes
     * instead of settling again.
     */
    private boolean justifying;
    /**
     * Scroller position already applied; the animator passes doScroll only the change since the
     * previous step.
     */
    private int lastScrollY;

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * Views the adapter returned per slot, handed back as convertView the next time that slot is
     * drawn.
     */
    private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
    private final Paint linePaint = new Paint();
    private Scroller scroller;
    private GestureDetector gestureDetector;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        linePaint.setColor(0xff2f90d7);
        // One density-independent pixel wide.
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a fling or settle in progress, so the finger takes over from the
                // position reached. animator is already set here, as field initializers run before
                // the constructor body calls init.
                scroller.forceFinished(true);
                removeCallbacks(animator);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which raises scrollingOffset and
                // turns towards later items; the fractional part of each step is dropped.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at Scroller y 0, so lastScrollY restarts there.
                lastScrollY = 0;
                justifying = false;
                int max = Integer.MAX_VALUE / 2;
                // Velocity is negated so a downward fling turns towards earlier items, as a
                // downward drag does. Bounds of half Integer.MAX_VALUE leave the fling practically
                // unlimited while keeping y - lastScrollY inside int range.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
                post(animator);
                return true;
            }
        });
    }

    public void setViewAdapter(BaseWheelAdapter adapter) {
        this.adapter = adapter;
        // Cached views came from the old adapter and must not reach the new one as convertView.
        for (int i = 0; i < itemViews.length; i++)
            itemViews[i] = null;
        requestLayout();
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the item at index in the centre. Out of range, a cyclic wheel wraps and another clamps. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // currentItem is left as it is; this also keeps a cyclic normalize from dividing by zero.
        if (count == 0)
            return;
        currentItem = normalize(index, count);
        scrollingOffset = 0;
        invalidate();
    }

    /**
     * Callers ensure count > 0. Cyclic: index -1 with count 10 gives -1 % 10 = -1, plus 10 = 9,
     * and 23 gives 3. Non-cyclic: 23 clamps to 9 and -1 to 0.
     */
    private int normalize(int index, int count) {
        if (cyclic) {
            index %= count;
            return index < 0 ? index + count : index;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Turns the wheel by itemsToScroll items (negative turns back) over time ms. */
    public void scroll(int itemsToScroll, int time) {
        scroller.forceFinished(true);
        removeCallbacks(animator);
        lastScrollY = 0;
        justifying = false;
        // Subtracting the current offset makes the turn end exactly on an item. Example: item
        // height 80, offset 30, scroll(2, t) moves 130 px; doScroll then reaches offset 160,
        // advances two items and leaves offset 0.
        scroller.startScroll(0, 0, 0, itemsToScroll * getItemHeight() - scrollingOffset, time);
        post(animator);
        // Last, as a listener may start another scroll, which then replaces this one.
        startScrolling();
    }

    private int getItemHeight() {
        // Once laid out the height is split into VISIBLE_ITEMS rows; before that 40 dp is used,
        // which onMeasure relies on for the wanted height.
        if (getHeight() > 0)
            return getHeight() / VISIBLE_ITEMS;
        return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            // Listeners are called over a copy, so one may add a listener during its callback.
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners))
                listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners))
                listener.onScrollingFinished(this);
        }
        invalidate();
    }

    /** Moves the wheel by delta px; whole items passed move currentItem. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0)
            return;
        int itemHeight = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates towards zero, so after the step the offset stays between
        // -itemHeight and itemHeight, with the sign of the movement.
        int steps = scrollingOffset / itemHeight;
        int target = currentItem + steps;
        if (cyclic) {
            // Example: count 10, currentItem 9, item height 80, offset 100: steps 1, target 10
            // wraps to 0, offset 20.
            currentItem = normalize(target, count);
            scrollingOffset -= steps * itemHeight;
        } else {
            // Only the items actually moved are taken off the offset. Example: count 10,
            // currentItem 9, offset 100: target 10 clamps to 9, the offset stays 100 and the end
            // check below sets it to 0.
            int clamped = normalize(target, count);
            scrollingOffset -= (clamped - currentItem) * itemHeight;
            currentItem = clamped;
            // No turning past the ends.
            if ((currentItem == 0 && scrollingOffset < 0) || (currentItem == count - 1 && scrollingOffset > 0))
                scrollingOffset = 0;
        }
        invalidate();
    }

    /** Settles on the nearest item once the wheel slows down. */
    private void justify() {
        int itemHeight = getItemHeight();
        int offset = scrollingOffset;
        // Past half an item the settle goes on to the neighbour instead. Example: item height 80,
        // offset 50 becomes -30, so the wheel turns 30 px further and doScroll steps to the next
        // item; offset 30 turns back 30 px onto the current one.
        if (Math.abs(offset) > itemHeight / 2)
            offset += offset > 0 ? -itemHeight : itemHeight;
        if (offset == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollY = 0;
        // Turning by -offset brings the offset to 0 over 200 ms.
        scroller.startScroll(0, 0, 0, -offset, 200);
        post(animator);
    }

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // Still moving, so the next step comes a frame later. A drag or fling that ends gets
            // one settle; when the settle ends the offset is zeroed so the wheel rests exactly on
            // currentItem, and listeners hear the finish.
            if (more && !scroller.isFinished()) {
                postDelayed(this, FRAME_MS);
            } else if (!justifying) {
                justify();
            } else {
                justifying = false;
                scrollingOffset = 0;
                finishScrolling();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty, the wheel consumes the touch and ignores it.
        if (!isEnabled() || getItemsCount() == 0)
            return true;
        // Keeps a scrolling parent from taking over the drag.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        boolean handled = gestureDetector.onTouchEvent(event);
        // Runs after the detector has seen the lift: if that started a fling the Scroller is busy
        // and the animator settles later; a drag that ends without a fling settles here.
        if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished() && scrollingPerformed)
            justify();
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before layout getItemHeight gives 40 dp, so the wanted height is 200 dp and the width 60
        // dp plus the minimum, each limited by the parent's spec.
        int height = resolveSize(VISIBLE_ITEMS * getItemHeight(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth() + (int) (60 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0)
            return;
        int itemHeight = getItemHeight();
        int centerTop = (getHeight() - itemHeight) / 2;
        // half is 3, so i runs from -3 to 3: seven rows in slots 0 to 6, one past each edge for
        // the row sliding in while the wheel turns.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic)
                index = normalize(index, count);
            else if (index < 0 || index >= count)
                continue;
            int slot = i + half;
            // No parent is passed; the item is measured and laid out here at the view's width and
            // one item height.
            View item = adapter.getItem(index, itemViews[slot], null);
            itemViews[slot] = item;
            if (item == null)
                continue;
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), itemHeight);
            // Example: height 400 gives item height 80 and centerTop 160; the row below the centre
            // with offset 20 is drawn at 160 + 80 - 20 = 220.
            int top = centerTop + i * itemHeight - scrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            // Items fade towards the edges.
            float distance = Math.abs(top - centerTop) / (float) (itemHeight * half);
            // distance is measured in units of three rows: 80 px off centre with item height 80
            // gives 1/3 and alpha 0.67, and rows three or more away get the 0.2 floor.
            item.setAlpha(Math.max(0.2f, 1f - distance));
            item.draw(canvas);
            canvas.restore();
        }
        // Two lines mark the top and bottom of the centre row.
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }
}
