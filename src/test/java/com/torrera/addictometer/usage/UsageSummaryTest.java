/*
 * Checks the figures that UsageSummary computes from a list of UsageSession objects over a Period,
 * using plain JUnit.
 */
package com.torrera.addictometer.usage;

import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.Period;
import com.torrera.addictometer.d.period.WeekPeriod;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UsageSummaryTest {

    static UsageSession session(long startTime, long duration) {
        UsageSession session = new UsageSession();
        session.startTime = startTime;
        session.duration = duration;
        return session;
    }

    @Test
    public void totalsAndDays() {
        Period week = new WeekPeriod(-1);
        // The week's step is one day, the width of each histogram bucket.
        long day = week.getStep();
        UsageSummary summary = new UsageSummary(new ArrayList<>(Arrays.asList(
                session(week.getStart(), 4000),
                session(week.getStart() + day + 1000, 60000),
                session(week.getStart() + day + 90000, 5000),
                session(week.getEnd(), 20000))), week);
        // 4000+60000+5000+20000 = 89000 over 4 sessions averages 22250; the 4 s and 5 s sessions
        // count as short, and 60 s is the longest.
        assertEquals(4, summary.count);
        assertEquals(89000, summary.totalTime);
        assertEquals(22250, summary.averageTime);
        assertEquals(2, summary.shortSessionCount);
        assertEquals(60000, summary.longestTime);
        // Day 1 gets 60000+5000, and a session starting exactly at getEnd falls in the seventh
        // bucket.
        assertArrayEquals(new int[]{4000, 65000, 0, 0, 0, 0, 20000}, summary.histogram);
    }

    @Test
    public void emptyPeriodAndOpenLastSession() {
        Period week = new WeekPeriod(0);
        UsageSummary empty = new UsageSummary(new ArrayList<UsageSession>(), week);
        assertEquals(0, empty.totalTime);
        // With no sessions the average is 0 rather than a division by zero, and all seven buckets
        // remain.
        assertEquals(0, empty.averageTime);
        assertEquals(7, empty.histogram.length);

        // The last session has no duration yet: the time since its start counts.
        long start = System.currentTimeMillis() - 60000;
        UsageSummary open = new UsageSummary(new ArrayList<>(Arrays.asList(session(start, 0))), new MonthRange(0));
        assertTrue(open.totalTime >= 60000 && open.totalTime < 120000);
        // The open session counts about a minute, so it is not short; the upper bound leaves room
        // for a slow run.
        assertEquals(0, open.shortSessionCount);
    }
}
