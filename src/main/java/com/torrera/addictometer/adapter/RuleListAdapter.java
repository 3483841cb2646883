/*
 * Lists limits as rows showing app icon, label, rule text, note and an enabled switch. Toggling
 * the switch stores the new state in the Limit and saves it at once through ReminderDatabase.
 * Clicks and long clicks go to an optional RuleClickListener.
 */
package com.torrera.addictometer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrera.addictometer.R;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.usage.Limit;

import java.util.ArrayList;

public class RuleListAdapter extends RecyclerView.Adapter<RuleListAdapter.RuleViewHolder> {
    RuleClickListener listener;
    Context context;
    ArrayList<Limit> rules;
    public RuleListAdapter(Context context, ArrayList<Limit> list) {
        this.context = context;
        this.rules = list;
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rule_list_item, viewGroup, false);
        final RuleViewHolder ruleViewHolder = new RuleViewHolder(view);
        // Click listeners are attached once per created view and read listener only at click time,
        // so setListener also works for rows that already exist. Without a listener a click does
        // nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RuleListAdapter.this.listener != null) {
                    RuleListAdapter.this.listener.onRuleClick(ruleViewHolder);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long click is consumed only when a listener exists. Otherwise returning
                // false leaves it to the view.
                if (RuleListAdapter.this.listener != null) {
                    RuleListAdapter.this.listener.onRuleLongClick(ruleViewHolder);
                    return true;
                }
                return false;
            }
        });
        return ruleViewHolder;
    }

    @Override
    public void onBindViewHolder(RuleViewHolder ruleViewHolder, int position) {
        // limit is final so that the switch listener below saves this row's limit.
        final Limit limit = rules.get(position);
        ruleViewHolder.appIcon.setImageDrawable(limit.getIcon());
        ruleViewHolder.appName.setText(limit.getLabel());
        ruleViewHolder.ruleText.setText(limit.toString());
        // The previous row's listener goes first, so binding does not save the limit shown before.
        ruleViewHolder.enabledSwitch.setOnCheckedChangeListener(null);
        ruleViewHolder.enabledSwitch.setChecked(limit.enabled);
        // A null or empty note shows the default description string.
        if (limit.note == null || limit.note.isEmpty()) {
            ruleViewHolder.description.setText(R.string.overuse_reminder_default_description);
        } else {
            ruleViewHolder.description.setText(limit.note);
        }
        // The new listener is set after setChecked, so applying the bound state does not trigger a
        // save. Only a user toggle writes to the database.
        ruleViewHolder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                limit.enabled = isChecked;
                ReminderDatabase.getInstance().saveOveruseReminder(limit);
            }
        });
    }

    @Override
    public int getItemCount() {
        // rules is read without a null check, so the constructor must get a non-null list.
        return this.rules.size();
    }

    public void setListener(RuleClickListener ruleClickListener) {
        this.listener = ruleClickListener;
    }

    /**
     * Subclasses must implement onRuleClick, while onRuleLongClick has an empty default.
     */
    public abstract static class RuleClickListener {
        public abstract void onRuleClick(RuleViewHolder ruleViewHolder);

        public void onRuleLongClick(RuleViewHolder ruleViewHolder) {
        }
    }




    public static class RuleViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public TextView description;
        public ImageView ruleIcon;
        public TextView ruleText;
        public SwitchCompat enabledSwitch;

        public RuleViewHolder(View itemView) {
            super(itemView);
            this.appIcon = (ImageView) itemView.findViewById(R.id.rule_app_icon);
            this.appName = (TextView) itemView.findViewById(R.id.rule_app_name);
            this.description = (TextView) itemView.findViewById(R.id.rule_description);
            this.ruleIcon = (ImageView) itemView.findViewById(R.id.rule_icon);
            this.ruleText = (TextView) itemView.findViewById(R.id.rule_text);
            this.enabledSwitch = (SwitchCompat) itemView.findViewById(R.id.rule_isEnabled);
        }
    }
}
