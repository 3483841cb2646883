/*
 * Checks the whole-screen reminder editor: it starts at a 2 hour limit, saves the limit and note
 * through AppHelper, shows both again on the next open, and its delete menu item removes the
 * reminder and closes the screen.
 */
package com.torrera.addictometer.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.TimeLimit;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.torrera.addictometer.fragments.TimeLimitDialogFragmentTest.enter;
import static com.torrera.addictometer.fragments.TimeLimitDialogFragmentTest.shownDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SetScreenReminderActivityTest extends AppSandbox {

    static EditText note(SetScreenReminderActivity activity) {
        return (EditText) activity.findViewById(R.id.activity_set_screen_reminder_item_edittext_description);
    }

    @Test
    public void savesLimitAndNoteShowsThemAgainAndDeletes() {
        SetScreenReminderActivity activity = Robolectric.buildActivity(SetScreenReminderActivity.class).setup().get();
        TextView limit = (TextView) activity.findViewById(R.id.btn_time_limit);
        assertEquals("2 hours", limit.getText().toString());
        limit.performClick();
        // Unit index 1 is minutes, so 45 is stored as 45 * 60000 = 2700000 ms.
        enter(shownDialog(activity), 1, "45");
        note(activity).setText("Go outside");
        activity.onSaveButtonClick(null);
        assertTrue(activity.isFinishing());
        TimeLimit saved = AppHelper.getInstance().getScreenReminder();
        assertEquals(2700000, saved.intervalMillis);
        assertEquals("Go outside", saved.note);

        // A fresh editor reads the saved reminder back, so its button and note show what was
        // stored.
        activity = Robolectric.buildActivity(SetScreenReminderActivity.class).setup().get();
        assertEquals("45 minutes", ((TextView) activity.findViewById(R.id.btn_time_limit)).getText().toString());
        assertEquals("Go outside", note(activity).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_action_delete);
        assertTrue(activity.isFinishing());
        assertNull(AppHelper.getInstance().getScreenReminder());
    }
}
