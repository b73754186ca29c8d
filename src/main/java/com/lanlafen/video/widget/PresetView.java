/*
 * Builds a vertical panel: a three-column grid fed by PresetAdapter and, below it, a row of two
 * equal-width buttons. Grid taps, long presses and both button clicks are forwarded to the single
 * PresetViewListener set through setOnPresetViewListener. Until a listener is set, clicks do
 * nothing and the grid callbacks return false. loadPresets hands the device id straight to the
 * adapter.
 */
package com.lanlafen.video.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.adapter.PresetAdapter;
import com.lanlafen.model.PresetDb;
import com.x.ifhome.R;

/**
 * The presets panel of the live views (tool "presets" in JTopRecyclerView): the device's presets
 * as a three-column grid of snapshots (PresetAdapter), with buttons to add a preset and to clear
 * them all. A tap calls the preset, a long press offers to set or delete it.
 */
public class PresetView extends LinearLayout {

    private final PresetAdapter adapter;
    private PresetViewListener listener;

    public PresetView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 3));
        // The adapter gets the screen width in pixels as read at construction, not the grid's own
        // measured width.
        adapter = new PresetAdapter(context, context.getResources().getDisplayMetrics().widthPixels);
        grid.setAdapter(adapter);
        // Height 0 with weight 1 makes the grid fill whatever height the button row leaves.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        adapter.setListener(new PresetAdapter.PresetListener() {
            @Override
            public boolean onPresetClicked(int index) {
                // The listener's answer becomes the adapter callback's result, and it is false
                // when no listener is set.
                return listener != null && listener.onPresetCall(index);
            }

            @Override
            public boolean onPresetLongClicked(int index, PresetDb.PresetEntry entry) {
                return listener != null && listener.onPresetLongClick(index, entry);
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        Button addButton = new Button(context);
        addButton.setText(R.string.add_preset);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAddPreset();
            }
        });
        // Width 0 and weight 1 on both buttons split the row into two equal halves.
        buttons.addView(addButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button clearButton = new Button(context);
        clearButton.setText(R.string.clear_preset);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClearPresets();
            }
        });
        buttons.addView(clearButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Reads the device's presets (channel 0) again and redraws the grid. */
    public void loadPresets(String deviceId) {
        adapter.loadPresets(deviceId);
    }

    public void setOnPresetViewListener(PresetViewListener listener) {
        this.listener = listener;
    }

    /**
     * These are callbacks for the panel's four actions. Each returns a boolean, but only the two
     * grid callbacks pass theirs on; the button results are ignored.
     */
    public interface PresetViewListener {
        boolean onAddPreset();

        boolean onPresetLongClick(int presetIndex, PresetDb.PresetEntry entry);

        boolean onPresetCall(int presetIndex);

        boolean onClearPresets();
    }
}
