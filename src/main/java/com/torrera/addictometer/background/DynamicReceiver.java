/*
 * Turns opening-reminder alarm broadcasts into notifications and keeps the alarms going. onReceive
 * reads the reminder id from the intent and looks the reminder up. It posts a notification whose
 * tap launches the reminder's package, then calls ReminderAlarms.enable, which schedules the next
 * broadcast with the same action and id extra.
 */
package com.torrera.addictometer.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torrera.addictometer.R;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.helpers.ReminderAlarms;
import com.torrera.addictometer.usage.Reminder;

/**
 * Receives the alarms of opening reminders: shows a notification that opens the reminder's app,
 * then sets the reminder's next alarm.
 */
public class DynamicReceiver extends BroadcastReceiver {

    public static final String ACTION_OPENING_REMINDER = "com.torrera.addictometer.OPENING_REMINDER";
    public static final String EXTRA_REMINDER_ID = "reminderId";

    /**
     * Created on the first getReceiver call and reused afterwards, so every caller gets the same
     * object.
     */
    private static DynamicReceiver receiver;

    public static DynamicReceiver getReceiver() {
        if (receiver == null) {
            receiver = new DynamicReceiver();
        }
        return receiver;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(ACTION_OPENING_REMINDER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra reads as -1. Whenever the lookup gives null, nothing is shown and no
        // next alarm is set, so the alarm chain for that id ends here.
        Reminder reminder = ReminderDatabase.getInstance().getOpeningReminder(intent.getIntExtra(EXTRA_REMINDER_ID, -1));
        if (reminder == null) {
            return;
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_phone)
                .setContentTitle(reminder.getLabel())
                .setContentText(reminder.getName())
                .setAutoCancel(true);
        // Null when the package has no launcher activity; the notification is still posted, only
        // without a tap action.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(reminder.getPackageName());
        if (launchIntent != null) {
            // Using the reminder id as request code keeps each reminder's PendingIntent separate,
            // and FLAG_UPDATE_CURRENT refreshes one made earlier for the same id.
            builder.setContentIntent(PendingIntent.getActivity(context, reminder.id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Using the id as notification id makes a later firing of the same reminder replace its
        // earlier notification instead of adding another.
        notificationManager.notify(reminder.id, builder.build());
        // Runs after the notification is posted, so each firing schedules the following one.
        ReminderAlarms.enable(context, reminder);
    }
}
