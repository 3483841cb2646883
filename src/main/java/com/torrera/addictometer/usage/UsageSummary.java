/*
 * Summarizes a list of sessions over a period: the count, the total, average and longest duration,
 * the number of sessions of five seconds or less, and a histogram with one slot for each of
 * period.getDayCount(). The sessions are walked once, and each one adds its duration to the slot
 * chosen from its start time.
 */
package com.torrera.addictometer.usage;

import com.torrera.addictometer.d.period.Period;

import java.util.ArrayList;

public class UsageSummary {

    public final int count;
    public final long totalTime;
    public final long averageTime;
    public final int shortSessionCount;
    public final long longestTime;
    public final int[] histogram;

    public UsageSummary(ArrayList<UsageSession> sessions, Period period) {
        count = sessions.size();

        int n = period.getDayCount();
        histogram = new int[n];
        for (int i = 0; i < n; i++) {
            histogram[i] = 0;
        }

        int shortSessions = 0;
        long totalTime = 0;
        long longestTime = 0;
        final int size = count;
        for (int i = 0; i < size; i++) {
            final UsageSession session = sessions.get(i);
            final long startTime = session.startTime;
            long duration = session.duration;
            final long now = System.currentTimeMillis();

            // Only the final session, with zero duration and a start less than one step ago,
            // counts as still running, and it gets the time elapsed up to now.
            if (duration == 0 && i == size - 1 &&
                    now - startTime < period.getStep()) {
                // Last session still in progress, so add the elapsed time
                duration += now - startTime;
            }

            totalTime += duration;

            if (duration <= 5000) {
                shortSessions++;
            }
            if (duration > longestTime) {
                longestTime = duration;
            }

            // The slot index is the number of whole steps since the period start; a session
            // starting 2.5 steps in lands in slot 2.
            int histIndex = (int)((startTime - period.getStart()) / period.getStep());
            histogram[histIndex] += duration;
        }

        this.totalTime = totalTime;
        // An empty list gives an average of zero instead of dividing by zero.
        this.averageTime = count == 0 ? 0 : this.totalTime / count;
        this.shortSessionCount = shortSessions;
        this.longestTime = longestTime;
    }
}
