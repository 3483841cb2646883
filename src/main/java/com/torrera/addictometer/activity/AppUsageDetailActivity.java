/*
 * Shows one app's usage as a pager of timeline pages. A floating button switches how the timeline
 * is grouped, and an options menu opens the overuse-limit editor for the same app. The package
 * name arrives as an intent extra in onCreate and is kept in a field, so the pager adapters and
 * the menu handler all reuse it. Changing the grouping replaces the whole adapter rather than
 * updating it, and selectedFilter remembers the chosen index so the dialog reopens with that
 * choice checked.
 */
package com.torrera.addictometer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.torrera.addictometer.R;
import com.torrera.addictometer.adapter.NamedTimelinePagerAdapter;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.d.period.MonthPeriod;
import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.WeekPeriod;

public class AppUsageDetailActivity extends BaseActivity {

    ViewPager viewPager;
    View fab;
    /**
     * Read from the "extraAppPackageName" extra in onCreate; every pager adapter and the reminder
     * editor are keyed on it.
     */
    String packageName;

    /**
     * Index into the usage_filters array: 0 is the MonthRange grouping, 1 is WeekPeriod and 2 is
     * MonthPeriod. It starts at 0 to match the adapter that setupPager installs.
     */
    int selectedFilter = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_detail);
        packageName = getIntent().getStringExtra("extraAppPackageName");
        AppEntry appEntry = new AppEntry(packageName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(appEntry.getLabel());

        viewPager = (ViewPager) findViewById(R.id.pager);
        fab = findViewById(R.id.fab);
        setupPager(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.detail_usage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_reminder:
                // Looks up an existing limit for this package so the editor can open it. When none
                // exists, remindId 0 is passed; if the editor's lookup of 0 finds nothing, it
                // builds a new limit for packageName.
                Limit limit = ReminderDatabase.getInstance().getOveruseReminderByPackage(packageName);
                Intent intent = new Intent(this, SetOveruseReminderItemActivity.class);
                intent.putExtra("packageName", packageName);
                intent.putExtra("remindId", limit == null ? 0 : limit.id);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void setupPager(Bundle savedInstanceState) {
        // Starts on the MonthRange grouping to match selectedFilter 0. savedInstanceState is not
        // read, so after recreation the pager comes back in this grouping.
        viewPager.setAdapter(new NamedTimelinePagerAdapter(getFragmentManager(), packageName, MonthRange.class));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });
    }

    void showFilterDialog() {
        new AlertDialog.Builder(this).setSingleChoiceItems(R.array.usage_filters, selectedFilter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d("AppUsageDetailActivity", "onClick: " + i);
                // Each choice installs a fresh adapter for the chosen period class. Any index
                // outside 0..2 keeps the current adapter but is still recorded below.
                switch (i) {
                    case 0:
                        viewPager.setAdapter(new NamedTimelinePagerAdapter(getFragmentManager(), packageName, MonthRange.class));
                        break;
                    case 1:
                        viewPager.setAdapter(new NamedTimelinePagerAdapter(getFragmentManager(), packageName, WeekPeriod.class));
                        break;
                    case 2:
                        viewPager.setAdapter(new NamedTimelinePagerAdapter(getFragmentManager(), packageName, MonthPeriod.class));
                }
                // Saved after the swap so the next dialog opens with this choice preselected.
                selectedFilter = i;
                dialogInterface.dismiss();
            }
        }).show();
    }
}
