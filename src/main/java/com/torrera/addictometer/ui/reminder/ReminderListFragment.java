/*
 * Lists the overuse reminders from ReminderDatabase in a RecyclerView, with a separate screen
 * reminder row above it that is filled from AppHelper. onAttach keeps the host as a MainActivity
 * and turns on the options menu; onCreateView loads the first list and wires each click to the
 * activity that edits or creates reminders. onResume calls refreshReminders, which rebinds the
 * screen reminder row and reloads the list in place, so changes made in those activities show on
 * return. The row click handler reads from the same reminders field that refreshReminders refills.
 */
package com.torrera.addictometer.ui.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.torrera.addictometer.R;
import com.torrera.addictometer.adapter.RuleListAdapter;
import com.torrera.addictometer.adapter.RuleListAdapter.RuleClickListener;
import com.torrera.addictometer.adapter.RuleListAdapter.RuleViewHolder;
import com.torrera.addictometer.activity.MainActivity;
import com.torrera.addictometer.activity.SetOveruseReminderItemActivity;
import com.torrera.addictometer.activity.SetScreenReminderActivity;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.usage.TimeLimit;
import com.torrera.addictometer.helpers.AppHelper;

import java.util.ArrayList;

/**
 * Overuse reminder list fragment.
 */
public class ReminderListFragment extends android.app.Fragment{

    View screenReminderView;
    RecyclerView reminderList;

    ArrayList<Limit> reminders;
    RuleListAdapter reminderAdapter;

    MainActivity activity;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The host must be a MainActivity; any other activity fails here with a
        // ClassCastException.
        activity = (MainActivity) act;
        // Without this, onCreateOptionsMenu is not called and the add action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_overuse_reminder_list,container,false);

        screenReminderView = view.findViewById(R.id.v_screen_reminder);
        reminderList = (RecyclerView) view.findViewById(R.id.fragment_opening_reminder_list_reminder_list);
        reminderList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // onResume runs right after view creation and reloads this list through refreshReminders,
        // so this first load is replaced straight away.
        reminders = ReminderDatabase.getInstance().getOveruseReminders(true);
        reminderAdapter = new RuleListAdapter(activity, reminders);
        reminderList.setAdapter(reminderAdapter);

        screenReminderView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SetScreenReminderActivity.class));
            }
        });

        reminderAdapter.setListener( new RuleClickListener() {
            @Override
            public void onRuleClick(RuleViewHolder holder) {
                // The adapter position is used as an index into reminders, so it must line up with
                // the list that refreshReminders keeps.
                int pos = holder.getAdapterPosition(); // position
                Limit limit = reminders.get(pos);

                final Intent intent = new Intent(getActivity(), SetOveruseReminderItemActivity.class);
                // The reminder is identified by its id under the "remindId" key; the add menu
                // action starts the same activity without this extra.
                intent.putExtra("remindId", limit.id);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.reminder_list, menu);
    }

    /**
     * Called when an options menu item has been selected by the user.
     *
     * @param menuItem
     *     The menu item that was selected.
     *
     * @return Return false to allow normal menu processing to
     * proceed, true to consume it here.
     *
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // Only the add action is handled here; every other item id goes to the superclass.
            case R.id.action_add:
                startActivity(new Intent(activity, SetOveruseReminderItemActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up reminders that were added, edited or toggled while
        // another activity was in front.
        refreshReminders();
    }

    public void refreshReminders() {

        // Update screen reminder
        final TimeLimit screenReminder = AppHelper.getInstance().getScreenReminder();

        // When there is no screen reminder, the fixed row is hidden instead of being left with old
        // data.
        if (screenReminder != null) {
            // A new holder wraps the fixed row on each refresh, so its view lookups are reused
            // without the row being part of the list.
            RuleViewHolder v = new RuleViewHolder(screenReminderView);
            screenReminderView.setVisibility(View.VISIBLE);

            v.appIcon.setImageResource(R.drawable.ic_phone);
            v.appName.setText(R.string.app_name);
            v.ruleText.setText(screenReminder.toString());
            // The previous refresh's listener goes first, so binding does not save its stale copy.
            v.enabledSwitch.setOnCheckedChangeListener(null);
            v.enabledSwitch.setChecked(screenReminder.enabled);

            final String description = screenReminder.note;

            // A null or empty note falls back to the default description text.
            if (description != null && !description.isEmpty())
                v.description.setText(screenReminder.note);
            else
                v.description.setText(R.string.overuse_reminder_default_description);

            // The listener captures this refresh's screenReminder object and saves it through
            // AppHelper each time the switch flips.
            v.enabledSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        screenReminder.enabled = isChecked;
                        AppHelper.getInstance().saveScreenReminder(screenReminder);
                    }
                }
            );

        } else screenReminderView.setVisibility(View.GONE);

        // The list is cleared and refilled rather than reassigned, so the click handler and the
        // adapter keep seeing the same object; notifyDataSetChanged then redraws the rows.
        reminders.clear();
        reminders.addAll(ReminderDatabase.getInstance().getOveruseReminders(true));
        reminderAdapter.notifyDataSetChanged();
    }

}
