/*
 * Base class that subclasses extend to run under Robolectric. It offers helpers to fake launchable
 * apps, switch on the app's accessibility service setting and wait for work to come back to the
 * main looper. After each test it resets the static singletons so they are not reused by the next
 * test.
 */
package com.torrera.addictometer;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.torrera.addictometer.background.AppLaunchDetectorService;
import com.torrera.addictometer.database.AppStatsDatabase;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.helpers.AppHelper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as Robolectric starts it (AppDelegate from the manifest), with the
 * app's singletons dropped after each test so the next test's application makes them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSandbox {

    @After
    public void dropSingletons() {
        // Reflection sets these fields by name, so the names must match the fields in
        // AppStatsDatabase, ReminderDatabase and AppHelper. foregroundPackage is cleared too, so
        // one test's value cannot leak into the next.
        ReflectionHelpers.setStaticField(AppStatsDatabase.class, "_instance", null);
        ReflectionHelpers.setStaticField(ReminderDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(AppHelper.class, "instance", null);
        AppLaunchDetectorService.foregroundPackage = null;
    }

    protected static AppDelegate app() {
        // Returns the Application that Robolectric built from the manifest for this test.
        return AppDelegate.getInstance();
    }

    /**
     * Installs a launchable app with the given label.
     */
    protected static void installApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // ApplicationInfo.loadLabel returns nonLocalizedLabel when it is set, which is how the
        // label shows up in lists.
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        // A MAIN/LAUNCHER filter on this made-up activity makes getLaunchIntentForPackage
        // non-null. That passes AppHelper.isAppLaunchable, so the app appears in getInstalledApps.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    protected static void enableAccessibilityService() {
        // Writes only this one component, replacing any earlier list. This matches the colon-split
        // lookup in AppHelper.isAccessibilityServiceEnabled.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), AppLaunchDetectorService.class).flattenToString());
    }

    /**
     * Runs the main looper until the condition holds, for work that background threads (bolts,
     * AsyncTask) hand back to it.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits at most 10 seconds, sleeping between idles so background threads get time to post
        // their results.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle after the loop runs work posted alongside the result, and the assert fails
        // with "timed out" if the condition never held.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
