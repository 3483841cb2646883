/*
 * Wraps a package name with the application info, label and icon read from the package manager of
 * AppDelegate.getInstance(). The constructor does the lookup once. A package that cannot be found
 * keeps a null application info, which isInstalled and getIcon test. Daily usage, limit and
 * reminder entries extend it, and the nested comparator orders any of them by label through
 * AppHelper.compareStrings.
 */
package com.torrera.addictometer.usage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.helpers.AppHelper;

import java.util.Comparator;

public  class AppEntry {
    public String packageName;
    public String label;
    public Drawable icon;
    public ApplicationInfo applicationInfo;

    protected AppEntry() {}

    public AppEntry(String packageName) {
        this.packageName = packageName;

        PackageManager packageManager = AppDelegate.getInstance().getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not found shows its package name as the label, and applicationInfo
            // stays null.
            label = packageName;
        }
    }

    public boolean isInstalled() {
        return applicationInfo != null;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns null when the app is not installed; otherwise it loads the icon on the first call
     * and returns the cached drawable after that.
     */
    public Drawable getIcon() {
        if (applicationInfo == null) {
            return null;
        } else {
            if (icon == null) {
                icon = AppDelegate.getInstance().getPackageManager().getApplicationIcon(applicationInfo);
            }
            return icon;
        }
    }

    public static class AppNameComparator implements Comparator {
        private static AppNameComparator INSTANCE = null;

        @Override
        public int compare(Object appEntry, Object otherAppEntry) {
            AppEntry a = (AppEntry) appEntry;
            AppEntry b = (AppEntry)  otherAppEntry;
            return compareLabels(a, b);
        }

        public static AppNameComparator getInstance() {
            // Creates the single comparator on the first request and returns that same one after
            // that.
            return INSTANCE == null ? INSTANCE = new AppNameComparator() : INSTANCE;
        }

        private AppNameComparator() {}

        public int compareLabels(AppEntry a, AppEntry b) {
            return AppHelper.compareStrings(a.label, b.label);
        }
    }
}
