/*
 * ArrayAdapter that shows installed apps as icon-and-label rows, reusing recycled views through a
 * holder stored in each view's tag.
 */
package com.torrera.addictometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrera.addictometer.R;
import com.torrera.addictometer.usage.AppEntry;

import java.util.ArrayList;

public class InstalledAppAdapter extends ArrayAdapter<AppEntry> {
    public InstalledAppAdapter(Context context, ArrayList<AppEntry> arrayList) {
        super(context, R.layout.installed_app_item, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        InstalledAppViewHolder viewHolder;
        View view;
        // A new row is inflated and its child views are looked up once. A recycled row gets its
        // holder back from the tag, which skips findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(this.getContext()).inflate(R.layout.installed_app_item, viewGroup, false);
            viewHolder = new InstalledAppViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.installed_app_item_app_icon);
            viewHolder.name = (TextView) view.findViewById(R.id.installed_app_item_app_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (InstalledAppViewHolder) convertView.getTag();
            view = convertView;
        }
        AppEntry item = this.getItem(position);
        // Icon and label are set on every call, because a recycled view still shows the previous
        // item.
        viewHolder.icon.setImageDrawable(item.getIcon());
        viewHolder.name.setText(item.getLabel());
        return view;
    }

    class InstalledAppViewHolder {
        ImageView icon;
        TextView name;

        InstalledAppViewHolder() {
        }
    }
}
