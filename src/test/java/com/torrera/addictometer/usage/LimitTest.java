/*
 * Checks the text that Limit and TimeLimit give for a limit, and how both parse start dates.
 */
package com.torrera.addictometer.usage;

import com.torrera.addictometer.AppSandbox;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LimitTest extends AppSandbox {

    @Test
    public void limitTextPerMode() {
        Limit limit = new Limit(1, true, "com.example.reader", 5400000, 129600000, 0, null, 0, null);
        // A Limit built by this constructor formats as a daily limit, and 5400000 ms is 1 hours 30
        // minutes.
        assertEquals("1 hours 30 minutes every day", limit.toString());
        limit.mode = "interval";
        // Interval mode names the period, here 129600000 ms as 1 days 12 hours, with the double
        // and trailing spaces matched exactly.
        assertEquals("1 hours 30 minutes  in last 1 days 12 hours ", limit.toString());
        limit.mode = "fromCurrentWeek";
        limit.limitMillis = 7200000;
        assertEquals("2 hours every week", limit.toString());
        limit.mode = "fromCurrentMonth";
        assertEquals("2 hours every month", limit.toString());
        limit.mode = "fromCurrentYear";
        assertEquals("2 hours every year", limit.toString());
        limit.mode = "other";
        // An unknown mode prints only the amount and a trailing space.
        assertEquals("2 hours ", limit.toString());
    }

    @Test
    public void timeLimitText() {
        TimeLimit timeLimit = new TimeLimit();
        assertEquals("2 hours every day", timeLimit.toString());
        timeLimit.intervalMillis = 45 * 60000 + 30000;
        // Seconds are dropped: 45 min 30 s prints as 45 minutes.
        assertEquals("45 minutes every day", timeLimit.toString());
    }

    @Test
    public void startDates() {
        Limit limit = new Limit("com.example.reader");
        TimeLimit timeLimit = new TimeLimit();
        assertNull(limit.getStartDateValue());
        assertNull(timeLimit.parseStartDate());
        limit.startDate = "16.12.2026";
        timeLimit.startDate = "yesterday";
        // Text not in year-month-day form parses to null in both classes.
        assertNull(limit.getStartDateValue());
        assertNull(timeLimit.parseStartDate());

        limit.startDate = timeLimit.startDate = "2026-02-28";
        Calendar day = Calendar.getInstance();
        day.setTime(limit.getStartDateValue());
        assertEquals(2026, day.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, day.get(Calendar.MONTH));
        assertEquals(28, day.get(Calendar.DAY_OF_MONTH));
        // The parsed value is local midnight of that day, and both classes agree.
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
        assertEquals(limit.getStartDateValue(), timeLimit.parseStartDate());
    }
}
