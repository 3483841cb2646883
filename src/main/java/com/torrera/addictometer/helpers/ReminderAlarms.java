/*
 * Keeps each opening reminder's pending alarm in step with its saved row. enable saves the row and
 * sets an exact wake-up alarm, disable cancels the alarm, and rescheduleAll re-enables every
 * enabled row. All three build the same broadcast PendingIntent from the reminder id, which is how
 * a later call finds the earlier alarm to replace or cancel. DynamicReceiver calls enable again
 * when an alarm fires, so each firing schedules the next.
 */
package com.torrera.addictometer.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torrera.addictometer.background.DynamicReceiver;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.usage.Reminder;

/**
 * Saves opening reminders and sets their alarms, which DynamicReceiver handles.
 */
public class ReminderAlarms {

    /**
     * Saves the reminder, so it has an id, then sets its alarm at the next trigger time. An alarm
     * already set for the same reminder is replaced.
     */
    public static void enable(Context context, Reminder reminder) {
        ReminderDatabase.getInstance().saveOpeningReminder(reminder);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, reminder.nextTriggerTime(), alarmIntent(context, reminder));
    }

    public static void disable(Context context, Reminder reminder) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only cancels the alarm; the saved row stays. AlarmManager matches on action, package and
        // request code, and ignores extras.
        alarmManager.cancel(alarmIntent(context, reminder));
    }

    /**
     * Sets the alarms of every enabled saved reminder again. Rows whose days do not parse are
     * read back as null and skipped.
     */
    public static void rescheduleAll(Context context) {
        for (Reminder reminder : ReminderDatabase.getInstance().getOpeningReminders(true)) {
            if (reminder != null) {
                enable(context, reminder);
            }
        }
    }

    static PendingIntent alarmIntent(Context context, Reminder reminder) {
        Intent intent = new Intent(DynamicReceiver.ACTION_OPENING_REMINDER)
                .setPackage(context.getPackageName())
                .putExtra(DynamicReceiver.EXTRA_REMINDER_ID, reminder.id);
        // The id as request code gives each reminder one alarm slot. FLAG_UPDATE_CURRENT reuses
        // that slot with the latest extras.
        return PendingIntent.getBroadcast(context, reminder.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
