package com.velbenix.levels.level3.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a WheelView.
 */
public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    /** The view of item index; convertView is a view this adapter gave before, or null. */
    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
