/*
 * Supplies wheel items for the channel range start to end, reusing the given item view or
 * inflating one, and labels each item with the channel string, a colon and start plus the index.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlafen.lib.wheel.BaseWheelAdapter;
import com.x.ifhome.R;


public class ChannelWheelAdapter extends BaseWheelAdapter {
    Context context;
    int start, end;

    public ChannelWheelAdapter(Context context, int start, int end) {
        this.context = context;
        this.start = start;
        this.end = end;
    }

    @Override
    public int getItemsCount() {
        // The range includes both ends: start 1 and end 4 give 4 items, and end equal to start
        // minus one gives zero.
        return end - start + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_wheel_date, null);
        }
        TextView text = convertView.findViewById(R.id.text);
        if (index == 0)
            text.setText(R.string.all_channel);
        text.setText(context.getString(R.string.channel) + ":" + String.valueOf(start + index));
        return convertView;
    }
}
