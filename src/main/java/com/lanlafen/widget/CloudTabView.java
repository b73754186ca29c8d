/*
 * A horizontally scrolling single row of text tabs whose labels live in the view's tabs list,
 * which the adapter reads directly for count, text and click data. addTab and clearTabs edit that
 * list and trigger a full rebind. One tab at a time is highlighted through the adapter's
 * selectedIndex, moved either by setSelectedPosition or by a tap, and a tap also reports the tab's
 * position and label to the listener.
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
import java.util.List;

public class CloudTabView extends RecyclerView {

    TabAdapter adapter;
    GridLayoutManager layoutManager;

    /**
     * Shared backing list: the adapter keeps no copy, so every change here must be followed by a
     * notify call on the adapter.
     */
    List<String> tabs = new ArrayList<>();

    private TabItemListener itemListener;

    public CloudTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context,1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        addItemDecoration(new TabSpacingDecoration());
        adapter = new TabAdapter(context);
        setAdapter(adapter);
        scrollToPosition(0);
    }

    public void setOnItemListener(TabItemListener itemListener){
        this.itemListener = itemListener;
    }

    public interface TabItemListener{
        void onItemClick(View v,int position,String data);
    }

    /**
     * There is no range check; a position outside the tabs simply leaves every tab unhighlighted.
     */
    public void setSelectedPosition(int position){
        adapter.setSelected(position);
    }

    /**
     * Duplicate names are kept as separate tabs.
     */
    public void addTab(String tabName){
        tabs.add(tabName);
        adapter.notifyDataSetChanged();
    }

    public void clearTabs(){
        // selectedIndex is reset here, so after refilling, the first tab shows as
        // highlighted.
        tabs.clear();
        adapter.selectedIndex = 0;
        adapter.notifyDataSetChanged();
    }

    private class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

        Context context;
        LayoutInflater inflater;

        class TabViewHolder extends RecyclerView.ViewHolder {
            public TextView textName;
            public TabViewHolder(View itemView) {
                super(itemView);
                textName = itemView.findViewById(R.id.text_name);
            }
        }

        int defaultIndex = 1;
        /**
         * Starts at 0, so the first tab added is highlighted before any tap.
         */
        int selectedIndex = 0;

        public TabAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public void onBindViewHolder(final TabViewHolder holder, final int position) {
            // The highlighted tab is blue and the rest are near-black.
            if(position == selectedIndex){
                holder.textName.setTextColor(0xff159fe7);
            }else{
                holder.textName.setTextColor(0xff212121);
            }
            holder.textName.setText(tabs.get(position));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(position);
                    if(itemListener != null){
                        // The listener gets the position captured at bind time and the label
                        // currently stored at that position.
                        itemListener.onItemClick(v,position,tabs.get(position));
                    }
                }
            });
        }

        @Override
        public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.recycler_item_cloud_date,parent,false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Inflating against the parent without attaching still gives the view layout params,
            // so the 120dp tab width is set here once for each created holder.
            params.width = DensityUtil.dip2px(context,120);

            return new TabViewHolder(view);
        }

        public void setSelected(int position){
            selectedIndex = position;
            // Rebinding all tabs clears the old highlight and paints the new one.
            notifyDataSetChanged();
        }
    }

    private class TabSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            parent.getChildAdapterPosition(view);
            // Same spacing as the month picker cells: 4dp top, 6dp left, 5dp bottom.
            outRect.top = DensityUtil.dip2px(getContext(),4);
            outRect.left = DensityUtil.dip2px(getContext(),6);
            outRect.bottom = DensityUtil.dip2px(getContext(),5);
        }
    }
}
