/*
 * Tests the overuse-limit editor. An app is picked from a dialog that leaves out apps already
 * limited, and the limit and range are entered through shared time dialogs whose text is echoed on
 * the buttons. Saving stores an enabled Limit. The editor also opens blank, from a packageName
 * extra or from a remindId extra. The tests cover refusal without an app, cancel, keeping the note
 * while editing, delete, range validation and dialogs that survive recreation. pickApp is shared
 * with the opening-reminder test, which is why it takes any BaseActivity.
 */
package com.torrera.addictometer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.Limit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.torrera.addictometer.fragments.TimeLimitDialogFragmentTest.enter;
import static com.torrera.addictometer.fragments.TimeLimitDialogFragmentTest.shownDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SetOveruseReminderItemActivityTest extends AppSandbox {

    static SetOveruseReminderItemActivity open(Intent intent) {
        return Robolectric.buildActivity(SetOveruseReminderItemActivity.class, intent).setup().get();
    }

    /** Opens the app picker of either reminder screen, waits for its list and taps the package. */
    static void pickApp(BaseActivity activity, String exclude, String pick) throws Exception {
        final ListView list = (ListView) shownDialog(activity).findViewById(R.id.installed_apps_list);
        // The picker's list gets its adapter asynchronously, so the loop waits for it; reading
        // earlier would find no adapter.
        await(() -> list.getAdapter() != null);
        Adapter apps = list.getAdapter();
        for (int i = 0; i < apps.getCount(); i++) {
            String name = ((AppEntry) apps.getItem(i)).packageName;
            // Every listed package is checked against exclude, so an app that already has a limit
            // must never be offered; with exclude null nothing is excluded, because no listed name
            // is null.
            assertNotEquals(exclude, name);
            if (name.equals(pick)) list.performItemClick(null, i, i);
        }
        // Runs the work the click queued, such as closing the dialog and filling the selected-app
        // text, before the caller looks at them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savesTheLimitOfAPickedAppWithoutReminder() throws Exception {
        installApp("com.example.game", "Game");
        installApp("com.example.chat", "Chat");
        // Chat already has a limit, so pickApp is told it must not appear in the picker.
        ReminderDatabase.getInstance().saveOveruseReminder(new Limit(-1, true, "com.example.chat", 3600000, 86400000, 0, null, 0, null));
        SetOveruseReminderItemActivity activity = open(null);

        activity.onSelectAppRowClick(null);
        pickApp(activity, "com.example.chat", "com.example.game");
        assertEquals("Game", ((TextView) activity.findViewById(R.id.activity_set_overuse_reminder_item_textview_selectcted_app)).getText().toString());
        TextView limit = (TextView) activity.findViewById(R.id.activity_set_overuse_reminder_item_button_time_limit);
        limit.performClick();
        // enter returns null when the dialog accepts the value and the error text when it refuses
        // it; unit index 1 gives minutes here, so 90 minutes is saved below as 90 * 60000 =
        // 5400000.
        assertNull(enter(shownDialog(activity), 1, "90"));
        assertEquals("90 minutes", limit.getText().toString());
        TextView range = (TextView) activity.findViewById(R.id.activity_set_overuse_reminder_item_button_time_range);
        range.performClick();
        enter(shownDialog(activity), 1, "2");
        // Index 1 in the range dialog gives days: 2 days is 2 * 86400000 = 172800000 ms, the
        // periodMillis checked below.
        assertEquals("2 days", range.getText().toString());
        ((EditText) activity.findViewById(R.id.activity_set_overuse_reminder_item_edittext_description)).setText("Less games");
        activity.onSaveButtonClick(null);

        assertTrue(activity.isFinishing());
        Limit saved = ReminderDatabase.getInstance().getOveruseReminderByPackage("com.example.game");
        assertTrue(saved.enabled);
        assertEquals(5400000, saved.limitMillis);
        assertEquals(172800000, saved.periodMillis);
        assertEquals("Less games", saved.note);
    }

    @Test
    public void saveWithoutAppOrCancelSaveNothingEditingKeepsItsAppAndDeleteRemovesIt() throws Exception {
        installApp("com.example.game", "Game");
        SetOveruseReminderItemActivity activity = open(null);
        // With no app chosen, save only toasts and the activity stays open.
        activity.onSaveButtonClick(null);
        assertEquals("Please select an app", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A packageName extra preselects the app, but cancel must still store nothing.
        activity = open(new Intent().putExtra("packageName", "com.example.game"));
        activity.onCancelButtonClick(null);
        assertTrue(activity.isFinishing());
        assertTrue(ReminderDatabase.getInstance().getOveruseReminders(false).isEmpty());

        Limit game = new Limit(-1, true, "com.example.game", 3600000, 86400000, 0, null, 0, "only after lunch");
        ReminderDatabase.getInstance().saveOveruseReminder(game);
        activity = open(new Intent().putExtra("remindId", game.id));
        assertEquals("Game", ((TextView) activity.findViewById(R.id.activity_set_overuse_reminder_item_textview_selectcted_app)).getText().toString());
        activity.onSelectAppRowClick(null);
        // Choosing the app the limit already has closes the picker, and saving afterwards keeps
        // the stored note.
        pickApp(activity, null, "com.example.game");
        assertFalse(shownDialog(activity).isShowing());
        activity.onSaveButtonClick(null);
        assertEquals("only after lunch", ReminderDatabase.getInstance().getOveruseReminder(game.id).note);
        activity = open(new Intent().putExtra("remindId", game.id));
        shadowOf(activity).clickMenuItem(R.id.menu_action_delete);
        assertTrue(activity.isFinishing());
        assertNull(ReminderDatabase.getInstance().getOveruseReminder(game.id));
    }

    @Test
    public void rangeDialogRejectsZeroAndTooLongRangesAndBothDialogsOutliveRecreation() throws Exception {
        ActivityController<SetOveruseReminderItemActivity> controller = Robolectric.buildActivity(SetOveruseReminderItemActivity.class).setup();
        SetOveruseReminderItemActivity activity = controller.get();
        TextView range = (TextView) activity.findViewById(R.id.activity_set_overuse_reminder_item_button_time_range);
        String rejected = "Time range must not be zero or longer than 24 days";
        range.performClick();
        // Zero in any unit is refused; index 2 is weeks, so 4 weeks (28 days) is over the 24-day
        // cap, while 3 weeks (21 days) below is accepted.
        assertEquals(rejected, enter(shownDialog(activity), 0, "0"));
        range.performClick();
        assertEquals(rejected, enter(shownDialog(activity), 2, "4"));
        // The refused entries left the button at its starting "1 days" text.
        assertEquals("1 days", range.getText().toString());
        range.performClick();
        assertNull(enter(shownDialog(activity), 2, "3"));
        assertEquals("3 weeks", range.getText().toString());

        activity.findViewById(R.id.activity_set_overuse_reminder_item_button_time_limit).performClick();
        shownDialog(activity);
        range.performClick();
        shownDialog(activity);
        // Both dialogs were opened before recreate; the restored dialog must still be showing and
        // must hold 3, the range value accepted above.
        controller.recreate();
        AlertDialog restored = shownDialog(controller.get());
        assertTrue(restored.isShowing());
        assertEquals("3", ((EditText) restored.findViewById(R.id.dialog_set_time_limit_or_range_editText_time)).getText().toString());
    }
}
