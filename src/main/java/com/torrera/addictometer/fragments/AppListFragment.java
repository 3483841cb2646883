/*
 * Shows per-app usage stats in a searchable RecyclerView list. AppLoadTask reads the saved time
 * filter and sort order, queries AppStatsDatabase off the UI thread, then refills visibleApps and
 * copies it into allApps. filterApps narrows visibleApps to entries whose label or package
 * contains the search text. Loads run on every resume and after OK in the filter/sort dialog.
 */
package com.torrera.addictometer.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torrera.addictometer.R;
import com.torrera.addictometer.adapter.AppListAdapter;
import com.torrera.addictometer.activity.AppUsageDetailActivity;
import com.torrera.addictometer.activity.MainActivity;
import com.torrera.addictometer.database.AppStatsDatabase;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.DailyUsage;
import com.torrera.addictometer.usage.SortOrder;
import com.torrera.addictometer.usage.TimeFilter;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

public class AppListFragment extends Fragment {
    MainActivity activity;
    RecyclerView appList;
    AppListAdapter adapter;
    FloatingActionButton addButton;
    SearchView searchView;
    ProgressBar progressBar;

    /**
     * Full result of the last load; filterApps rebuilds visibleApps from it.
     */
    ArrayList<DailyUsage> allApps = new ArrayList<>();
    /**
     * The list object passed to the adapter; it is only ever changed in place, never reassigned,
     * before each notifyDataSetChanged.
     */
    ArrayList<DailyUsage> visibleApps = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment works only inside MainActivity; onPostExecute relies on it
        // for getSupportActionBar.
        this.activity = (MainActivity) activity;
        // Required for onCreateOptionsMenu to run and add the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_list, container, false);

        appList = (RecyclerView) view.findViewById(R.id.fragment_app_list_app_list);
        addButton = (FloatingActionButton) view.findViewById(R.id.fragment_app_list_floating_action_button);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_app_list_progressBar);

        addButton.attachToRecyclerView(appList);
        appList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new AppListAdapter(getActivity(), visibleApps);
        appList.setAdapter(adapter);
        adapter.setListener(new AppListAdapter.AppClickListener() {
            @Override
            public void onAppClick(AppListAdapter.AppViewHolder holder) {
                // The adapter position indexes visibleApps, so after a search a tap maps to the
                // filtered entry, not to allApps.
                int i = holder.getAdapterPosition();
                DailyUsage entry = visibleApps.get(i);
                Intent intent = new Intent(getActivity(), AppUsageDetailActivity.class);
                intent.putExtra("extraAppPackageName", entry.getPackageName());
                startActivity(intent);
            }

            @Override
            public void onAppLongClick(AppListAdapter.AppViewHolder holder) {
                int i = holder.getAdapterPosition();
                Log.d("AppListActivity", "long clicked on position " + i + ": " + visibleApps.get(i).getPackageName());
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterSortDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("AppListFragment", "onResume activity");

        // Reloads on every resume, so the numbers are fresh when the user comes back from the
        // detail screen.
        new AppLoadTask().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_list, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke; submitting does nothing further.
                filterApps(query);
                return true;
            }
        });
    }

    void showFilterSortDialog() {
        FilterSortDialog dialog = new FilterSortDialog();
        dialog.setListener(new FilterSortDialog.OnFilterSortListener() {
            @Override
            public void onFilterSortChosen(DialogFragment dialog, int timeFilterIndex, int sortCriteriaIndex) {
                Log.d("AppListActivity", "Callback from filterSortDialog" +
                        ", timeFilterIndex = " + timeFilterIndex +
                        ", sortCriteriaIndex = " + sortCriteriaIndex);
                // The indices go unused here: the dialog has already saved them in AppHelper, and
                // the new AppLoadTask reads them from there in its constructor.
                new AppLoadTask().execute();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    void filterApps(String query) {
        // Case-insensitive substring match; an empty query matches every entry, which restores the
        // full list.
        query = query.toLowerCase();

        visibleApps.clear();
        for (int i = 0; i < allApps.size(); i++) {
            DailyUsage appStat = allApps.get(i);
            String[] candidates = new String[]{
                    appStat.getLabel().toLowerCase(),
                    appStat.getPackageName().toLowerCase()
            };

            // filter with keyword
            for (int k = 0; k < candidates.length; k++) {
                String candidate = candidates[k];
                if (candidate.contains(query)) {
                    visibleApps.add(appStat);
                    // The break keeps an app from being added twice when both its label and its
                    // package match.
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    void reapplySearchQuery() {
        if (searchView != null) {
            filterApps(searchView.getQuery().toString());
        }
    }

    class AppLoadTask extends AsyncTask<Void, Void, ArrayList<DailyUsage>> {
        TimeFilter timeFilter;
        SortOrder sortCriteria;

        public AppLoadTask() {
            AppHelper helper = AppHelper.getInstance();
            // The saved indices select entries of FILTERS and ORDERS; they are read when the task
            // is built on the UI thread, not in the background.
            timeFilter = TimeFilter.FILTERS[helper.getFilterDuration()];
            sortCriteria = SortOrder.ORDERS[helper.getSortMode()];
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<DailyUsage> doInBackground(Void... voids) {
            // Only the database query runs on the background thread; list changes wait for
            // onPostExecute.
            return AppStatsDatabase.getInstance().queryAppStats(sortCriteria, timeFilter.getStartTime());
        }

        @Override
        protected void onPostExecute(ArrayList<DailyUsage> result) {
            // A fragment left before the load ended has no screen to show it on.
            if (!isAdded()) return;
            // Carries each app's selected flag from the previous rows over to its fresh entry,
            // matched by package name.
            for (DailyUsage entry : result) {
                for (int i = 0; i < visibleApps.size(); i++) {
                    DailyUsage stat = visibleApps.get(i);
                    if (entry.getPackageName().equals(stat.getPackageName())) {
                        entry.selected = stat.selected;
                        // remove previous entry for the new to be added
                        visibleApps.remove(i);
                        break;
                    }
                }
            }
            visibleApps.clear();
            visibleApps.addAll(result);

            // ArrayList.clone is shallow: both lists share the DailyUsage objects but not the list
            // itself, so filtering visibleApps leaves allApps whole.
            allApps = (ArrayList<DailyUsage>) visibleApps.clone();
            adapter.notifyDataSetChanged();

            activity.getSupportActionBar().setSubtitle(getString(timeFilter.getLabelResId()));

            // reapply the search query
            reapplySearchQuery();

            progressBar.setVisibility(View.GONE);
        }
    }
}
