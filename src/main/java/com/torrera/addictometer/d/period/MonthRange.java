/*
 * Builds month-long Periods that end on a chosen day. lastDay walks back from today one range at a
 * time, and firstDay takes the day after the same date a month earlier. The day count is the
 * distance in days between them, plus one.
 */
package com.torrera.addictometer.d.period;

import com.torrera.addictometer.helpers.DateUtils;

import java.util.Calendar;

/**
 * The month-long range of days that ends today; offset -i is the i-th range before it, the ranges
 * following one another without a gap.
 */
public class MonthRange extends Period {

    public MonthRange(int offset) {
        this(lastDay(offset));
    }

    private MonthRange(Calendar lastDay) {
        this(firstDay(lastDay), lastDay);
    }

    private MonthRange(Calendar firstDay, Calendar lastDay) {
        // Rounding absorbs days of 23 or 25 hours around clock changes. Example: Nov 17 to Dec 16
        // is 29 days apart, which gives 30 days.
        super(firstDay, (int) Math.round((DateUtils.startOfDay(lastDay).getTimeInMillis()
                - DateUtils.startOfDay(firstDay).getTimeInMillis()) / (double) DAY) + 1);
    }

    static Calendar lastDay(int offset) {
        Calendar day = Calendar.getInstance();
        // Each earlier range ends the day before the next one starts.
        for (int i = offset; i < 0; i++) {
            day = firstDay(day);
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return day;
    }

    static Calendar firstDay(Calendar lastDay) {
        Calendar day = (Calendar) lastDay.clone();
        day.add(Calendar.MONTH, -1);
        // Calendar clamps month arithmetic to the month's length. Example: Mar 31 minus a month is
        // Feb 28 in a non-leap year, and plus a day is Mar 1, so the range is Mar 1 to Mar 31.
        day.add(Calendar.DAY_OF_YEAR, 1);
        return day;
    }
}
