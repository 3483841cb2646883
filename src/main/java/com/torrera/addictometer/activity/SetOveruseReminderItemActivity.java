/*
 * Creates or edits a usage limit for one app: the allowed use (limitMillis) within a period
 * (periodMillis), plus a note. The "remindId" extra selects a stored limit from ReminderDatabase.
 * If none is found, a new enabled Limit is built for the "packageName" extra, so the screen opens
 * blank, preset to an app, or on a stored limit. Two dialogs edit the durations and write directly
 * into the Limit, and the buttons show those values in hours, minutes, days or weeks. Saving
 * requires an installed app and resets the limit's running state before storing it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.torrera.addictometer.R;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.fragments.TimeLimitDialogFragment;
import com.torrera.addictometer.fragments.TimeRangeDialogFragment;
import com.torrera.addictometer.ui.reminder.PickInstalledAppDialog;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.Limit;

public class SetOveruseReminderItemActivity extends BaseActivity {

    Limit reminderItem;

    TextView selectedAppText;
    Button timeLimitButton, timeRangeButton;
    EditText descriptionEdit;
    PickInstalledAppDialog appPickerDialog;
    TimeLimitDialogFragment timeLimitDialog;
    TimeRangeDialogFragment timeRangeDialog;


    boolean editingMode;
    String packageName;
    /**
     * 0 when the caller passes no id, as the detail screen does for an app without a limit.
     */
    int remindId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_overuse_reminder_item);
        selectedAppText = (TextView) findViewById(R.id.activity_set_overuse_reminder_item_textview_selectcted_app);
        timeLimitButton = (Button) findViewById(R.id.activity_set_overuse_reminder_item_button_time_limit);
        timeRangeButton = (Button) findViewById(R.id.activity_set_overuse_reminder_item_button_time_range);
        descriptionEdit = (EditText) findViewById(R.id.activity_set_overuse_reminder_item_edittext_description);

        timeLimitButton.setPaintFlags(timeLimitButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        timeRangeButton.setPaintFlags(timeLimitButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        remindId = getIntent().getIntExtra("remindId", 0);
        reminderItem = ReminderDatabase.getInstance().getOveruseReminder(remindId);
        packageName = getIntent().getStringExtra("packageName");
        // Editing mode depends on whether the lookup found a stored limit, not on an extra; only
        // in that mode does delete touch the database.
        editingMode = reminderItem != null;
        if (reminderItem != null) {
            selectedAppText.setText(reminderItem.getLabel());
            descriptionEdit.setText(reminderItem.note);
            // A stored limit's own package takes precedence over the extra, and the picker is
            // later created with it.
            packageName = reminderItem.packageName;
        } else {
            reminderItem = new Limit(packageName);
            reminderItem.enabled = true;
            // The label is set only when the extra names an installed app; otherwise the row keeps
            // its layout text until an app is picked.
            if (reminderItem.isInstalled())
                selectedAppText.setText(reminderItem.getLabel());
        }

        // Shows the durations the Limit holds, whether loaded from storage or left at a new
        // Limit's initial values.
        showTimeLimit(reminderItem.limitMillis);
        showTimeRange(reminderItem.periodMillis);

        timeLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeLimitDialog == null)
                    timeLimitDialog = new TimeLimitDialogFragment();
                // The dialog instance is reused, so it is given the current value each time it
                // opens.
                timeLimitDialog.timeLimit = reminderItem.limitMillis;
                timeLimitDialog.setListener(new TimeLimitDialogFragment.TimeLimitListener() {
                    @Override
                    public void onTimeLimitSet(int timeLimit) {
                        // Dialog results go straight into the Limit; nothing is stored until save.
                        reminderItem.limitMillis = timeLimit;
                        showTimeLimit(timeLimit);
                    }
                });
                timeLimitDialog.show(getFragmentManager(), null);
            }
        });
        timeRangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeRangeDialog == null)
                    timeRangeDialog = new TimeRangeDialogFragment();
                timeRangeDialog.timeRange = reminderItem.periodMillis;
                timeRangeDialog.setListener(new TimeRangeDialogFragment.TimeRangeListener() {
                    @Override
                    public void onTimeRangeSet(int timeRange) {
                        reminderItem.periodMillis = timeRange;
                        showTimeRange(timeRange);
                    }
                });
                timeRangeDialog.show(getFragmentManager(), null);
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
                    // Delete removes only a stored limit; for a new one it just closes the screen.
                    ReminderDatabase.getInstance().deleteOveruseReminder(reminderItem);
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSelectAppRowClick(View view) {
        if (appPickerDialog == null)
            appPickerDialog = PickInstalledAppDialog.newInstance(packageName);
        appPickerDialog.setOnAppPickedListener(new PickInstalledAppDialog.OnAppPickedListener() {
            public void onAppPicked(AppEntry appEntry) {
                reminderItem.packageName = appEntry.packageName;
                reminderItem.applicationInfo = appEntry.applicationInfo;
                reminderItem.label = appEntry.label;
                reminderItem.icon = appEntry.icon;
                selectedAppText.setText(appEntry.getLabel());
            }
        });
        appPickerDialog.show(getFragmentManager(), null);
    }

    public void onCancelButtonClick(View view) {
        finish();
    }

    public void onSaveButtonClick(View view) {
        if (reminderItem.isInstalled()) {
            saveReminder();
            finish();
        } else {
            Toast.makeText(this, R.string.activity_set_opening_reminder_item_please_select_app, Toast.LENGTH_SHORT).show();
        }
    }

    void showTimeLimit(int millis) {
        String label;
        // The int is widened to long for the modulo against INTERVAL_HOUR. Whole hours are shown
        // as hours, so 7200000 gives 2; any other value is shown as truncated minutes, so 5400000
        // gives 90 and 90500 gives 1.
        if (millis % AlarmManager.INTERVAL_HOUR == 0) {
            int hour = millis / (int) AlarmManager.INTERVAL_HOUR;
            label = String.format(getString(R.string.hours_format), hour);
        } else {
            int minute = millis / 60000;
            label = String.format(getString(R.string.minutes_format), minute);
        }
        timeLimitButton.setText(label);
    }

    void showTimeRange(int millis) {
        String label;
        // Tested from the largest unit down. 1209600000 is two whole weeks, and 0 also passes this
        // test and shows 0 weeks. 172800000 is not a whole week but is 2 days. 43200000 falls
        // through to 12 hours, and any remainder below an hour is dropped.
        if (millis % (AlarmManager.INTERVAL_DAY * 7) == 0) {
            int week = millis / (int) AlarmManager.INTERVAL_DAY / 7;
            label = String.format(getString(R.string.weeks_format), week);
        } else if (millis % AlarmManager.INTERVAL_DAY == 0) {
            int day = millis / (int) AlarmManager.INTERVAL_DAY;
            label = String.format(getString(R.string.days_format), day);
        } else {
            int hour = millis / (int) AlarmManager.INTERVAL_HOUR;
            label = String.format(getString(R.string.hours_format), hour);
        }
        timeRangeButton.setText(label);
    }

    void saveReminder() {
        packageName = reminderItem.packageName;
        reminderItem.note = descriptionEdit.getText().toString();
        // Every save, of a new or an edited limit, resets temporaryLimit to the full limit and
        // clears startDate.
        reminderItem.temporaryLimit = reminderItem.limitMillis;
        reminderItem.startDate = null;
        // New and edited limits are both stored through saveOveruseReminder.
        ReminderDatabase.getInstance().saveOveruseReminder(reminderItem);
        finish();
    }
}
