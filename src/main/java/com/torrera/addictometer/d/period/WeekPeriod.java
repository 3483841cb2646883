/*
 * Builds the seven-day Period of a calendar week. firstDay steps back from today to the locale's
 * first weekday, then moves whole weeks by offset. Day labels are short weekday names instead of
 * month days.
 */
package com.torrera.addictometer.d.period;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar week, starting on the locale's first day of the week; offset 0 is the current week
 * and -i the week i weeks back.
 */
public class WeekPeriod extends Period {

    public WeekPeriod(int offset) {
        super(firstDay(offset), 7);
    }

    static Calendar firstDay(int offset) {
        Calendar day = Calendar.getInstance();
        // Days since the week began. Example: a Wednesday (4) with Sunday (1) first gives 3. The +
        // 7 keeps Sunday non-negative when Monday (2) is first: (1 - 2 + 7) % 7 = 6.
        int daysIntoWeek = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_YEAR, offset * 7 - daysIntoWeek);
        return day;
    }

    /**
     * The short weekday name, such as "Mon".
     */
    @Override
    public String getDayLabel(int index) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(getDay(index).getTime());
    }
}
