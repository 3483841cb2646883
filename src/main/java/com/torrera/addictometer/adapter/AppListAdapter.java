/*
 * Shows daily usage rows in a RecyclerView: name, launch count, formatted duration and an icon
 * loaded through an AsyncTask. Each holder keeps its current IconLoadTask, and binding or
 * recycling cancels it so that a stale load does not set the icon. Clicks and long clicks on a row
 * go to the AppClickListener given through setListener.
 */
package com.torrera.addictometer.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrera.addictometer.R;
import com.torrera.addictometer.usage.DailyUsage;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    AppClickListener listener;
    Context context;
    List<DailyUsage> apps;

    public AppListAdapter(Context context, ArrayList<DailyUsage> list) {
        this.context = context;
        this.apps = list;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_item, viewGroup, false);
        AppViewHolder appViewHolder = new AppViewHolder(view);
        // The holder is new and its iconTask is still null, so this call only blanks the icon and
        // the texts.
        this.onViewRecycled(appViewHolder);
        return appViewHolder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        DailyUsage dailyUsage = this.apps.get(position);
        appViewHolder.name.setText(dailyUsage.getLabel());
        appViewHolder.launchCount.setText(String.valueOf(dailyUsage.launchCount));
        appViewHolder.usageTime.setText(dailyUsage.getFormattedDuration());
        // cancel(true) keeps the old task's onPostExecute from running, so a slower earlier load
        // cannot replace this row's icon.
        if (appViewHolder.iconTask != null) {
            appViewHolder.iconTask.cancel(true);
        }
        appViewHolder.iconTask = new IconLoadTask(dailyUsage, appViewHolder);
        appViewHolder.iconTask.execute();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (this.apps == null) {
            return 0;
        }
        return this.apps.size();
    }

    // Clears the row and cancels a pending icon load.
    @Override
    public void onViewRecycled(AppViewHolder viewHolder) {
        viewHolder.icon.setImageDrawable(null);
        viewHolder.name.setText("");
        viewHolder.launchCount.setText("");
        viewHolder.usageTime.setText("");
        if (viewHolder.iconTask != null) {
            viewHolder.iconTask.cancel(true);
        }
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses must implement onAppClick, while onAppLongClick has an empty default.
     */
    public abstract static class AppClickListener {
        public void onAppLongClick(AppViewHolder appViewHolder) {
        }

        public abstract void onAppClick(AppViewHolder appViewHolder);
    }


    class IconLoadTask extends AsyncTask<Void, Void, Void> {
        DailyUsage app;
        AppViewHolder holder;

        @Override
        protected Void doInBackground(Void... voids) {
            // loadIcon always returns null, so onPostExecute gets no value.
            return loadIcon(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            showIcon(result);
        }

        IconLoadTask(DailyUsage dailyUsage, AppViewHolder appViewHolder) {
            this.app = dailyUsage;
            this.holder = appViewHolder;
        }

        // Fetches the icon in the background.
        protected Void loadIcon(Void... voids) {
            // getIcon() is called off the main thread and its return value is dropped. showIcon
            // calls getIcon() again on the main thread to set the drawable.
            this.app.getIcon();
            return null;
        }

        protected void showIcon(Void aVoid) {
            this.holder.icon.setImageDrawable(this.app.getIcon());
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        IconLoadTask iconTask = null;
        ImageView icon;
        TextView name;
        TextView launchCount;
        TextView usageTime;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.app_list_item_app_icon);
            this.name = (TextView) itemView.findViewById(R.id.app_list_item_app_name);
            this.launchCount = (TextView) itemView.findViewById(R.id.app_list_app_launch_count);
            this.usageTime = (TextView) itemView.findViewById(R.id.app_list_app_total_usage_time);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // listener is used without a null check, so setListener must be called before rows can
            // be tapped.
            listener.onAppClick(this);
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onAppLongClick(this);
            // Returning true consumes the long click, so no plain click follows it.
            return true;
        }
    }
}
