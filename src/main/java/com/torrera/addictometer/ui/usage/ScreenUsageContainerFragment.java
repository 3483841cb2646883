/*
 * Hosts a ViewPager of usage timelines together with a floating filter button. The pager's adapter
 * is a TimelinePagerAdapter built for one period class. It starts with MonthRange, and the filter
 * dialog swaps in a new adapter for MonthRange, WeekPeriod or MonthPeriod. selectedFilter carries
 * the last choice between dialog openings, and the options menu opens the screen reminder
 * settings.
 */
package com.torrera.addictometer.ui.usage;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torrera.addictometer.R;
import com.torrera.addictometer.adapter.TimelinePagerAdapter;
import com.torrera.addictometer.activity.SetScreenReminderActivity;
import com.torrera.addictometer.d.period.MonthPeriod;
import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.WeekPeriod;

/**
 * Show screen usage statistic and settings.
 */
public class ScreenUsageContainerFragment extends Fragment {

    ViewPager pager;
    View filterButton;

    // Index of the selected entry in the usage filter dialog
    int selectedFilter = 0;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the reminder action is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.detail_usage, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // This case does not return true, so control falls through to the superclass call and
            // its result is returned.
            case R.id.menu_reminder:
                startActivity(new Intent(getActivity(), SetScreenReminderActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_screen_usage_container,container,false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        filterButton = v.findViewById(R.id.fab);

        setupPager(savedInstanceState);
        return v;
    }

    void setupPager(Bundle savedInstanceState) {
        // The first adapter uses MonthRange, which matches the default selectedFilter of 0. The
        // child fragment manager is passed because the pages sit inside this fragment.
        pager.setAdapter( new TimelinePagerAdapter(getChildFragmentManager(), MonthRange.class));

        filterButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    void showFilterDialog() {
        // selectedFilter marks the checked entry when the dialog opens. For example, after picking
        // entry 1 (WeekPeriod), reopening the dialog shows entry 1 checked.
        new AlertDialog.Builder(getActivity())
            .setSingleChoiceItems(R.array.usage_filters, selectedFilter , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("ScreenUsageContainer", "onClick: " +which);
                    // which is an index into R.array.usage_filters. Indexes other than 0 to 2
                    // leave the adapter unchanged but are still stored in selectedFilter.
                    switch (which) {
                        case 0:
                            // A fresh adapter is built even when the current entry is picked
                            // again, so the pager's pages are rebuilt each time.
                            pager.setAdapter( new TimelinePagerAdapter(getChildFragmentManager(), MonthRange.class));
                            break;
                        case 1:
                            pager.setAdapter( new TimelinePagerAdapter(getChildFragmentManager(), WeekPeriod.class));
                            break;
                        case 2:
                            pager.setAdapter( new TimelinePagerAdapter(getChildFragmentManager(), MonthPeriod.class));
                            break;
                    }
                    selectedFilter = which;
                    dialog.dismiss();
                }
            }).show();
    }
}
