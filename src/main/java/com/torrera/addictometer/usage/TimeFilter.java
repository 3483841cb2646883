/*
 * Defines six time ranges for usage data, each naming a string resource for its label. Each filter
 * computes its start time in epoch milliseconds only when asked, so the rolling windows move with
 * the clock. getLabels resolves the labels in FILTERS order.
 */
package com.torrera.addictometer.usage;

import android.content.Context;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.R;
import com.torrera.addictometer.helpers.DateUtils;

public abstract class TimeFilter {

    public abstract long getStartTime();
    public abstract int getLabelResId();

    /**
     * Starts at the value of DateUtils.getTodayStartMillis, whereas the next filter counts back a
     * full 24 hours from now.
     */
    static final TimeFilter SINCE_TODAY = new TimeFilter() {
        @Override
        public long getStartTime() {
            return DateUtils.getTodayStartMillis();
        }

        @Override
        public int getLabelResId() {
            return R.string.filter_since_today;
        }
    };

    static final TimeFilter LAST_24_HOURS = new TimeFilter() {
        @Override
        public long getStartTime() {
            return System.currentTimeMillis() - 24 * 3600 * 1000;
        }

        @Override
        public int getLabelResId() {
            return R.string.filter_last_24_hours;
        }
    };

    static final TimeFilter LAST_3_DAYS = new TimeFilter() {
        @Override
        public long getStartTime() {
            return System.currentTimeMillis() - 24 * 3600 * 3 * 1000;
        }

        @Override
        public int getLabelResId() {
            return R.string.filter_last_3_days;
        }
    };

    static final TimeFilter LAST_7_DAYS = new TimeFilter() {
        @Override
        public long getStartTime() {
            return System.currentTimeMillis() - 24 * 3600 * 7 * 1000;
        }

        @Override
        public int getLabelResId() {
            return R.string.filter_last_7_days;
        }
    };

    static final TimeFilter LAST_30_DAYS = new TimeFilter() {
        @Override
        public long getStartTime() {
            // The long literal matters here: 30 days is 2,592,000,000 ms, above the int maximum of
            // 2,147,483,647, while the 7-day product of 604,800,000 still fits in an int.
            return System.currentTimeMillis() - 24L * 3600 * 30 * 1000;
        }

        @Override
        public int getLabelResId() {
            return R.string.filter_last_30_days;
        }
    };

    static final TimeFilter SINCE_INSTALLATION = new TimeFilter() {
        @Override
        public long getStartTime() {
            // Zero is the epoch start, so every recorded time falls after it.
            return 0;
        }

        @Override
        public int getLabelResId() {
            return R.string.filter_since_installation;
        }
    };

    /**
     * getLabels returns labels in this order, so index i in one matches index i in the other.
     */
    public static final TimeFilter[] FILTERS = {
            SINCE_TODAY,
            LAST_24_HOURS,
            LAST_3_DAYS,
            LAST_7_DAYS,
            LAST_30_DAYS,
            SINCE_INSTALLATION
    };

    public static String[] getLabels() {
        Context context = AppDelegate.getInstance();
        int length = FILTERS.length;
        String[] labels = new String[length];
        for (int i = 0; i < length; i++) {
            labels[i] = context.getResources().getString(FILTERS[i].getLabelResId());
        }
        return labels;
    }
}
