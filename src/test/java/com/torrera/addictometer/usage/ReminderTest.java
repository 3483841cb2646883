/*
 * Checks how Reminder handles weekdays: the day list kept as JSON, its readable text, and
 * nextTriggerTime. Days are numbered 0 for Sunday to 6 for Saturday, which matches
 * Calendar.DAY_OF_WEEK minus one as the tests compute today.
 */
package com.torrera.addictometer.usage;

import com.torrera.addictometer.AppSandbox;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class ReminderTest extends AppSandbox {

    static Reminder reminder(String daysJson, int hour, int minute) throws Exception {
        Reminder reminder = new Reminder(-1, true, "com.example.reader", 0, daysJson, 0, "Read");
        reminder.setTime(hour, minute);
        return reminder;
    }

    static long todayPlus(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Zeroed seconds and milliseconds give the exact instant that nextTriggerTime is expected
        // to return for that day and time.
        return day.getTimeInMillis();
    }

    @Test
    public void daysTextAndJson() throws Exception {
        assertEquals("Never", reminder("[]", 8, 0).getDaysText());
        assertEquals("Every Wednesday", reminder("[3]", 8, 0).getDaysText());
        assertEquals("Every day", reminder("[0,1,2,3,4,5,6]", 8, 0).getDaysText());
        // Spaces inside the JSON list are accepted.
        assertEquals("Weekdays", reminder("[1, 2, 3, 4, 5]", 8, 0).getDaysText());
        assertEquals("Weekends", reminder("[0,6]", 8, 0).getDaysText());
        Reminder reminder = reminder("[1,3]", 8, 0);
        // A set of days with no name lists short day names, each followed by a space.
        assertEquals("Mon Wed ", reminder.getDaysText());
        assertEquals("[1,3]", reminder.getDaysJson());

        // New days replace the cached text and JSON.
        reminder.setDays(new boolean[]{true, false, false, false, false, false, true});
        assertEquals("[0,6]", reminder.getDaysJson());
        assertEquals("Weekends", reminder.getDaysText());
        assertEquals(true, reminder.getDaysFlags()[6]);
    }

    @Test
    public void nextTriggerTimeAcrossTheWeek() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Without days: today if the time is still ahead, else tomorrow.
        assertEquals(todayPlus(1, 0, 0), reminder("[]", 0, 0).nextTriggerTime());
        // Today's time has passed: the same day next week.
        assertEquals(todayPlus(7, 0, 0), reminder("[" + today + "]", 0, 0).nextTriggerTime());
        // A later day of this week, or, past Saturday, of next week.
        assertEquals(todayPlus(1, 12, 30), reminder("[" + (today + 1) % 7 + "]", 12, 30).nextTriggerTime());
        // (today + 6) % 7 is the weekday before today's, six days ahead.
        assertEquals(todayPlus(6, 12, 30), reminder("[" + (today + 6) % 7 + "]", 12, 30).nextTriggerTime());
        // The first listed day still ahead wins, across the end of the week too.
        String days = "[" + Math.min((today + 2) % 7, (today + 4) % 7) + "," + Math.max((today + 2) % 7, (today + 4) % 7) + "]";
        // For example, on a Thursday (4) the list is [1,6], and Saturday, two days on, is expected
        // rather than Monday.
        assertEquals(todayPlus(2, 9, 0), reminder(days, 9, 0).nextTriggerTime());
    }

    @Test
    public void nextTriggerTimeInAWeekThatStartsOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        // The French locale makes Calendar weeks start on Monday, and the expectations are
        // unchanged, so the result must not depend on the locale's first weekday.
        Locale.setDefault(Locale.FRANCE);
        try {
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            for (int days = 1; days < 7; days++) {
                assertEquals(todayPlus(days, 12, 30), reminder("[" + (today + days) % 7 + "]", 12, 30).nextTriggerTime());
            }
        } finally {
            // Restores the default locale so that later tests are unaffected even if an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }
}
