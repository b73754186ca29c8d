/*
 * A horizontally scrolling single-row picker whose adapter builds a fixed list when it is created.
 * The list holds two blank cells, a "recent 30 days" label cell, month cells counting back from
 * the current month to the month 360 days ago, and three more blank cells. Cells with the selected
 * flag set can be clicked and are drawn 80dp wide. Tapping one moves the highlight index and
 * reports the choice to the registered listener. The flag and the highlight are separate: the flag
 * marks which cells may be picked, while the adapter's selectedIndex marks the one highlighted
 * cell.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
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

public class CloudMonthView extends RecyclerView {

    MonthAdapter adapter;
    GridLayoutManager layoutManager;

    private MonthItemListener itemListener;

    public CloudMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A span count of 1 with horizontal orientation lays every cell out in one row.
        layoutManager = new GridLayoutManager(context,1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        addItemDecoration(new MonthSpacingDecoration());
        adapter = new MonthAdapter(context);
        setAdapter(adapter);
        // Index 2 is the recent-30-days label cell that loadDates already added in the adapter
        // constructor, so it starts highlighted.
        adapter.setSelected(2);
        scrollToPosition(0);
    }

    public void setOnItemListener(MonthItemListener itemListener){
        this.itemListener = itemListener;
    }

    public interface MonthItemListener{
        /**
         * For the label cell year and month are both 0; month cells pass their calendar year and a
         * 1-based month.
         */
        void onItemClick(View v,int year,int month);
    }

    private class MonthAdapter extends RecyclerView.Adapter<MonthAdapter.DateViewHolder> {

        Context context;
        LayoutInflater inflater;

        class DateViewHolder extends RecyclerView.ViewHolder {
            public TextView textName;
            public DateViewHolder(View itemView) {
                super(itemView);
                textName = itemView.findViewById(R.id.text_name);
            }
        }

        List<DateItem> dates = new ArrayList<>();

        int defaultSelection = 1;
        /**
         * Adapter position of the one highlighted cell; it is compared with positions at bind time
         * and is independent of DateItem.selected.
         */
        int selectedIndex = 0;

        public MonthAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
            loadDates(360);
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        @Override
        public void onBindViewHolder(final DateViewHolder holder, final int position) {
            final DateItem dateItem = dates.get(position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Label or blank cells that cannot be picked shrink to 50dp; month cells and the
            // pickable label cell take 80dp, so a greyed-out month is still 80dp wide.
            if(!dateItem.selected && dateItem.type == 1){
                params.width = DensityUtil.dip2px(context,50);
            }else{
                params.width = DensityUtil.dip2px(context,80);
            }
            holder.itemView.setLayoutParams(params);
            // Blue for the highlighted pickable cell, near-black for other pickable cells, grey
            // for any cell that cannot be picked.
            if(dateItem.selected){
                if(position == selectedIndex){
                    holder.textName.setTextColor(0xff159fe7);
                }else{
                    holder.textName.setTextColor(0xff212121);
                }
            }else{
                holder.textName.setTextColor(0xff999999);
            }
            if(dateItem.type == 1){
                holder.textName.setText(dateItem.label);
            }else{
                // Month cells show for example "2024/3"; the month is not zero-padded.
                holder.textName.setText(dateItem.year + "/" + dateItem.month);
            }
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DateItem mDateItem = dates.get(position);
                    // Taps on cells without the selected flag are ignored, so blank and
                    // out-of-range cells never move the highlight or reach the listener.
                    if(mDateItem.selected){
                        setSelected(position);
                        if(itemListener != null){
                            // Position 2 is the recent-30-days cell and is reported as year 0,
                            // month 0 rather than as a real date.
                            if(position == 2){
                                itemListener.onItemClick(v,0,0);
                            }else{
                                itemListener.onItemClick(v,mDateItem.year,mDateItem.month);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final DateItem dateItem = dates.get(viewType);
            View view = inflater.inflate(R.layout.recycler_item_cloud_date,parent,false);

            return new DateViewHolder(view);
        }

        public void setSelected(int position){
            selectedIndex = position;
            // A full rebind is needed because both the old and the new highlighted cell change
            // colour.
            notifyDataSetChanged();
        }

        /**
         * latestTime is a count of days: months at or after the month that many days ago become
         * pickable, while the list always stops at the month 360 days ago. The constructor passes
         * 360, so both limits fall on the same month.
         */
        public void loadDates(long latestTime){
            dates.clear();
            dates.add(new DateItem());
            dates.add(new DateItem());
            DateItem item = new DateItem(getContext().getString(R.string.recent_30_day));
            item.selected = true;
            dates.add(item);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            Log.e("qqq",year + " " + month + " " + calendar.getTime());

            // The leading 1000l makes the whole product a long, so large day counts do not
            // overflow as int milliseconds.
            calendar.setTimeInMillis(System.currentTimeMillis() - 1000l * 60 * 60 * 24 * latestTime);
            int month_latest = calendar.get(Calendar.MONTH) + 1;
            int year_latest = calendar.get(Calendar.YEAR);

            Log.e("qqq",year_latest + " " + month_latest + " " + calendar.getTime());

            calendar.setTimeInMillis(System.currentTimeMillis() - 1000l * 60 * 60 * 24 * 360);
            int month_ealiest = calendar.get(Calendar.MONTH) + 1;
            int year_ealiest = calendar.get(Calendar.YEAR);

            Log.e("qqq",year_ealiest + " " + month_ealiest + " " + calendar.getTime());

            // List up to 24 months back, stopping at the month 360 days ago; months within latestTime days are selectable
            int recent_count = 24;
            // Each pass adds the current month, steps back one month (rolling January into
            // December of the previous year), and when it lands on the earliest month adds that
            // one too and stops. Example: now 2024/3 with the month 360 days back being 2023/4
            // gives 2024/3 down to 2023/5 inside the loop, then 2023/4, 12 cells in all.
            while(true){
                if(recent_count > 0){
                    recent_count--;
                    item = new DateItem();
                    item.year = year;
                    item.month = month;
                    item.type = 0;
                    // year * 12 + month turns a date into one comparable month count, e.g. 2024/3
                    // becomes 24291 and 2023/4 becomes 24280, so 2024/3 is pickable against a
                    // 2023/4 limit.
                    if(year * 12 + month >= year_latest * 12 + month_latest){
                        item.selected = true;
                    }
                    dates.add(item);
                    Log.e("qqq","ss " + year + " " + month  + " " + item.selected);
                    if(--month == 0){
                        // In the earliest year a step back from January is clamped to month 1
                        // instead of rolling into the previous year.
                        if(year == year_ealiest){
                            month = 1;
                        }else{
                            year--;
                            month = 12;
                        }
                    }
                    if(year==year_ealiest && month == month_ealiest){
                        item = new DateItem();
                        item.year = year;
                        item.month = month;
                        item.type = 0;
                        if(year * 12 + month >= year_latest * 12 + month_latest){
                            item.selected = true;
                        }
                        dates.add(item);
                        Log.e("qqq","ss " + year + " " + month  + " " + item.selected);
                        break;
                    }
                }else{
                    break;
                }
            }
            // Trailing cells are unselectable type 1 items with empty labels, drawn 50dp wide with
            // no text.
            dates.add(new DateItem());
            dates.add(new DateItem());
            dates.add(new DateItem());

            notifyDataSetChanged();
        }
    }

    /**
     * One list cell: type 1 is a label or blank cell showing label, type 0 is a month cell showing
     * year/month, and selected marks the cell as pickable.
     */
    private class DateItem{
        public int year;
        public int month;
        public boolean selected = false;
        public int type = 1;
        public String label = "";

        public DateItem(){

        }

        public DateItem(String label){
            this.label = label;
        }
    }

    private class MonthSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            parent.getChildAdapterPosition(view);
            // Each cell gets 4dp above, 6dp to its left and 5dp below; no right offset is set.
            outRect.top = DensityUtil.dip2px(getContext(),4);
            outRect.left = DensityUtil.dip2px(getContext(),6);
            outRect.bottom = DensityUtil.dip2px(getContext(),5);
        }
    }
}
