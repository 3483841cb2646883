/*
 * Keeps a few user settings and the saved screen reminder in one private SharedPreferences file.
 * It also answers device questions (screen, keyguard, launchable apps, accessibility service)
 * through the application context held by a lazily created singleton. Getters fall back to
 * defaults when a key is absent. Setters use apply, so the in-memory preferences change at once
 * and the disk write follows in the background. The static helpers need no instance: share and
 * store intents, null-aware equality and string order, drawable-to-bitmap conversion and quiet
 * cursor closing.
 */
package com.torrera.addictometer.helpers;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.torrera.addictometer.AppDelegate;
import com.torrera.addictometer.R;
import com.torrera.addictometer.background.AppLaunchDetectorService;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.TimeLimit;

import java.util.ArrayList;

/**
 * App-wide settings, kept in SharedPreferences, and device helpers over the application context.
 */
public class AppHelper {

    /**
     * Created on the first getInstance from AppDelegate.getInstance(). AppSandbox clears this
     * field by its name after each test, so renaming it breaks that reset.
     */
    private static AppHelper instance;

    Context context;
    SharedPreferences preferences;

    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper(AppDelegate.getInstance());
        }
        return instance;
    }

    private AppHelper(Context context) {
        this.context = context;
        // Every key this class uses lives in this one file, named "AppHelper" and private to the
        // app.
        preferences = context.getSharedPreferences("AppHelper", Context.MODE_PRIVATE);
    }

    /**
     * Index into TimeFilter.FILTERS.
     */
    public int getFilterDuration() {
        // No range check is made here or in the setter; whatever index was stored comes back, and
        // 0 when none was.
        return preferences.getInt("filterDuration", 0);
    }

    public void setFilterDuration(int index) {
        preferences.edit().putInt("filterDuration", index).apply();
    }

    /**
     * Index into SortOrder.ORDERS.
     */
    public int getSortMode() {
        return preferences.getInt("sortMode", 0);
    }

    public void setSortMode(int index) {
        preferences.edit().putInt("sortMode", index).apply();
    }

    public void incrementLaunchCount() {
        // Reads and writes in one step, starting from 0, so the first call stores 1.
        preferences.edit().putInt("launchCount", preferences.getInt("launchCount", 0) + 1).apply();
    }

    /**
     * The saved screen reminder, or null when none is set.
     */
    public TimeLimit getScreenReminder() {
        // The interval key marks whether a reminder is saved. The other keys fall back to enabled
        // true, offset 0 and null strings when missing.
        if (!preferences.contains("screenReminder.intervalMillis")) {
            return null;
        }
        TimeLimit reminder = new TimeLimit();
        reminder.enabled = preferences.getBoolean("screenReminder.enabled", true);
        // Falls back to TimeLimit's own default interval, though the contains check above means
        // the key is present.
        reminder.intervalMillis = preferences.getInt("screenReminder.intervalMillis", reminder.intervalMillis);
        reminder.offsetMillis = preferences.getInt("screenReminder.offsetMillis", 0);
        reminder.startDate = preferences.getString("screenReminder.startDate", null);
        reminder.note = preferences.getString("screenReminder.note", null);
        return reminder;
    }

    /**
     * Saves the screen reminder; null removes it.
     */
    public void saveScreenReminder(TimeLimit reminder) {
        SharedPreferences.Editor editor = preferences.edit();
        // Removing all five keys, the marker included, makes getScreenReminder return null
        // afterwards.
        if (reminder == null) {
            editor.remove("screenReminder.enabled")
                    .remove("screenReminder.intervalMillis")
                    .remove("screenReminder.offsetMillis")
                    .remove("screenReminder.startDate")
                    .remove("screenReminder.note");
        } else {
            editor.putBoolean("screenReminder.enabled", reminder.enabled)
                    .putInt("screenReminder.intervalMillis", reminder.intervalMillis)
                    .putInt("screenReminder.offsetMillis", reminder.offsetMillis)
                    .putString("screenReminder.startDate", reminder.startDate)
                    .putString("screenReminder.note", reminder.note);
        }
        // One apply writes every put or remove made on this editor together.
        editor.apply();
    }

    public boolean isScreenOn() {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public boolean isKeyguardLocked() {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    public boolean isAppLaunchable(String packageName) {
        // getLaunchIntentForPackage gives null for a package without a launcher activity, which is
        // what counts as not launchable.
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * The installed apps that can be launched.
     */
    public ArrayList<AppEntry> getInstalledApps() {
        ArrayList<AppEntry> apps = new ArrayList<>();
        // Flags 0 lists every installed package. Each one costs a second PackageManager query
        // through isAppLaunchable, and entries come in PackageManager's order.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (isAppLaunchable(info.packageName)) {
                apps.add(new AppEntry(info.packageName));
            }
        }
        return apps;
    }

    /**
     * Whether AppLaunchDetectorService is among the enabled accessibility services.
     */
    public boolean isAccessibilityServiceEnabled() {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices != null) {
            ComponentName service = new ComponentName(context, AppLaunchDetectorService.class);
            // The setting is a colon-separated list of flattened component names. Comparing as
            // ComponentName matches both the short ".Class" and the full class form; an entry that
            // does not parse gives null and never equals.
            for (String name : enabledServices.split(":")) {
                if (service.equals(ComponentName.unflattenFromString(name))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static void openPlayStore(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static boolean areEqual(Object a, Object b) {
        // Example: (null, null) gives true and (null, "x") gives false, without calling equals on
        // null.
        return a == null ? b == null : a.equals(b);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned as is, without drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 gives a 1×1 bitmap, because
        // createBitmap rejects sizes of zero or below.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas, so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Ignores case; null sorts first.
     */
    public static int compareStrings(String a, String b) {
        if (a == null || b == null) {
            // Example: (null, "a") gives -1, ("a", null) gives 1, and two nulls give 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Example: "apple" against "Banana" is negative, since case is ignored.
        return a.compareToIgnoreCase(b);
    }

    public static void closeQuietly(Cursor cursor) {
        // A null cursor or one already closed is left alone.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
