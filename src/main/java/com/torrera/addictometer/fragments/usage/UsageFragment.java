/*
 * Displays one app's usage statistics for a period: totals, session count, average, quick checks,
 * longest session and a per-day bar chart. newInstance stores the package name and period as
 * arguments, onCreateView reads them back and binds the views, and loadUsage queries the app's
 * sessions on a background thread and builds a UsageSummary. The summary is kept in usageStats,
 * then showStats and renderChart read it on the UI thread once the task finishes.
 */
package com.torrera.addictometer.fragments.usage;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.torrera.addictometer.R;
import com.torrera.addictometer.database.AppStatsDatabase;
import com.torrera.addictometer.helpers.DateUtils;
import com.torrera.addictometer.usage.UsageSession;
import com.torrera.addictometer.usage.UsageSummary;
import com.torrera.addictometer.d.period.Period;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class UsageFragment extends Fragment {

    /**
     * Written by the background task in loadUsage and read afterwards on the UI thread, so
     * showStats must not run before loading completes.
     */
    UsageSummary usageStats;

    String packageName;
    Period range;

    TextView titleView;

    TextView screenUsageView;
    TextView sessionCountView;
    TextView avgTimeView;

    BarChart chart;

    TextView quickChecksView;
    TextView longestSessionView;

    /**
     * packageName and range go in the arguments, so a fragment that the system recreates keeps
     * them for onCreateView.
     */
    public static UsageFragment newInstance(String packageName, Period range) {
        UsageFragment fragment = new UsageFragment();
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        args.putSerializable("range", range);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        packageName = getArguments().getString("packageName");
        range = (Period) getArguments().getSerializable("range");
        View view = inflater.inflate(R.layout.fragment_app_usage, container, false);

        titleView = (TextView) view.findViewById(R.id.tv_title);

        screenUsageView = (TextView) view.findViewById(R.id.tv_screen_usage);
        sessionCountView = (TextView) view.findViewById(R.id.tv_session_count);
        avgTimeView = (TextView) view.findViewById(R.id.tv_avg_time);

        chart = (BarChart) view.findViewById(R.id.barChart);

        quickChecksView = (TextView) view.findViewById(R.id.tv_quick_checks);
        longestSessionView = (TextView) view.findViewById(R.id.tv_longest_session);

        titleView.setText(range.getTitle());

        loadUsage();

        return view;
    }

    void loadUsage() {
        // Sessions between the period's start and end are read from the database off the main
        // thread.
        Task.callInBackground(new Callable<UsageSummary>() {
            @Override
            public UsageSummary call() throws Exception {
                AppStatsDatabase database = AppStatsDatabase.getInstance();
                ArrayList<UsageSession> sessions = database.queryAppSessions(packageName, range.getStart(), range.getEnd());
                usageStats = new UsageSummary(sessions, range);
                return usageStats;
            }
        }).continueWith(new Continuation<UsageSummary, Object>() {
            @Override
            public Object then(Task<UsageSummary> task) throws Exception {

                // Skips the view updates when the fragment is no longer attached, since its views
                // may be gone by the time the query finishes; a failure is only printed.
                if (isAdded()) {
                    if (task.isFaulted()) {
                        task.getError().printStackTrace();
                    } else {
                        showStats();
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    void showStats() {
        screenUsageView.setText(DateUtils.formatDuration(usageStats.totalTime));
        sessionCountView.setText(String.valueOf(usageStats.count));
        avgTimeView.setText(DateUtils.formatDuration(usageStats.averageTime));

        quickChecksView.setText(String.valueOf(usageStats.shortSessionCount));
        longestSessionView.setText(DateUtils.formatDuration(usageStats.longestTime));

        renderChart();
    }

    void renderChart() {

        // One bar slot per day of the period; histogram is indexed by day from 0 and is read for
        // each index up to count - 1.
        int count = range.getDayCount();
        ArrayList<BarEntry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Histogram values are milliseconds; e.g. 9000 ms becomes 0.15 minutes and is dropped
            // below, while 60000 ms becomes a 1.0-minute bar.
            float minutes = usageStats.histogram[i] / 60000.0f;

            // skip bars too small to be visible
            if (minutes > 0.2) {
                entries.add(new BarEntry(i, minutes));
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "Label"); // add entries to dataset
        BarData barData = new BarData(dataSet);

        // A width of 0.9 leaves a 0.1 gap between neighbouring bars, which sit one unit apart on
        // x.
        float barWidth = 0.9f;

        barData.setBarWidth(barWidth);
        chart.setData(barData);
        chart.setFitBars(true); // make the x-axis fit exactly all bars

        chart.setTouchEnabled(false);
        chart.setDescription(null);

        chart.setDrawGridBackground(false);
        // Both y axes start at 0 so bar heights compare from zero rather than from the smallest
        // value.
        chart.getAxisLeft().setAxisMinValue(0);
        chart.getAxisRight().setAxisMinValue(0);

        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // With bars centred on whole day indexes, half a unit of padding at each end shows every
        // bar fully; e.g. 7 days span -0.5 to 6.5.
        chart.getXAxis().setAxisMaxValue(count - 0.5f);
        chart.getXAxis().setAxisMinValue(-0.5f);

        chart.getXAxis().setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float x, AxisBase axis) {
                // Casting drops the fraction, so a label at x = 3.0 shows the period's label for
                // day index 3.
                return range.getDayLabel((int)x);
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        chart.invalidate(); // refresh
    }

}
