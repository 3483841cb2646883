/*
 * Shows a dialog for editing a time limit held in milliseconds, prefilled as whole hours or as
 * minutes and read back through the spinner's unit multiplier. The caller sets timeLimit to a
 * positive value before the dialog is created; onCreateDialog builds the views and prefill, then
 * onResume replaces the OK button's click handling so input is checked before dismissing. A valid
 * entry is passed to the TimeLimitListener in milliseconds, and timeLimit is carried through
 * recreation by onSaveInstanceState.
 */
package com.torrera.addictometer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torrera.addictometer.R;

public class TimeLimitDialogFragment extends DialogFragment {

    EditText editTime;
    Spinner timeUnitSpinner;
    TimeLimitListener listener;
    /**
     * Limit in milliseconds; onCreateDialog throws if it is zero or negative, and
     * onSaveInstanceState stores it under "timeLimit" for restoring.
     */
    public int timeLimit = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_pick_time_limit_or_range_set_time_limit);

        View v = inflater.inflate(R.layout.dialog_set_time_limit_or_range, null);
        editTime = (EditText) v.findViewById(R.id.dialog_set_time_limit_or_range_editText_time);
        timeUnitSpinner = (Spinner) v.findViewById(R.id.dialog_set_time_limit_or_range_spinner_time_unit);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.dialog_set_time_limit_units, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeUnitSpinner.setAdapter(adapter);

        // A dialog that the system recreates takes back the limit it was shown with.
        if (savedInstanceState != null) {
            timeLimit = savedInstanceState.getInt("timeLimit");
        }
        if (timeLimit <= 0) {
            // force the field to be set before creating it
            throw new IllegalStateException("SetTimeLimitDialogFragment.timeLimit should be set to a positive value before creating the dialog");
        }
        // show whole hours in hours, everything else in minutes
        if (timeLimit % 3600000 == 0) {
            int hours = timeLimit / 3600000;
            editTime.setText(String.valueOf(hours));
            timeUnitSpinner.setSelection(0, true);
        } else {
            // Integer division drops any leftover seconds: 5400000 ms gives 90 minutes, while
            // 90500 ms would show as 1.
            int minutes = timeLimit / 60000;
            editTime.setText(String.valueOf(minutes));
            timeUnitSpinner.setSelection(1, true);
        }

        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Indexed by spinner position, so this array and the unit labels must list their units in
        // the same order.
        final int[] multipliers = getResources().getIntArray(R.array.dialog_set_time_limit_unit_multipliers);

        AlertDialog dialog = (AlertDialog)getDialog();
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // the click listener is set here so that invalid input keeps the dialog open
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String timeString = editTime.getText().toString();

                // An empty field leaves this at 0, which the first check below rejects.
                long totalMS = 0;
                if (!timeString.isEmpty()) {
                    int position = timeUnitSpinner.getSelectedItemPosition();
                    int multiplier = multipliers[position];
                    long amount = Long.parseLong(timeString);
                    // The int multiplier is widened to long for the product, so e.g. 2 with a
                    // multiplier of 3600000 gives 7200000.
                    totalMS = multiplier * amount;
                }

                if (totalMS <= 0) {
                    Toast.makeText(getActivity(), "Time limit must not be zero or empty", Toast.LENGTH_SHORT).show();
                } else if (totalMS >= 86400000L) {
                    Toast.makeText(getActivity(), "Time limit must be less than 24 hours", Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        // The checks above keep the value below 86400000, so it fits an int
                        // without loss.
                        listener.onTimeLimitSet((int)totalMS);
                    }
                    // Reached only for accepted input; the other branches show a toast and leave
                    // the dialog open.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("timeLimit", timeLimit);
    }

    public void setListener(TimeLimitListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the accepted limit in milliseconds; it is called only when a listener has been set
     * through setListener.
     */
    abstract public static class TimeLimitListener {
        public abstract void onTimeLimitSet(int millis);
    }

}
