/*
 * Robolectric tests of how the app starts: the application's onCreate must register the dynamic
 * receiver and re-arm stored opening reminders, and the launcher intent must open the main screen
 * on screen usage. The second test checks that the accessibility prompt shows only while the
 * service is off. Both tests reach the main screen through launch(), which replays the intent a
 * home-screen tap would send.
 */
package com.torrera.addictometer.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.background.DynamicReceiver;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.ui.usage.ScreenUsageContainerFragment;
import com.torrera.addictometer.usage.Reminder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppSandbox {

    /**
     * Builds the activity from the launcher intent the package manager reports, and setup() takes
     * it through create, start, resume and visible, so its fragment, drawer and dialog all exist
     * when the method returns.
     */
    static MainActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startRegistersReceiverReschedulesAlarmsAndOpensOnScreenUsage() throws Exception {
        // The reminder is stored before onCreate runs again, so the start-up pass finds it; with
        // it the only reminder, the earliest scheduled alarm must carry its nextTriggerTime.
        Reminder reminder = new Reminder(-1, true, "com.example.reader", 8 * 3600000, "[]", 0, "Read");
        ReminderDatabase.getInstance().saveOpeningReminder(reminder);
        app().onCreate();
        assertTrue(shadowOf(app()).hasReceiverForIntent(new Intent(DynamicReceiver.getIntentFilter().getAction(0))));
        AlarmManager alarms = (AlarmManager) app().getSystemService(AlarmManager.class);
        assertEquals(reminder.nextTriggerTime(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        MainActivity activity = launch();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.activity_main) instanceof ScreenUsageContainerFragment);
        assertEquals("Screen usage", activity.getSupportActionBar().getTitle());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals(9, drawer.getMenu().size());

        // The accessibility service is off: the dialog leads to its settings.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's follow-up work is queued on the main looper, so it is idled before the
        // started intent is read; without this getNextStartedActivity could still be empty.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noDialogOnceTheServiceIsOn() {
        enableAccessibilityService();
        launch();
        // Passes both when no dialog was ever created and when the latest one is not showing; the
        // null check keeps isShowing from being called on nothing.
        assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
