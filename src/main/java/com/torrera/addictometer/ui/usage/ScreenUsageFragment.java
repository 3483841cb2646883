/*
 * Shows screen usage figures and a per-day bar chart for one Period. newInstance stores the period
 * in the arguments, and onCreateView reads it back, binds the views, sets the title and starts
 * loadStats. loadStats queries the sessions between the period's start and end on a Bolts
 * background thread and builds a UsageSummary into the stats field. It then, on the UI thread,
 * fills the text views and draws the chart. The stats field is written on the background thread
 * and read later by bindStats and drawChart.
 */
package com.torrera.addictometer.ui.usage;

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
import com.torrera.addictometer.usage.UsageSession;
import com.torrera.addictometer.usage.UsageSummary;
import com.torrera.addictometer.d.period.Period;
import com.torrera.addictometer.helpers.DateUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Display usage statistic and a usage chart for one period.
 *
 */
public class ScreenUsageFragment extends Fragment {

    public static ScreenUsageFragment newInstance(Period period) {
        ScreenUsageFragment frag = new ScreenUsageFragment();
        // The period goes in the arguments, so a fragment that the system recreates keeps it.
        Bundle args = new Bundle();
        args.putSerializable("usage", period);
        frag.setArguments(args);
        return frag;
    }

    //===========================

    // Views
    TextView titleView;
    TextView screenUsageView;
    TextView sessionCountView;
    TextView avgTimeView;
    BarChart chart;
    TextView quickChecksView;
    TextView longestSessionView;

    //===========================

    // Properties
    Period period;
    UsageSummary stats;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on newInstance having put the period into the arguments; a fragment created any
        // other way has nothing to read here.
        period = (Period) getArguments().getSerializable("usage");
        View v = inflater.inflate(R.layout.fragment_screen_usage, container, false);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        screenUsageView = (TextView) v.findViewById(R.id.tv_screen_usage);
        sessionCountView = (TextView) v.findViewById(R.id.tv_session_count);
        avgTimeView = (TextView) v.findViewById(R.id.tv_avg_time);
        chart = (BarChart) v.findViewById(R.id.barChart);
        quickChecksView = (TextView) v.findViewById(R.id.tv_quick_checks);
        longestSessionView = (TextView) v.findViewById(R.id.tv_longest_session);

        titleView.setText(period.getTitle());

        loadStats();
        return v;
    }

    void loadStats() {
        // The database query and the summary are computed off the UI thread; the continuation
        // below is posted back to the UI thread through UI_THREAD_EXECUTOR.
        Task.callInBackground(new Callable<UsageSummary>() {
            @Override
            public UsageSummary call() throws Exception {

                final ArrayList<UsageSession> list =
                    AppStatsDatabase.getInstance().querySessions(period.getStart(), period.getEnd());

                // The result is stored in the field as well as returned, because bindStats and
                // drawChart read the field rather than the task result.
                stats = new UsageSummary(list, period);
                return stats;
            }
        }).continueWith(new Continuation<UsageSummary, Object>() {
            @Override
            public Object then(Task<UsageSummary> task) throws Exception {

                // The query can finish after the fragment has been removed, and then no views are
                // touched.
                if ( !isAdded() ) return null;

                // On failure only the stack trace is printed, and the views keep whatever the
                // layout shows.
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                } else {
                    bindStats();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    void bindStats() {
        // Durations go through DateUtils.formatDuration, while the session count and the short
        // session count are shown as plain numbers.
        screenUsageView.setText( DateUtils.formatDuration(stats.totalTime));
        sessionCountView.setText( String.valueOf(stats.count));
        avgTimeView.setText( DateUtils.formatDuration(stats.averageTime));
        quickChecksView.setText(String.valueOf(stats.shortSessionCount));
        longestSessionView.setText( DateUtils.formatDuration(stats.longestTime));

        drawChart();
    }

    void drawChart() {
        // One bar slot per day of the period, so histogram must have at least getDayCount entries,
        // indexed by day.
        final int size = period.getDayCount();
        final ArrayList<BarEntry> points = new ArrayList<>(size);

        for ( int i = 0; i < size; i++) {
            // Duration in minutes
            float duration = stats.histogram[i] / 60000.0f;
            // Days at 0.2 minutes (12 seconds) or less get no bar. For example, 12000 ms gives
            // exactly 0.2 and is skipped, while 13000 ms gives about 0.217 and is drawn.
            if ( duration > 0.2) points.add( new BarEntry(i, duration));
        }

        BarDataSet set = new BarDataSet(points, "Label");
        BarData data = new BarData(set);
        // A width of 0.9 leaves a gap of 0.1 between bars that sit one unit apart.
        data.setBarWidth(0.9f);

        chart.setData(data);
        chart.setFitBars(true);
        chart.setTouchEnabled(false);
        chart.setDescription(null);
        chart.setDrawGridBackground(false);
        // Both y-axes start at zero, so short days are not stretched by an automatic minimum.
        chart.getAxisLeft().setAxisMinValue( 0f );
        chart.getAxisRight().setAxisMinValue( 0f );
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Each bar is centred on its index, so the range runs half a unit past each end. For 7
        // days that is -0.5 to 6.5.
        chart.getXAxis().setAxisMaxValue( size - 0.5f);
        chart.getXAxis().setAxisMinValue( -0.5f );
        chart.getXAxis().setValueFormatter(new AxisValueFormatter() {

            @ Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float position is truncated to a day index and passed to the period, which
                // supplies the label.
                return period.getDayLabel( (int) value);
            }

            @Override public int getDecimalDigits() {
                return 0;
            }

        });
        // Forces the chart to redraw with the new data and settings.
        chart.invalidate();
    }
}
