/*
 * Lists installed apps with a search box and lets the user uninstall one after a confirmation
 * dialog. Two lists are kept: allApps is the full set read once in onCreate, and apps is the
 * filtered subset handed to the adapter, which filterApps rebuilds from allApps on each query
 * change before refreshing the adapter. Confirming an uninstall drops the entry from both lists
 * and the adapter, then starts the system uninstall screen for that package.
 */
package com.torrera.addictometer.fragments;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrera.addictometer.R;
import com.torrera.addictometer.adapter.UninstallListAdapter;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.AppEntry;

import java.util.ArrayList;

public class UninstallFragment extends Fragment {

    ArrayList<AppEntry> apps = new ArrayList<>();
    ArrayList<AppEntry> allApps;

    RecyclerView appList;
    SearchView searchView;

    UninstallListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apps = AppHelper.getInstance().getInstalledApps();
        // clone gives a separate list over the same AppEntry objects, so filtering apps later
        // leaves this full list intact and remove(app) below can find the shared entry.
        allApps = (ArrayList) apps.clone();

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_uninstall_fragment, container, false);
        appList = (RecyclerView) view.findViewById(R.id.fragment_app_list_uninstall);

        appList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new UninstallListAdapter(getActivity(), apps);
        appList.setAdapter(adapter);

        adapter.setListener(new UninstallListAdapter.UninstallClickListener() {
            @Override
            public void onUninstall(UninstallListAdapter.UninstallViewHolder holder) {
                // The position is read when the uninstall button is tapped and captured for the
                // confirm handler, which uses it for both apps and the adapter.
                final int position = holder.getAdapterPosition();
                final AppEntry app = apps.get(position);

                new AlertDialog.Builder(getActivity())
                        .setTitle(app.label)
                        .setMessage(R.string.content)
                        .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                apps.remove(position);
                                // allApps is removed by object, not index, because positions in
                                // the filtered apps list differ from those in the full list.
                                allApps.remove(app);
                                adapter.removeItem(position);
                                // ACTION_DELETE with a package: URI opens the system screen that
                                // asks to uninstall that package; the lists are already updated
                                // before it starts.
                                Intent intent = new Intent(Intent.ACTION_DELETE);
                                intent.setData(Uri.parse("package:" + app.packageName));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.disagree, null)
                        .show();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.app_list, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action; filtering already happens as the text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                filterApps(query);
                return true;
            }
        });
    }

    /**
     * Rebuilds apps in place from allApps, matching the query case-insensitively against label or
     * package name; e.g. "map" keeps an app whose package name contains "maps" even when its label
     * does not.
     */
    void filterApps(String query) {

        query = query.toLowerCase();

        apps.clear();

        // keep every app whose label or package name contains the query
        for (int i = 0; i < allApps.size(); i++) {
            AppEntry app = allApps.get(i);
            String[] fields = new String[]{app.getLabel().toLowerCase(), app.getPackageName().toLowerCase()};
            for (int c = 0; c < fields.length; c++) {
                if (fields[c].contains(query)) {
                    apps.add(app);
                    // Stops after the first matching field so an app is added once even when both
                    // label and package name match.
                    break;
                }
            }
        }

        adapter.refresh();

    }

}
