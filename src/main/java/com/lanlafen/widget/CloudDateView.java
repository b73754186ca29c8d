/*
 * Holds 361 day keys in a one-row horizontal grid, with today at position 0 and each later
 * position one day older. The adapter owns the keys and the selected index; both select and an
 * item click set that index and redraw every item. scrollToToday and selectDate report the new day
 * to the DateItemListener, setRecentSelectedDate does not, and a click reports whenever a listener
 * is set.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal strip of days for the cloud clip list, newest first: today and the 360 days before it
 * (the range of CloudMonthView). Each day is a cloud day key "yyyyMMdd" (DensityUtil.formatDate).
 */
public class CloudDateView extends RecyclerView {

    DateAdapter adapter;
    GridLayoutManager layoutManager;

    private DateItemListener itemListener;

    public CloudDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        addItemDecoration(new DateSpacingDecoration());
        adapter = new DateAdapter(context);
        setAdapter(adapter);
        // Position 0 is today, so the strip opens on today, which is also the initial
        // selectedIndex.
        scrollToPosition(0);
    }

    public void setOnItemListener(DateItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface DateItemListener {
        void onItemClick(View v, String dateString);
    }

    public String getSelectedDate() {
        // This cannot go out of range: selectedIndex starts at 0 and only ever takes positions
        // that come from the list.
        return adapter.dates.get(adapter.selectedIndex);
    }

    /** Selects today and reports it. */
    public void scrollToToday() {
        select(0, true);
    }

    /** Selects the newest listed day of the given month (1-12) and reports it. */
    public void selectDate(int year, int month) {
        // The format pads the year to four digits and the month to two, so month 3 ends the prefix
        // in "03". Because the list runs newest first, the first match is the latest listed day of
        // that month, and a month outside the range selects nothing.
        String prefix = String.format(Locale.US, "%04d%02d", year, month);
        for (int i = 0; i < adapter.dates.size(); i++) {
            if (adapter.dates.get(i).startsWith(prefix)) {
                select(i, true);
                return;
            }
        }
    }

    /** Selects the given day key without reporting it; unknown keys are ignored. */
    public void setRecentSelectedDate(String dateString) {
        // indexOf compares exact strings, so the key must match a listed key character for
        // character.
        int i = adapter.dates.indexOf(dateString);
        if (i >= 0) {
            select(i, false);
        }
    }

    private void select(int position, boolean report) {
        adapter.setSelected(position);
        scrollToPosition(position);
        // The selection is set before the callback, so getSelectedDate already returns the new day
        // inside onItemClick.
        if (report && itemListener != null) {
            itemListener.onItemClick(this, adapter.dates.get(position));
        }
    }

    private class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

        Context context;
        LayoutInflater inflater;
        List<String> dates = new ArrayList<>();
        int selectedIndex = 0;

        class DateViewHolder extends RecyclerView.ViewHolder {
            public TextView textName;

            public DateViewHolder(View itemView) {
                super(itemView);
                textName = itemView.findViewById(R.id.text_name);
            }
        }

        public DateAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            Calendar calendar = Calendar.getInstance();
            // i runs from 0 to 360 inclusive, giving 361 keys. The calendar steps back one day
            // after each key, and Calendar handles the month and year rollovers.
            for (int i = 0; i <= 360; i++) {
                dates.add(DensityUtil.formatDate(calendar.getTimeInMillis()));
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        @Override
        public void onBindViewHolder(final DateViewHolder holder, final int position) {
            String date = dates.get(position);
            // "yyyyMMdd" is shown as "MM/dd".
            holder.textName.setText(date.substring(4, 6) + "/" + date.substring(6, 8));
            // Colour alone marks the selection; setSelected's notifyDataSetChanged rebinds the
            // visible items so the colour moves.
            holder.textName.setTextColor(position == selectedIndex ? 0xff159fe7 : 0xff212121);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position is captured in the listener; it stays valid because the
                    // list never changes after construction.
                    setSelected(position);
                    if (itemListener != null) {
                        itemListener.onItemClick(v, dates.get(position));
                    }
                }
            });
        }

        @Override
        public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycler_item_cloud_date, parent, false);
            return new DateViewHolder(view);
        }

        public void setSelected(int position) {
            selectedIndex = position;
            // A full refresh is needed because both the old and the new selected item change
            // colour.
            notifyDataSetChanged();
        }
    }

    private class DateSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Spacing is given in dp and converted for each item: 4 above, 6 on the left, 5 below
            // and none on the right.
            outRect.top = DensityUtil.dip2px(getContext(), 4);
            outRect.left = DensityUtil.dip2px(getContext(), 6);
            outRect.bottom = DensityUtil.dip2px(getContext(), 5);
        }
    }
}
