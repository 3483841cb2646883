/*
 * An app entry describing a reminder: a time of day, a list of weekdays, a window length and a
 * name. The days list is the source of truth. daysJson and daysText are caches built from it, and
 * setDays clears them. getDaysText builds the JSON first because its weekday and weekend checks
 * compare against that string. nextTriggerTime finds the next firing moment from the days and the
 * time, and getRemainingText formats the gap from now to that moment.
 */
package com.torrera.addictometer.usage;

import android.content.res.Resources;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.R;
import com.torrera.addictometer.helpers.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class Reminder extends AppEntry {
    public int id = -1;
    public boolean enabled;
    /**
     * Milliseconds after midnight; for example, 9:30 is 34,200,000.
     */
    public int timeOfDayMillis;
    public int windowMillis;
    public String daysText;
    public String timeText;
    public String daysJson;

    public String name;

    /**
     * Day indices 0 to 6 with Sunday as 0, matching DAY_OF_WEEK minus one in nextTriggerTime;
     * getDaysFlags uses them to index a seven-slot array.
     */
    public ArrayList<Integer> days;

    public Reminder() {}

    public Reminder(int id, boolean enable, String packageName, int timeOfDayMillis,
                    String daysJson, int windowMillis, String name) throws JSONException {
        super(packageName);
        this.id = id;
        this.enabled = enable;
        this.timeOfDayMillis = timeOfDayMillis;
        this.windowMillis = windowMillis;
        this.name = name;

        // Any element that is not an integer makes getInt throw JSONException out of the
        // constructor. Elements keep the given order, and daysJson is not stored here, so
        // getDaysJson rebuilds it from the list.
        JSONArray days = new JSONArray(daysJson);
        int n = days.length();
        this.days = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int dayOfWeek = days.getInt(i);
            this.days.add(dayOfWeek);
        }
    }

    public int getHours() {
        return timeOfDayMillis / 3600000;
    }

    public int getMinutes() {
        // Takes the remainder after whole hours; for example, 34,200,000 ms gives 9 hours and 30
        // minutes.
        return (timeOfDayMillis - getHours() * 3600000) / 60000;
    }

    public void setTime(int hour, int minute) {
        timeOfDayMillis = hour * 3600000 + minute * 60000;
        timeText = null;
    }

    /**
     * Needs a non-null days list, which only the full constructor creates. The list is refilled in
     * ascending index order, so Monday-to-Friday flags yield the exact [1,2,3,4,5] string that
     * getDaysText looks for. Both caches are cleared so they are rebuilt on the next read.
     */
    public void setDays(boolean[] daysFlags) {
        days.clear();
        for (int i = 0; i < daysFlags.length; i++) {
            if (daysFlags[i]) {
                days.add(i);
            }
        }
        daysText = null;
        daysJson = null;
    }

    public boolean[] getDaysFlags() {
        boolean[] daysFlags = new boolean[7];
        for (int i : days) {
            daysFlags[i] = true;
        }
        return daysFlags;
    }

    public boolean hasDays() {
        return !days.isEmpty();
    }

    /**
     * Checks run in this order: no days, one day, all seven days, the exact weekday JSON, the
     * exact weekend JSON, and otherwise short names joined by spaces. The JSON match depends on
     * list order, so [5,4,3,2,1] falls through to the short names.
     */
    public String getDaysText() {
        if (daysText == null) {
            Resources resources = AppDelegate.getInstance().getResources();
            String json = getDaysJson();
            if (days.isEmpty()) {
                daysText = resources.getString(R.string.never);
            } else if (days.size() == 1) {
                daysText = String.format(resources.getString(R.string.every_format),
                        resources.getStringArray(R.array.days_in_week)[days.get(0)]);
            } else if (days.size() == 7) {
                daysText = resources.getString(R.string.everyday);
            } else if (json.equals("[1,2,3,4,5]")) {
                daysText = resources.getString(R.string.weekdays);
            } else if (json.equals("[0,6]")) {
                daysText = resources.getString(R.string.weekends);
            } else {
                String[] names = resources.getStringArray(R.array.days_in_week_short);
                StringBuilder sb = new StringBuilder();
                int n = days.size();
                for (int i = 0; i < n; i++) {
                    sb.append( names[days.get(i)] + " ");
                }
                daysText = sb.toString();
            }
        }
        return daysText;
    }

    public String getDaysJson() {
        if (daysJson == null) {
            JSONArray days = new JSONArray();
            for (Integer day : this.days) {
                days.put(day);
            }
            daysJson = days.toString();
        }
        return daysJson;
    }


    public long nextTriggerTime() {
        // Next time the reminder fires: on the first selected day still ahead this week,
        // otherwise on the first selected day of next week.
        Calendar now = Calendar.getInstance();
        long timestamp = now.getTimeInMillis();
        long timeSinceMidnight = timestamp - DateUtils.getTodayStartMillis();
        boolean nextWeek = true;

        if (hasDays()) {
            int firstMatchDay = this.days.get(0);
            // Find 1st matching day of week
            int todayOfWeek = now.get(Calendar.DAY_OF_WEEK) - 1;
            int dayOfWeek = firstMatchDay;
            // Relies on days being in ascending order. The loop stops at the first day later than
            // today, or at today if the time has not yet passed; otherwise it keeps the first
            // listed day.
            for (int i : this.days) {
                if (todayOfWeek < i) {
                    dayOfWeek = i;
                    nextWeek = false;
                    break;
                } else if (todayOfWeek == i && timeSinceMidnight < this.timeOfDayMillis) {
                    dayOfWeek = i;
                    nextWeek = false;
                    break;
                }
            }
            // Get datetime of occurrence of desired time on that day of the week
            Calendar next = (Calendar) now.clone();
            // Moves by days from today, whatever day the locale's week starts on. If nothing
            // matched, the first listed day is used and pushed a week ahead below.
            next.add(Calendar.DAY_OF_YEAR, dayOfWeek - todayOfWeek);
            next.set(Calendar.HOUR_OF_DAY, getHours());
            next.set(Calendar.MINUTE, getMinutes());
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // With days [1,5] on a Wednesday (3), Friday matches and the date moves 2 days ahead.
            // With days [1] alone nothing matches, so the date moves back 2 days to Monday and
            // this line adds a week.
            if (nextWeek) {
                next.add(Calendar.WEEK_OF_YEAR, 1);
            }
            return next.getTimeInMillis();
        } else {
            // Reminder not set for specific days of week.
            Calendar next = (Calendar) now.clone();
            next.set(Calendar.HOUR_OF_DAY, getHours());
            next.set(Calendar.MINUTE, getMinutes());
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            // The check is strictly later, so when now is exactly the reminder time the result
            // stays today at that moment.
            if (timeSinceMidnight > this.timeOfDayMillis) {
                // Reminder time is in the past, so next send is tomorrow
                next.add(Calendar.DAY_OF_YEAR, 1);
            }
            return next.getTimeInMillis();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemainingText() {
        // Splits the gap into whole days, hours and minutes and drops seconds. For example,
        // 90,060,000 ms gives 1 day, 1 hour and 1 minute.
        long timeToLimit = nextTriggerTime() - System.currentTimeMillis();
        int days = (int) (timeToLimit / (24 * 3600 * 1000));
        int hours = (int) ((timeToLimit % (24 * 3600 * 1000)) / 3600000);
        int minutes = (int) ((timeToLimit % 3600000) / 60000);

        Resources resources = AppDelegate.getInstance().getResources();
        String daysText = resources.getString(R.string.days);
        String hoursText = resources.getString(R.string.hours);
        String minutesText = resources.getString(R.string.minutes);
        String timeRemaining;

        // When all three units are zero, so less than a minute remains, the less-than-one-minute
        // text fills the same format instead.
        if (days > 0 || hours > 0 || minutes > 0) {
            StringBuilder sb = new StringBuilder();
            if (days > 0) {
                sb.append(days + " " + daysText + " ");
            }
            if (hours > 0) {
                sb.append(hours + " " + hoursText + " ");
            }
            if (minutes > 0) {
                sb.append(minutes + " " + minutesText + " ");
            }
            String s = sb.toString().trim();
            timeRemaining = String.format(resources.getString(R.string.reminder_item_set), s);
        } else {
            timeRemaining = String.format(resources.getString(R.string.reminder_item_set),
                    resources.getString(R.string.less_than_1_minute));
        }

        return timeRemaining;
    }
}
