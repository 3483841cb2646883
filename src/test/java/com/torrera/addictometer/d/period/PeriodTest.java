/*
 * Checks the paging periods used by the charts: weeks, calendar months and month-long ranges
 * ending today. assertPages checks that a period starts at midnight, spans its day count in steps,
 * and begins on the day after the previous period's last day. Together these make the pages fit
 * end to end with no gap or overlap. assertHoldsNow checks that page 0 contains the current time.
 */
package com.torrera.addictometer.d.period;

import com.torrera.addictometer.helpers.DateUtils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PeriodTest {

    static Calendar day(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        return day;
    }

    /**
     * Each period starts at a midnight and ends where the one after it starts, so every session
     * falls in a day of exactly one page.
     */
    static void assertPages(Period current, Period previous) {
        // The start must be midnight, and (end - start) / step must equal dayCount - 1; integer
        // division allows the end to fall anywhere within the last day.
        assertEquals(0, day(current.getStart()).get(Calendar.HOUR_OF_DAY));
        assertEquals(current.getDayCount() - 1, (current.getEnd() - current.getStart()) / current.getStep());
        // The previous period's last day starts at start + (dayCount - 1) * step; the current
        // period must start exactly one calendar day later.
        Calendar dayAfter = DateUtils.startOfDay(day(previous.getStart() + (previous.getDayCount() - 1) * previous.getStep()));
        dayAfter.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(current.getStart(), dayAfter.getTimeInMillis());
    }

    static void assertHoldsNow(Period period) {
        long now = System.currentTimeMillis();
        assertTrue(period.getStart() <= now && now <= period.getEnd());
    }

    @Test
    public void weeks() {
        WeekPeriod week = new WeekPeriod(0);
        assertPages(week, new WeekPeriod(-1));
        assertHoldsNow(week);
        assertEquals(7, week.getDayCount());
        assertEquals(Calendar.getInstance().getFirstDayOfWeek(), day(week.getStart()).get(Calendar.DAY_OF_WEEK));
        // The labels assume a week starting on Sunday in the test's default locale, matching the
        // first-day check above.
        assertEquals("Sun", week.getDayLabel(0));
        assertEquals("Sat", week.getDayLabel(6));
    }

    @Test
    public void months() {
        MonthPeriod month = new MonthPeriod(0);
        assertPages(month, new MonthPeriod(-1));
        assertHoldsNow(month);
        assertEquals(1, day(month.getStart()).get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), month.getDayCount());
        assertEquals("1", month.getDayLabel(0));
        // Calendar.MONTH is zero-based with March as 2, so the offset 2 - current month always
        // lands on March; in May (4) it is -2.
        MonthPeriod march = new MonthPeriod(2 - Calendar.getInstance().get(Calendar.MONTH));
        assertEquals(31, march.getDayCount());
    }

    @Test
    public void monthRanges() {
        MonthRange range = new MonthRange(0);
        assertPages(range, new MonthRange(-1));
        assertHoldsNow(range);
        assertPages(new MonthRange(-1), new MonthRange(-2));
        // It ends today and starts the day after the same date a month back.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), range.getDayLabel(range.getDayCount() - 1));
        // One month back plus one day, taken to midnight, is where the range must start; for a
        // range ending on the 15th that is the 16th of the month before.
        Calendar monthBack = Calendar.getInstance();
        monthBack.add(Calendar.MONTH, -1);
        monthBack.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(DateUtils.startOfDay(monthBack).getTimeInMillis(), range.getStart());
    }
}
