/*
 * Creates or edits a reminder that fires at a chosen time of day for a chosen app, with repeat
 * days and a description. When the "isEditingMode" extra is true, the caller passes the reminder
 * in through the static editingItem; in create mode the activity stores its own new reminder
 * there. editingItem is cleared on save, cancel and delete. A changed flag, set by the time
 * picker, the description, the repeat dialog and the app picker, makes leaving through home or
 * back save only after an edit. Saving copies the time and name into the reminder, passes it to
 * ReminderAlarms.enable and shows the remaining time in a toast.
 */
package com.torrera.addictometer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torrera.addictometer.R;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.fragments.InstalledAppPickerDialog;
import com.torrera.addictometer.fragments.RepeatDaysDialog;
import com.torrera.addictometer.helpers.ReminderAlarms;
import com.torrera.addictometer.helpers.SimpleTextWatcher;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.Reminder;

import java.util.ArrayList;
import java.util.Calendar;

public class SetOpeningReminderItemActivity extends BaseActivity {

    /**
     * Shared static. It must be set before this activity starts in editing mode, because onCreate
     * reads it without a null check.
     */
    public static Reminder editingItem;

    Reminder reminderItem;
    boolean editingMode;

    TimePicker timePicker;
    TextView selectedAppText, repeatText;
    EditText descriptionEdit;
    InstalledAppPickerDialog appPickerDialog;
    RepeatDaysDialog repeatDialog;

    boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_opening_reminder_item);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        selectedAppText = (TextView) findViewById(R.id.activity_add_opening_reminder_item_textview_selectcted_app);
        repeatText = (TextView) findViewById(R.id.activity_add_opening_reminder_item_textview_repeat);
        descriptionEdit = (EditText) findViewById(R.id.activity_add_opening_reminder_item_edittext_description);

        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        editingMode = getIntent().getBooleanExtra("isEditingMode", false);
        if (editingMode) {
            reminderItem = editingItem;
            timePicker.setCurrentHour(reminderItem.getHours());
            timePicker.setCurrentMinute(reminderItem.getMinutes());
            selectedAppText.setText(reminderItem.getLabel());
            repeatText.setText(reminderItem.getDaysText());
            descriptionEdit.setText(reminderItem.name);
        } else {
            // A new reminder defaults to one hour from now: at 14:25 the picker shows 15:25, and
            // at 23:40 it wraps to 00:40.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            reminderItem = new Reminder();
            // New reminders start enabled with an empty list of repeat days.
            reminderItem.enabled = true;
            reminderItem.days = new ArrayList<>();
            editingItem = reminderItem;
        }

        // Listeners are attached after the fields are filled, so loading an existing reminder does
        // not set changed.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i2) {
                changed = true;
            }
        });
        descriptionEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                changed = true;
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
            case android.R.id.home:
                // Home saves only when an app is installed-selected and something changed, then
                // falls through to the superclass handler.
                saveIfChanged();
                break;
            case R.id.menu_action_delete:
                // A reminder that was never saved has no alarm or database row, so in create mode
                // delete only closes the screen.
                if (editingMode) {
                    ReminderAlarms.disable(this, reminderItem);
                    ReminderDatabase.getInstance().deleteOpeningReminder(reminderItem);
                }
                finish();
                editingItem = null;
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveIfChanged();
    }

    public void onRepeatRowClick(View view) {
        if (repeatDialog == null)
            repeatDialog = new RepeatDaysDialog();
        // The dialog instance is reused, so it is given the reminder's current days each time it
        // opens.
        repeatDialog.selectedDays = reminderItem.getDaysFlags();
        repeatDialog.setListener(new RepeatDaysDialog.OnDaysChangedListener() {
            @Override
            public void onDaysChanged(boolean[] newItems) {
                reminderItem.setDays(newItems);
                repeatText.setText(reminderItem.getDaysText());
                changed = true;
            }
        });
        repeatDialog.show(getFragmentManager(), null);
    }

    public void onSelectAppRowClick(View view) {
        if (appPickerDialog == null)
            appPickerDialog = new InstalledAppPickerDialog();
        appPickerDialog.setListener(new InstalledAppPickerDialog.OnAppPickedListener() {
            public void onAppPicked(AppEntry appEntry) {
                // Copies the picked app's identity and display data onto the reminder; the save
                // paths check isInstalled on it before saving.
                reminderItem.packageName = appEntry.packageName;
                reminderItem.applicationInfo = appEntry.applicationInfo;
                reminderItem.label = appEntry.label;
                reminderItem.icon = appEntry.icon;
                selectedAppText.setText(appEntry.getLabel());
                changed = true;
            }
        });
        appPickerDialog.show(getFragmentManager(), null);
    }

    public void onSaveButtonClick(View view) {
        // If no installed app is selected, nothing is saved and the screen stays open with a
        // prompt.
        if (reminderItem.isInstalled()) {
            saveReminder();
            finish();
            editingItem = null;
        } else {
            Toast.makeText(this, R.string.activity_set_opening_reminder_item_please_select_app, Toast.LENGTH_SHORT).show();
        }
    }

    public void onCancelButtonClick(View view) {
        finish();
        editingItem = null;
    }

    void saveReminder() {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        // The time and name are read from the widgets only here; the listeners only mark that
        // something changed.
        reminderItem.setTime(hour, minute);
        reminderItem.setName(descriptionEdit.getText().toString());
        // Passing the reminder to ReminderAlarms.enable is the only save step here, whereas delete
        // calls both ReminderAlarms and ReminderDatabase.
        ReminderAlarms.enable(this, reminderItem);
        Toast.makeText(this, reminderItem.getRemainingText(), Toast.LENGTH_SHORT).show();
    }

    void saveIfChanged() {
        if (reminderItem.isInstalled() && changed) {
            saveReminder();
        }
    }
}
