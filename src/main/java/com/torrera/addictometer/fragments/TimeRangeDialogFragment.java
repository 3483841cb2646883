package com.torrera.addictometer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torrera.addictometer.R;

/**
 * Dialog that edits a time range in milliseconds, shown in hours, days or weeks, and reports the
 * new value to the listener.
 */
public class TimeRangeDialogFragment extends DialogFragment {

    EditText editTime;
    Spinner timeUnitSpinner;
    TimeRangeListener listener;
    /**
     * Milliseconds; must be set to a positive value before the dialog is created.
     */
    public int timeRange = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View v = inflater.inflate(R.layout.dialog_set_time_limit_or_range, null);
        editTime = (EditText) v.findViewById(R.id.dialog_set_time_limit_or_range_editText_time);
        timeUnitSpinner = (Spinner) v.findViewById(R.id.dialog_set_time_limit_or_range_spinner_time_unit);

        // the adapter must be set before the selection, as setting it resets the selection
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.dialog_set_time_range_units, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeUnitSpinner.setAdapter(adapter);

        // A dialog that the system recreates takes back the range it was shown with.
        if (savedInstanceState != null) {
            timeRange = savedInstanceState.getInt("timeRange");
        }
        if (timeRange <= 0) {
            // force the field to be set before creating it
            throw new IllegalStateException("SetTimeRangeDialogFragment.timeRange should be set to a positive value before creating the dialog");
        }
        // pick the largest unit that divides the range evenly
        if (timeRange % 604800000 == 0) {
            // Spinner indices 0, 1 and 2 must be hours, days and weeks in
            // dialog_set_time_range_units, e.g. 1209600000 ms shows as 2 weeks.
            int weeks = timeRange / 604800000;
            editTime.setText(String.valueOf(weeks));
            timeUnitSpinner.setSelection(2);
        } else if (timeRange % 86400000 == 0) {
            int days = timeRange / 86400000;
            editTime.setText(String.valueOf(days));
            timeUnitSpinner.setSelection(1);
        } else {
            // Ranges that are not whole days lose their minutes, e.g. 9000000 ms shows as 2 hours.
            int hours = timeRange / 3600000;
            editTime.setText(String.valueOf(hours));
            timeUnitSpinner.setSelection(0);
        }

        builder.setView(v);
        builder.setTitle(R.string.dialog_pick_time_limit_or_range_set_time_range);

        // Indexed by spinner position, so it must match the order of dialog_set_time_range_units.
        final int[] multipliers = getResources().getIntArray(R.array.dialog_set_time_range_unit_multipliers);

        // The dialog closes after this runs whatever was entered; empty, zero or too long input
        // leaves timeRange unchanged and does not call the listener.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String timeString = editTime.getText().toString();
                if (!timeString.isEmpty()) {
                    int position = timeUnitSpinner.getSelectedItemPosition();
                    int multiplier = multipliers[position];
                    // The product is computed in long, so a range past an int's 24.8 days is caught
                    // rather than wrapped.
                    long range = Long.parseLong(timeString) * multiplier;
                    if (range <= 0 || range > Integer.MAX_VALUE) {
                        Toast.makeText(activity, "Time range must not be zero or longer than 24 days", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stored back so the field holds the new value if the dialog is created again.
                    timeRange = (int) range;

                    if (listener != null) {
                        listener.onTimeRangeSet(timeRange);
                    }
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("timeRange", timeRange);
    }

    public void setListener(TimeRangeListener listener) {
        this.listener = listener;
    }

    abstract static public class TimeRangeListener {
        public abstract void onTimeRangeSet(int millis);
    }

}
