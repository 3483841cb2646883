/*
 * Multi-choice dialog for picking repeat weekdays from the days_in_week array. Each tick writes
 * straight into selectedDays, and OK passes that same array to the listener.
 */
package com.torrera.addictometer.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torrera.addictometer.R;

public class RepeatDaysDialog extends DialogFragment {

    public static abstract class OnDaysChangedListener {
        public abstract void onDaysChanged(boolean[] days);
    }

    OnDaysChangedListener listener;
    /**
     * Must be set before showing, with one entry per days_in_week item; it is edited in place on
     * each tick, so a cancelled dialog still leaves its changes here.
     */
    public boolean[] selectedDays;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.activity_set_opening_reminder_item_repeat_on);
        builder.setMultiChoiceItems(R.array.days_in_week, selectedDays,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        selectedDays[which] = isChecked;
                    }
                });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (listener != null) {
                    // Hands over the same array object the ticks edited.
                    listener.onDaysChanged(selectedDays);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Ignores show while already added, so the dialog cannot be added twice.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    public void setListener(OnDaysChangedListener listener) {
        this.listener = listener;
    }
}
