/*
 * Defines the four sort orders for lists, each pairing a numeric id with a string resource for its
 * label, and builds the array of label strings.
 */
package com.torrera.addictometer.usage;

import android.content.Context;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.R;

public class SortOrder {

    public static final SortOrder BY_NAME = new SortOrder(1, R.string.sort_by_name);
    public static final SortOrder BY_RECENT_USE = new SortOrder(2, R.string.sort_by_recently_used);
    public static final SortOrder BY_LAUNCH_COUNT = new SortOrder(3, R.string.sort_by_launch_count);
    public static final SortOrder BY_USAGE_TIME = new SortOrder(4, R.string.sort_by_usage_time);

    /**
     * getLabels returns labels in this array's order, so index i in one matches index i in the
     * other.
     */
    public static final SortOrder[] ORDERS = {BY_NAME, BY_RECENT_USE, BY_LAUNCH_COUNT, BY_USAGE_TIME};

    public int id;
    public int labelResId;

    public SortOrder(int id, int labelResId) {
        this.id = id;
        this.labelResId = labelResId;
    }

    public static String[] getLabels() {
        Context context = AppDelegate.getInstance();
        int length = ORDERS.length;
        String[] labels = new String[length];
        for (int i = 0; i < length; i++) {
            labels[i] = context.getResources().getString(ORDERS[i].labelResId);
        }
        return labels;
    }
}
