/*
 * Checks the reminder list screen: a fixed row for the whole-screen TimeLimit kept through
 * AppHelper, and a RecyclerView of enabled overuse Limits from ReminderDatabase. Tests seed
 * reminders and open the screen through the drawer. They then check the row text, switch clicks
 * that save at once, the editor intents, and that refreshReminders redraws rows without writing
 * stale state back.
 */
package com.torrera.addictometer.ui.reminder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.activity.MainActivity;
import com.torrera.addictometer.activity.SetOveruseReminderItemActivity;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.usage.TimeLimit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static com.torrera.addictometer.activity.DrawerActionsTest.select;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReminderListFragmentTest extends AppSandbox {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEnabledLimitsAndScreenRowSavesSwitchesAndOpensEditor() {
        installApp("com.example.game", "Game");
        installApp("com.example.chat", "Chat");
        installApp("com.example.mail", "Mail");
        Limit game = new Limit(-1, true, "com.example.game", 5400000, 86400000, 0, null, 0, "Less games");
        ReminderDatabase.getInstance().saveOveruseReminder(game);
        ReminderDatabase.getInstance().saveOveruseReminder(new Limit(-1, true, "com.example.chat", 3600000, 86400000, 0, null, 0, null));
        // Mail's limit is disabled, so only Game and Chat may appear in the list.
        ReminderDatabase.getInstance().saveOveruseReminder(new Limit(-1, false, "com.example.mail", 3600000, 86400000, 0, null, 0, null));
        TimeLimit screen = new TimeLimit();
        screen.intervalMillis = 7200000;
        AppHelper.getInstance().saveScreenReminder(screen);

        MainActivity activity = select(R.id.nav_overuse_reminder);

        View screenRow = activity.findViewById(R.id.v_screen_reminder);
        assertEquals("Addictometer", text(screenRow, R.id.rule_app_name));
        // 7200000 ms renders as whole hours, and with no note the description falls back to fixed
        // text.
        assertEquals("2 hours every day", text(screenRow, R.id.rule_text));
        assertEquals("No note", text(screenRow, R.id.rule_description));
        screenRow.findViewById(R.id.rule_isEnabled).performClick();
        // The switch writes the change through AppHelper straight away.
        assertFalse(AppHelper.getInstance().getScreenReminder().enabled);

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_opening_reminder_list_reminder_list);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Game", text(row, R.id.rule_app_name));
        // Game's 5400000 ms reads as 1 hours 30 minutes with the day period.
        assertEquals("1 hours 30 minutes every day", text(row, R.id.rule_text));
        assertEquals("Less games", text(row, R.id.rule_description));
        row.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetOveruseReminderItemActivity.class.getName(), edit.getComponent().getClassName());
        // Editing passes the limit's id, while adding below sends no remindId at all.
        assertEquals(game.id, edit.getIntExtra("remindId", -1));
        shadowOf(activity).clickMenuItem(R.id.action_add);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetOveruseReminderItemActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("remindId"));

        row.findViewById(R.id.rule_isEnabled).performClick();
        // The row switch also saves at once, to the same Limit the row shows.
        assertFalse(ReminderDatabase.getInstance().getOveruseReminder(game.id).enabled);

        // On refresh the row shows Chat, and binding it leaves Game off.
        ((ReminderListFragment) activity.getFragmentManager().findFragmentById(R.id.activity_main)).refreshReminders();
        // Lets any posted or delayed UI work from the refresh run before the list is read.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(1, list.getChildCount());
        assertEquals("Chat", text(list.getChildAt(0), R.id.rule_app_name));
        assertFalse(ReminderDatabase.getInstance().getOveruseReminder(game.id).enabled);
    }

    @Test
    public void screenRowFollowsChangesMadeElsewhere() {
        TimeLimit screen = new TimeLimit();
        screen.intervalMillis = 3600000;
        AppHelper.getInstance().saveScreenReminder(screen);
        MainActivity activity = select(R.id.nav_overuse_reminder);

        // Edited in its own screen: off, and two hours.
        screen.enabled = false;
        // Saved directly through AppHelper while the list is showing, as another screen would save
        // it.
        screen.intervalMillis = 7200000;
        AppHelper.getInstance().saveScreenReminder(screen);
        ((ReminderListFragment) activity.getFragmentManager().findFragmentById(R.id.activity_main)).refreshReminders();
        // The refresh only redraws the row: the stored interval stays at the newly saved two hours
        // instead of going back to what the row showed.
        assertEquals(7200000, AppHelper.getInstance().getScreenReminder().intervalMillis);
        assertEquals("2 hours every day", text(activity.findViewById(R.id.v_screen_reminder), R.id.rule_text));
    }
}
