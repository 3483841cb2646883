package com.torrera.addictometer.ui.reminder;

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
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.helpers.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pick an app from the list of installed apps.
 */
public class PickInstalledAppDialog extends DialogFragment {

    /**
     * Callback for the chosen app. It runs before the dialog dismisses itself.
     */
    public abstract static class OnAppPickedListener {
        public abstract void onAppPicked(AppEntry app);
    }

    String packageName;
    OnAppPickedListener listener;
    ArrayList<AppEntry> installedApps;
    ProgressBar progressBar;
    InstalledAppAdapter appAdapter;
    ListView appListView;

    AppListLoadTask loadTask;

    public static PickInstalledAppDialog newInstance(String packageName) {
        PickInstalledAppDialog dialog = new PickInstalledAppDialog();
        // packageName is the one package kept in the list even when it already has a reminder.
        // With null, no app is exempt, because equals(null) is false.
        dialog.packageName = packageName;
        return dialog;
    }

    /**
     * Dialog view.
     */
    @SuppressLint("InflateParams")
    @ Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Null root, because the AlertDialog supplies the parent. That is why InflateParams is
        // suppressed.
        final View dialogView = inflater.inflate(R.layout.dialog_pick_one_installed_app, null);

        builder.setView(dialogView);
        builder.setTitle(R.string.dialog_pick_one_installed_app_select_app);
        appListView = (ListView) dialogView.findViewById(R.id.installed_apps_list);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_pick_installed_app_progressBar);

        // A new load starts every time the dialog is created. Cancel and dismiss stop it, so
        // onPostExecute never binds a closed dialog.
        loadTask = new AppListLoadTask();
        loadTask.execute();

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        loadTask.cancel(true);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancelling a task that has already finished has no effect, so calling it from both
        // onCancel and onDismiss is harmless.
        loadTask.cancel(true);
    }

    /**
     * Display the dialog, adding the fragment to the given FragmentManager.  This
     * is a convenience for explicitly creating a transaction, adding the
     * fragment to it with the given tag, and committing it.  This does
     * <em>not</em> add the transaction to the back stack.  When the fragment
     * is dismissed, a new transaction will be executed to remove it from
     * the activity.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the call when the fragment is already added, so a repeated show does not add it
        // twice.
        if (!isAdded()) super.show(manager, tag);
    }

    public void setOnAppPickedListener(OnAppPickedListener l) {
        listener = l;
    }

    class AppListLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @ Override
        protected Void doInBackground(Void... params) {

            // Load all installed apps first
            final ArrayList<AppEntry> allApps = AppHelper.getInstance().getInstalledApps();
            // Load all overuse reminders in the database
            final ArrayList<Limit> overuseReminderList = ReminderDatabase.getInstance().getOveruseReminders(true);

            installedApps = new ArrayList<>();

            // Keep the given package and every app that has no overuse reminder yet
            for (final AppEntry app : allApps) {

                final String candidate = app.packageName;

                boolean isAcceptable = true;

                if (!candidate.equals(packageName)) { // The given package is always kept

                    // Exclude apps that already have a reminder
                    for (final Limit reminder : overuseReminderList) {
                        // Every app is checked against every reminder, so 120 apps and 6 reminders
                        // cost up to 720 comparisons. The first match ends the inner loop.
                        if (candidate.equals(reminder.getPackageName())) {
                            isAcceptable = false; // Exclude from result
                            break;
                        }
                    }
                }
                // Add to result only if it passed all the test
                if (isAcceptable) installedApps.add(app);
            }

             // Sort them based on their name
            Collections.sort(installedApps,
                AppEntry.AppNameComparator.getInstance()
            );

            // The sort above runs before the adapter receives the list. The click handler
            // therefore indexes installedApps in sorted order.
            appAdapter = new InstalledAppAdapter(getActivity(), installedApps);
            return null;
        }

        @ Override
        protected void onPostExecute(Void result) {
            showApps(result);
        }

        protected void showApps(Void result) {

            appListView.setAdapter(appAdapter);
            // Set item click action
            appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppEntry app = installedApps.get(position);
                    // A null listener still lets a tap close the dialog.
                    if (listener != null) listener.onAppPicked(app);
                    getDialog().dismiss();
                }
            });

            progressBar.setVisibility(View.GONE);
        }
    }
}
