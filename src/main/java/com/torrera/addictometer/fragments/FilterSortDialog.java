/*
 * Dialog with two spinners for the app list's time filter and sort order, preselected from the
 * indices that AppHelper stores. On OK it saves both spinner positions back to AppHelper and then
 * passes them to the listener. AppListFragment later uses these positions as indices into
 * TimeFilter.FILTERS and SortOrder.ORDERS.
 */
package com.torrera.addictometer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torrera.addictometer.R;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.SortOrder;
import com.torrera.addictometer.usage.TimeFilter;

public class FilterSortDialog extends DialogFragment {
    public static abstract class OnFilterSortListener {
        public abstract void onFilterSortChosen(DialogFragment dialog, int timeFilterIndex, int sortCriteriaIndex);
    }

    Spinner timeFilterSpinner;
    Spinner sortSpinner;
    OnFilterSortListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = inflater.inflate(R.layout.dialog_filter_sort, null);
        builder.setView(view);
        timeFilterSpinner = (Spinner) view.findViewById(R.id.spinner_time_filter);
        sortSpinner = (Spinner) view.findViewById(R.id.spinner_list_sort_criteria);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, TimeFilter.getLabels());
        timeFilterSpinner.setAdapter(spinnerArrayAdapter);

        ArrayAdapter<String> sortArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, SortOrder.getLabels());
        sortSpinner.setAdapter(sortArrayAdapter);

        final AppHelper appHelper = AppHelper.getInstance();
        int filterDuration = appHelper.getFilterDuration();
        int sortMode = appHelper.getSortMode();

        // Opens on the saved choices, so pressing OK without changes keeps them.
        timeFilterSpinner.setSelection(filterDuration);
        sortSpinner.setSelection(sortMode);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int timeFilterIndex = timeFilterSpinner.getSelectedItemPosition();
                int sortCriteriaIndex = sortSpinner.getSelectedItemPosition();
                // Saved before the callback, because the listener's new AppLoadTask reads the
                // values from AppHelper rather than from the arguments.
                appHelper.setFilterDuration(timeFilterIndex);
                appHelper.setSortMode(sortCriteriaIndex);
                // setListener must be called before the user can press OK, since listener is used
                // here without a null check.
                listener.onFilterSortChosen(FilterSortDialog.this, timeFilterIndex, sortCriteriaIndex);
            }
        });
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Ignores show while this instance is already added, so a second show call cannot add it
        // twice.
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    public void setListener(OnFilterSortListener listener) {
        this.listener = listener;
    }
}
