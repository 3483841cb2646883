/*
 * Creates or edits the single screen-time limit held by AppHelper: how long the screen may be
 * used, plus a note. If AppHelper already holds a limit it is edited; otherwise a new enabled
 * TimeLimit is created. The limit dialog writes directly into the TimeLimit and the button shows
 * its value. Saving resets the limit's running state and hands it back to AppHelper, and deleting
 * stores null in its place.
 */
package com.torrera.addictometer.activity;

import android.app.AlarmManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torrera.addictometer.R;
import com.torrera.addictometer.fragments.TimeLimitDialogFragment;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.TimeLimit;

public class SetScreenReminderActivity extends BaseActivity {

    TimeLimit screenReminder;

    Button timeLimitButton;
    EditText descriptionEdit;
    TimeLimitDialogFragment timeLimitDialog;

    boolean editingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_screen_reminder_item);

        timeLimitButton = (Button) findViewById(R.id.btn_time_limit);
        descriptionEdit = (EditText) findViewById(R.id.activity_set_screen_reminder_item_edittext_description);
        timeLimitButton.setPaintFlags(timeLimitButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        screenReminder = AppHelper.getInstance().getScreenReminder();
        // No id is involved; whether AppHelper holds a reminder is the only thing that decides
        // editing mode.
        editingMode = screenReminder != null;
        if (editingMode) {
            descriptionEdit.setText(screenReminder.note);
        } else {
            screenReminder = new TimeLimit();
            screenReminder.enabled = true;
        }

        // Whole hours are shown as hours; other values are shown as truncated minutes, so 2700000
        // shows 45.
        showTimeLimit(screenReminder.intervalMillis);

        timeLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeLimitDialog == null)
                    timeLimitDialog = new TimeLimitDialogFragment();
                // The dialog instance is reused, so it is given the current value each time it
                // opens.
                timeLimitDialog.timeLimit = screenReminder.intervalMillis;
                timeLimitDialog.setListener(new TimeLimitDialogFragment.TimeLimitListener() {
                    @Override
                    public void onTimeLimitSet(int timeLimit) {
                        screenReminder.intervalMillis = timeLimit;
                        showTimeLimit(timeLimit);
                    }
                });
                timeLimitDialog.show(getFragmentManager(), null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.edit_reminder_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_delete:
                if (editingMode) {
                    // Saving null is how the stored reminder is removed; in create mode nothing
                    // was stored, so the screen only closes.
                    AppHelper.getInstance().saveScreenReminder(null);
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onCancelButtonClick(View view) {
        finish();
    }

    /**
     * There is no app to select here, so saving has no precondition, unlike the per-app reminder
     * screens.
     */
    public void onSaveButtonClick(View view) {
        saveReminder();
        finish();
    }

    void showTimeLimit(int millis) {
        String label;
        if (millis % AlarmManager.INTERVAL_HOUR == 0) {
            int hour = millis / (int) AlarmManager.INTERVAL_HOUR;
            label = String.format(getString(R.string.hours_format), hour);
        } else {
            int minute = millis / 60000;
            label = String.format(getString(R.string.minutes_format), minute);
        }
        timeLimitButton.setText(label);
    }

    void saveReminder() {
        screenReminder.note = descriptionEdit.getText().toString();
        // Every save resets offsetMillis to the full interval and clears startDate, just as the
        // overuse limit resets temporaryLimit.
        screenReminder.offsetMillis = screenReminder.intervalMillis;
        screenReminder.startDate = null;
        AppHelper.getInstance().saveScreenReminder(screenReminder);
        finish();
    }
}
