package com.lanlafen.lib.wheel;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a WheelView. A subclass overrides either getItemsCount/getItem or
 * getItemCount/getView; the first pair, which the wheel calls, hands on to the second.
 */
public abstract class BaseWheelAdapter {

    public int getItemsCount() {
        return getItemCount();
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        return getView(index, convertView, parent);
    }

    public int getItemCount() {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
