/*
 * Lists apps as icon-and-label rows, and tapping a row hands its holder to the public
 * UninstallClickListener. removeItem and refresh only notify the RecyclerView. The list passed to
 * the constructor is held by reference, so it must already have the new contents when they are
 * called.
 */
package com.torrera.addictometer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrera.addictometer.R;
import com.torrera.addictometer.usage.AppEntry;

import java.util.ArrayList;

public class UninstallListAdapter extends RecyclerView.Adapter<UninstallListAdapter.UninstallViewHolder> {
    public UninstallClickListener listener;
    Context context;
    ArrayList<AppEntry> apps;

    public UninstallListAdapter(Context context, ArrayList<AppEntry> arrayList) {
        this.context = context;
        this.apps = arrayList;
    }

    @Override
    public UninstallViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_uninstall_item, viewGroup, false);
        UninstallViewHolder uninstallViewHolder = new UninstallViewHolder(view);
        // The holder is new, so calling onViewRecycled here runs the inherited recycle hook before
        // the first bind.
        onViewRecycled(uninstallViewHolder);
        return uninstallViewHolder;
    }

    @Override
    public void onBindViewHolder(UninstallViewHolder uninstallViewHolder, int position) {
        AppEntry app = apps.get(position);
        uninstallViewHolder.icon.setImageDrawable(app.getIcon());
        uninstallViewHolder.name.setText(app.getLabel());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (this.apps == null) {
            return 0;
        }
        return this.apps.size();
    }

    public void removeItem(int position) {
        // apps is not changed here. The entry at position must already be gone from the list, or
        // the item count will not match the removal.
        notifyItemRemoved(position);
    }

    public void refresh() {
        // Rebinds every row after any change to the list.
        notifyDataSetChanged();
    }

    public void setListener(UninstallClickListener uninstallClickListener) {
        this.listener = uninstallClickListener;
    }

    public abstract static class UninstallClickListener {
        public abstract void onUninstall(UninstallViewHolder uninstallViewHolder);
    }

    public class UninstallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView name;

        public UninstallViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.app_list_item_app_icon1);
            this.name = (TextView) itemView.findViewById(R.id.app_list_item_app_name1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // listener is read at click time without a null check, so it must be set before rows
            // are tapped.
            listener.onUninstall(this);
        }
    }
}
