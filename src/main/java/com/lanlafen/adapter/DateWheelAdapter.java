/*
 * Supplies a wheel picker with the consecutive integers from minValue to maxValue inclusive, one
 * per row, as text. With 1 and 31 there are 31 rows, and position 0 shows 1.
 */
package com.lanlafen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlafen.lib.wheel.BaseWheelAdapter;
import com.x.ifhome.R;

public class DateWheelAdapter extends BaseWheelAdapter {

    Context context;
    int minValue;
    int maxValue;

    public DateWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemCount() {
        // Inclusive range: 2000 to 2030 gives 31 rows.
        return maxValue - minValue + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. Otherwise the offered
            // view is reused and only its text changes.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_wheel_date, null);
        }
        TextView textView = convertView.findViewById(R.id.text);
        // Position 0 maps to minValue, and each later position adds one.
        textView.setText(String.valueOf(minValue + position));
        return convertView;
    }
}
