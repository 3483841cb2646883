/*
 * Drives the opening-reminder editor the way a user would: reached from the drawer, it takes a
 * time, weekdays, an app and a note. Saving must store the reminder, schedule its alarm and toast
 * how long until it fires. Reopening it in edit mode, through the static editingItem field and the
 * isEditingMode extra, must show the stored app, and deleting must cancel the alarm and remove the
 * row. A second test checks that back saves only when something changed.
 */
package com.torrera.addictometer.activity;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.usage.Reminder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static com.torrera.addictometer.fragments.TimeLimitDialogFragmentTest.shownDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SetOpeningReminderItemActivityTest extends AppSandbox {

    @Test
    public void savesSchedulesAndTellsTheTimeLeftThenDeleteCancels() throws Exception {
        installApp("com.example.reader", "Reader");
        // The editor is built from the intent MainActivity recorded when the drawer item was
        // chosen, so the test covers the real route into it rather than a hand-made intent.
        MainActivity main = DrawerActionsTest.select(R.id.nav_opening_reminder);
        Intent started = shadowOf(main).getNextStartedActivity();
        SetOpeningReminderItemActivity activity = Robolectric.buildActivity(SetOpeningReminderItemActivity.class, started).setup().get();
        TimePicker time = (TimePicker) activity.findViewById(R.id.timePicker);
        time.setHour(7);
        time.setMinute(30);
        // Items 1 and 5 of the repeat dialog are ticked and -1 (AlertDialog.BUTTON_POSITIVE)
        // confirms them; the stored days JSON checked below is "[1,5]", so list positions are
        // saved as the day values.
        activity.onRepeatRowClick(null);
        ListView days = shownDialog(activity).getListView();
        days.performItemClick(null, 1, 1);
        days.performItemClick(null, 5, 5);
        shownDialog(activity).getButton(-1).performClick();
        activity.onSelectAppRowClick(null);
        SetOveruseReminderItemActivityTest.pickApp(activity, null, "com.example.reader");
        ((EditText) activity.findViewById(R.id.activity_add_opening_reminder_item_edittext_description)).setText("Read");
        activity.onSaveButtonClick(null);

        assertTrue(activity.isFinishing());
        Reminder saved = ReminderDatabase.getInstance().getOpeningReminders().get(0);
        assertEquals("com.example.reader", saved.packageName);
        assertEquals("Read", saved.name);
        assertEquals("[1,5]", saved.getDaysJson());
        // 7:30 is stored as milliseconds after midnight: 7 * 3600000 + 30 * 60000 = 27000000.
        assertEquals(7 * 3600000 + 30 * 60000, saved.timeOfDayMillis);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
        assertEquals(saved.nextTriggerTime(), alarms.getNextScheduledAlarm().triggerAtTime);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Reminder set for .+ from now"));

        // In edit mode the editor reads the reminder from this static field, so the field must be
        // set before the activity is built.
        SetOpeningReminderItemActivity.editingItem = saved;
        activity = Robolectric.buildActivity(SetOpeningReminderItemActivity.class,
                new Intent().putExtra("isEditingMode", true)).setup().get();
        assertEquals("Reader", ((TextView) activity.findViewById(R.id.activity_add_opening_reminder_item_textview_selectcted_app)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_action_delete);
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(ReminderDatabase.getInstance().getOpeningReminders().isEmpty());
    }

    @Test
    public void backSavesAnEditedReminderOnlyWhenChanged() throws Exception {
        installApp("com.example.reader", "Reader");
        Reminder reminder = new Reminder(-1, true, "com.example.reader", 8 * 3600000, "[]", 0, "Read");
        ReminderDatabase.getInstance().saveOpeningReminder(reminder);
        // The null pass leaves the reminder as it was and must show no toast; the second pass
        // changes the note and must toast and save. The order matters, because the latest toast
        // stays readable for the rest of the test and would make a later unchanged pass look
        // saved.
        for (String note : new String[]{null, "Read more"}) {
            SetOpeningReminderItemActivity.editingItem = reminder;
            SetOpeningReminderItemActivity activity = Robolectric.buildActivity(SetOpeningReminderItemActivity.class,
                    new Intent().putExtra("isEditingMode", true)).setup().get();
            if (note != null) ((EditText) activity.findViewById(R.id.activity_add_opening_reminder_item_edittext_description)).setText(note);
            activity.onBackPressed();
            assertEquals(note != null, ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("Read more", ReminderDatabase.getInstance().getOpeningReminder(reminder.id).name);
        // editingItem is static, so it is cleared so that later tests do not start in edit mode
        // with this reminder.
        SetOpeningReminderItemActivity.editingItem = null;
    }
}
