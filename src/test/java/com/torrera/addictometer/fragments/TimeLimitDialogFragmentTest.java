/*
 * Checks the input rules of the time-limit dialog: the amount entered in the chosen unit must be
 * above zero and under 24 hours. Otherwise a toast explains why, the dialog stays open and the
 * listener is not called. The two public helpers show a DialogFragment's dialog and submit one
 * entry to it.
 */
package com.torrera.addictometer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.activity.SetScreenReminderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class TimeLimitDialogFragmentTest extends AppSandbox {

    /** The dialog a DialogFragment of the activity has just been asked to show. */
    public static AlertDialog shownDialog(Activity activity) {
        // Commits the show transaction right away and idles the main looper so that the dialog
        // exists before it is fetched.
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Picks the unit (0 hours, 1 minutes...), types the amount, presses OK; returns the toast. */
    public static String enter(AlertDialog dialog, int unit, String amount) {
        // Clearing toasts first makes a null result mean that this press showed none.
        ShadowToast.reset();
        ((Spinner) dialog.findViewById(R.id.dialog_set_time_limit_or_range_spinner_time_unit)).setSelection(unit);
        ((EditText) dialog.findViewById(R.id.dialog_set_time_limit_or_range_editText_time)).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rejectsEmptyZeroAndADayOrMoreKeepingTheDialogOpen() {
        Activity activity = Robolectric.buildActivity(SetScreenReminderActivity.class).setup().get();
        // A one-element array lets the anonymous listener record the value it receives.
        final int[] set = {0};
        TimeLimitDialogFragment fragment = new TimeLimitDialogFragment();
        fragment.timeLimit = 3600000;
        fragment.setListener(new TimeLimitDialogFragment.TimeLimitListener() {
            public void onTimeLimitSet(int millis) {
                set[0] = millis;
            }
        });
        fragment.show(activity.getFragmentManager(), null);
        AlertDialog dialog = shownDialog(activity);

        String empty = "Time limit must not be zero or empty", tooLong = "Time limit must be less than 24 hours";
        assertEquals(empty, enter(dialog, 0, ""));
        // An empty amount and a zero amount share one message, whatever the unit.
        assertEquals(empty, enter(dialog, 1, "0"));
        assertEquals(tooLong, enter(dialog, 0, "24"));
        // 1500 minutes is 25 hours and is rejected just like exactly 24 hours, so the upper bound
        // excludes 24 hours.
        assertEquals(tooLong, enter(dialog, 1, "1500"));
        assertTrue(dialog.isShowing());
        assertEquals(0, set[0]);

        assertNull(enter(dialog, 1, "90"));
        // 90 minutes times 60000 gives the 5400000 ms passed to the listener.
        assertEquals(5400000, set[0]);
        assertFalse(dialog.isShowing());
    }
}
