/*
 * Tests the receiver that handles opening-reminder alarms. A reminder is armed through
 * ReminderAlarms, the scheduled PendingIntent is taken from the shadow alarm manager and fired by
 * hand, and the notification manager and alarm queue are then checked. A live reminder must post a
 * notification that opens its app and arm its next occurrence, while an alarm left over from a
 * deleted reminder must post nothing and arm nothing.
 */
package com.torrera.addictometer.background;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.helpers.ReminderAlarms;
import com.torrera.addictometer.usage.Reminder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DynamicReceiverTest extends AppSandbox {

    @Test
    public void firedAlarmNotifiesToOpenTheAppAndSchedulesTheNext() throws Exception {
        installApp("com.example.reader", "Reader");
        // 21 * 3600000 is 21:00 after midnight, repeating on days 0 and 6.
        Reminder reminder = new Reminder(-1, true, "com.example.reader", 21 * 3600000, "[0,6]", 0, "Read a book");
        ReminderAlarms.enable(app(), reminder);
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        PendingIntent alarm = alarms.getNextScheduledAlarm().operation;
        // The alarm is cancelled before it is sent, so any alarm found afterwards must have been
        // scheduled again by the receiver.
        alarmManager.cancel(alarm);
        alarm.send();
        ShadowLooper.idleMainLooper();

        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Reader", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read a book", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // the content intent must match the app's launcher intent on those.
        assertTrue(opens.filterEquals(app().getPackageManager().getLaunchIntentForPackage("com.example.reader")));
        assertEquals(reminder.nextTriggerTime(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void alarmOfADeletedReminderPostsNothing() throws Exception {
        Reminder reminder = new Reminder(-1, true, "com.example.reader", 21 * 3600000, "[]", 0, "Read");
        ReminderAlarms.enable(app(), reminder);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
        PendingIntent alarm = alarms.getNextScheduledAlarm().operation;
        ReminderAlarms.disable(app(), reminder);
        ReminderDatabase.getInstance().deleteOpeningReminder(reminder);
        // The alarm is sent after the reminder was disabled and deleted, as a stale intent would
        // arrive.
        alarm.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
