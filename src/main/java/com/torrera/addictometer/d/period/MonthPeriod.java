/*
 * Builds the Period for one calendar month: firstDay finds day 1 of the month offset months from
 * now, and the day count is that month's real length, 28 to 31.
 */
package com.torrera.addictometer.d.period;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar month; offset 0 is the current month and -i the month i months back.
 */
public class MonthPeriod extends Period {

    public MonthPeriod(int offset) {
        this(firstDay(offset));
    }

    private MonthPeriod(Calendar firstDay) {
        super(firstDay, firstDay.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    static Calendar firstDay(int offset) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // The result keeps the current time of day; Period's constructor moves it to midnight.
        day.add(Calendar.MONTH, offset);
        return day;
    }

    /**
     * The month and year, such as "December 2026".
     */
    @Override
    public String getTitle() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(firstDay.getTime());
    }
}
