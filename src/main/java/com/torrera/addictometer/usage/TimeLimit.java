/*
 * A daily time allowance with no package: an interval, an offset, an enable flag, optional start
 * date text and a note. toString renders the interval followed by the lowercased everyday text.
 */
package com.torrera.addictometer.usage;

import android.content.res.Resources;
import android.text.TextUtils;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeLimit {

    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public boolean enabled = true;

    /**
     * Defaults to two hours, which is 7,200,000 ms.
     */
    public int intervalMillis = 3600000 * 2;
    public int offsetMillis = 0;
    public String startDate;
    public String note;

    /**
     * Returns null for a start date that is null, empty or not in the year-month-day pattern.
     */
    public Date parseStartDate() {
        Date date = null;

        if (!TextUtils.isEmpty(startDate)) {
            try {
                date = DATE_FORMAT.parse(startDate);
            } catch (ParseException ex) {

            }
        }

        return date;
    }

    @Override
    public String toString() {
        Resources resources = AppDelegate.getInstance().getResources();

        // For example, 5,400,000 ms renders as 1 hours 30 minutes, and seconds are dropped.
        int hours = intervalMillis / 3600000;
        int minutes = (intervalMillis % 3600000) / 60000;

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours).append(" hours ");
        }
        if (minutes > 0) {
            sb.append(minutes).append(" minutes ");
        }

        sb.append(resources.getString(R.string.everyday).toLowerCase());

        return sb.toString();
    }
}
