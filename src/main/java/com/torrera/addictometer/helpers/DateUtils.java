/*
 * Local-time day arithmetic and duration text. startOfDay truncates a copy of a Calendar to
 * midnight, and getTodayStartMillis and isToday compare against today's truncated value.
 */
package com.torrera.addictometer.helpers;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Hours, minutes and seconds, leaving out leading zero units: 3,725,000 ms gives "1h 2m 5s",
     * 65,000 gives "1m 5s" and 0 gives "0s".
     */
    public static String formatDuration(long millis) {
        // Integer division drops leftover milliseconds: 1,999 ms shows as "1s".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append("h ");
        }
        // Once hours are shown, minutes appear even when zero: 3,605,000 ms gives "1h 0m 5s".
        if (hours > 0 || minutes > 0) {
            sb.append(minutes).append("m ");
        }
        return sb.append(seconds % 60).append("s").toString();
    }

    /**
     * Local midnight of today.
     */
    public static long getTodayStartMillis() {
        return startOfDay(Calendar.getInstance()).getTimeInMillis();
    }

    /**
     * A copy of the day moved to its local midnight.
     */
    public static Calendar startOfDay(Calendar day) {
        // Works on a clone in the given calendar's time zone, so the caller's Calendar is
        // unchanged.
        Calendar calendar = (Calendar) day.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Comparing midnights makes any time within today match, and any time on another day fail.
        return startOfDay(day).getTimeInMillis() == getTodayStartMillis();
    }
}
