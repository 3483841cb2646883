/*
 * Dialog that lists installed apps sorted by name and reports the tapped one to a listener.
 * onCreateDialog starts InstalledAppsLoadTask, which fetches and sorts the list and wraps it in an
 * adapter off the UI thread. onPostExecute then attaches the adapter and click handler and hides
 * the progress bar. Cancel and dismiss both cancel the task, so results are never delivered to a
 * closed dialog.
 */
package com.torrera.addictometer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torrera.addictometer.R;
import com.torrera.addictometer.adapter.InstalledAppAdapter;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.AppEntry;

import java.util.ArrayList;
import java.util.Collections;

public class InstalledAppPickerDialog extends DialogFragment {
    public static abstract class OnAppPickedListener {
        public abstract void onAppPicked(AppEntry entry);
    }

    ListView installedAppsList;
    ArrayList<AppEntry> installedApps;
    InstalledAppAdapter installedAppsAdapter;
    OnAppPickedListener listener;
    InstalledAppsLoadTask loadTask;
    ProgressBar progressBar;

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated without a parent because the dialog provides its own container; the
        // SuppressLint silences the lint warning about that.
        View view = inflater.inflate(R.layout.dialog_pick_one_installed_app, null);
        builder.setView(view);
        builder.setTitle(R.string.dialog_pick_one_installed_app_select_app);

        installedAppsList = (ListView) view.findViewById(R.id.installed_apps_list);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_pick_installed_app_progressBar);

        loadTask = new InstalledAppsLoadTask();
        // Started on every dialog creation, so the list is loaded afresh each time.
        loadTask.execute();

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // cancel(true) may interrupt doInBackground mid-load, and a cancelled AsyncTask does not
        // run onPostExecute.
        loadTask.cancel(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismiss after a pick also arrives here; cancelling a task that has already finished
        // has no effect.
        loadTask.cancel(true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            super.show(manager, tag);
        }
    }

    public void setListener(OnAppPickedListener listener) {
        this.listener = listener;
    }

    class InstalledAppsLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // installedApps and the adapter are fields written on the background thread and read
            // in onPostExecute, which AsyncTask runs after doInBackground returns.
            installedApps = AppHelper.getInstance().getInstalledApps();
            // Sorts in place, so list positions match the adapter's rows.
            Collections.sort(installedApps, AppEntry.AppNameComparator.getInstance());
            installedAppsAdapter = new InstalledAppAdapter(getActivity(), installedApps);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            installedAppsList.setAdapter(installedAppsAdapter);
            installedAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same sorted list that was given to the adapter.
                    AppEntry entry = installedApps.get(position);
                    if (listener != null) {
                        listener.onAppPicked(entry);
                    }
                    // Dismisses whether or not a listener is set, so any pick closes the dialog.
                    getDialog().dismiss();
                }
            });
            progressBar.setVisibility(View.GONE);
        }
    }
}
