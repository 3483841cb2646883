/*
 * Holds a first day, truncated to midnight, and a day count that the subclasses work out.
 * getStart, getEnd and getStep give the millisecond window and per-bar width that a usage page
 * queries. getDay and the label methods turn a bar index back into a calendar day.
 */
package com.torrera.addictometer.d.period;

import android.app.AlarmManager;

import com.torrera.addictometer.helpers.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A run of whole local days, from the midnight that starts its first day, shown as one page of
 * usage with a bar per day.
 */
public abstract class Period implements Serializable {

    static final long DAY = AlarmManager.INTERVAL_DAY;

    final Calendar firstDay;
    final int dayCount;

    /**
     * firstDay is moved to its midnight.
     */
    Period(Calendar firstDay, int dayCount) {
        this.firstDay = DateUtils.startOfDay(firstDay);
        this.dayCount = dayCount;
    }

    public long getStart() {
        return firstDay.getTimeInMillis();
    }

    /**
     * The last millisecond of the period's day steps, so every session found between start and end
     * falls in one of its days.
     */
    public long getEnd() {
        // The multiplication is done in long because getStep is long. Example: 7 days ends at
        // start + 7 × 86,400,000 − 1.
        return getStart() + dayCount * getStep() - 1;
    }

    public long getStep() {
        return DAY;
    }

    public int getDayCount() {
        return dayCount;
    }

    Calendar getDay(int index) {
        // Cloned so firstDay itself never moves; adding DAY_OF_YEAR rolls over month and year
        // ends.
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DAY_OF_YEAR, index);
        return day;
    }

    /**
     * The first and last day, such as "Nov 17 - Dec 16".
     */
    public String getTitle() {
        SimpleDateFormat format = new SimpleDateFormat("MMM d", Locale.getDefault());
        // Index dayCount - 1 is the last day of the period.
        return format.format(firstDay.getTime()) + " - " + format.format(getDay(dayCount - 1).getTime());
    }

    /**
     * The day of the month of the day at index.
     */
    public String getDayLabel(int index) {
        return String.valueOf(getDay(index).get(Calendar.DAY_OF_MONTH));
    }
}
