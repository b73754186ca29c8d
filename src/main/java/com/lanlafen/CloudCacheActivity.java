/*
 * Shows cached cloud items in a single-column list that can be filtered by tag and edited for bulk
 * deletion. CloudCacheAdapter holds the items, the selection and the tags. The tab bar starts with
 * an All tab at position 0, which maps to an empty filter, followed by one tab per tag from the
 * adapter. selectedTag remembers the current filter so it can be reapplied after a deletion, and
 * the counter shows selected over visible items, such as (2/5).
 */
package com.lanlafen;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.adapter.CloudCacheAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.widget.CloudTabView;
import com.lanlafen.widget.JTopBar;
import com.x.ifhome.R;

public class CloudCacheActivity extends BaseActivity {
    RecyclerView recyclerView;
    CloudCacheAdapter adapter;
    GridLayoutManager layoutManager;
    JTopBar topBar;
    CloudTabView cloudTabView;
    LinearLayout editLayout;
    RelativeLayout deleteLayout;
    TextView selectCountText;

    /**
     * Tracks whether the top-bar button currently means Edit or Cancel.
     */
    boolean editMode = false;
    String selectedTag = "";

    @Override
    protected void initViews() {
        adapter = new CloudCacheAdapter(this.context);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new BottomSpacingDecoration());
        // A single span makes the grid a plain vertical list.
        layoutManager = new GridLayoutManager(this.context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Starts with the empty filter, matching the All tab at position 0.
        adapter.filterByTag(selectedTag);

        cloudTabView = findViewById(R.id.cloudTabView);
        cloudTabView.addTab(context.getString(R.string.all));
        for( String tab : adapter.getTags() ) {
            cloudTabView.addTab(tab);
        }
        cloudTabView.setOnItemListener(new CloudTabView.TabItemListener() {
            @Override
            public void onItemClick(View view, int position, String tag) {
                // Position 0 is the All tab, so its label is ignored and the empty filter is used;
                // other positions filter by their own label.
                if( position == 0 ) {
                    selectedTag = "";
                    adapter.filterByTag("");
                } else {
                    selectedTag = tag;
                    adapter.filterByTag(tag);
                }
                // After a filter change the counter shows zero selected out of the newly visible
                // items.
                selectCountText.setText(context.getString(R.string.selected) + "(0/" + adapter.getItemCount() + ")");
            }
        });
        adapter.setSelectionListener(new CloudCacheAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int i) {
                selectCountText.setText(context.getString(R.string.selected) + "(" + i + "/" + adapter.getItemCount() + ")");
            }
        });

        topBar = findViewById(R.id.topBar);
        topBar.setRightButtonEnable(true);
        topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving edit mode hides the delete bar; entering it shows the bar with a zero
                // count before the adapter switches into edit mode.
                if( editMode ) {
                    editMode = false;
                    adapter.setEditMode(false);
                    editLayout.setVisibility(View.GONE);
                    topBar.setRightButtonText(R.string.edit);
                } else {
                    editMode = true;
                    selectCountText.setText(context.getString(R.string.selected) + "(0/" + adapter.getItemCount() + ")");
                    editLayout.setVisibility(View.VISIBLE);
                    topBar.setRightButtonText(R.string.cancel);
                    adapter.setEditMode(true);
                }
            }
        });
        // These views are looked up after the listeners above are registered, but they are set
        // before initViews returns, so the listeners find them when called.
        editLayout = findViewById(R.id.layout_edit);
        deleteLayout = findViewById(R.id.layout_delete_image);
        selectCountText = findViewById(R.id.text_select_number);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected the delete button does nothing, and no dialog appears.
                if( adapter.getSelectedCount() > 0 ) {
                    DialogUtils.showConfirmTextDialog(context, context.getString(R.string.delete_record_file), context.getString(R.string.sure_to_delete_selected_record) + "?",
                            context.getString(R.string.sure), context.getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            adapter.deleteSelected();
                            // Reapplying the saved tag refreshes the visible list after the
                            // deletion.
                            adapter.filterByTag(selectedTag);
                            // The current tag has no items left: rebuild the tabs and show all
                            if( adapter.getItemCount() <= 0 ) {
                                // Tabs are rebuilt from getTags after the empty filter is applied,
                                // so tags with no remaining items drop out, and position 0 is
                                // reselected to match.
                                cloudTabView.clearTabs();
                                cloudTabView.addTab(context.getString(R.string.all));
                                adapter.filterByTag("");
                                for( String tab : adapter.getTags() ) {
                                    cloudTabView.addTab(tab);
                                }
                                cloudTabView.setSelectedPosition(0);
                            }
                            // Both counts are read again from the adapter after the deletion
                            // instead of reusing earlier values.
                            selectCountText.setText(context.getString(R.string.selected) + "(" + adapter.getSelectedCount() + "/" + adapter.getItemCount() + ")");
                        }
                    });
                }
            }
        });
    }

    /**
     * Only sets the layout; initViews depends on it for every findViewById.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.activity_cloud_cache);
    }

    /**
     * Gives each item a one-pixel bottom offset; set overwrites whatever the super call wrote, so
     * the left, top and right offsets are always 0.
     */
    private class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, 1);
        }
    }
}
