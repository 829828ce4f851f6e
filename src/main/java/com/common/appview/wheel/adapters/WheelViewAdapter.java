package com.common.appview.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Item source for a wheel view, which builds rows through getItem and can recycle a row passed
 * back as convertView.
 */
public interface WheelViewAdapter {

    /**
     * Returns a view for an index outside the data, letting the wheel fill space beyond the first
     * and last items.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a View that corresponds to the specified position in the wheel
     *
     * @param index      the item index
     * @param convertView the old view to reuse if possible. If null, new View should be returned
     * @param parent      the parent ViewGroup that is used for inflating
     * @return the wheel item View
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     *
     * @param observer the observer which will receive callbacks when the data
     *                 change
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with
     * this adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);

}
