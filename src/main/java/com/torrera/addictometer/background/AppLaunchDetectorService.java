/*
 * Tracks which launchable app is in front from window-state accessibility events, records per-app
 * and screen-on time in AppStatsDatabase, and raises overuse dialogs over other apps. When
 * onAccessibilityEvent sees a change of foreground package, onForegroundAppChanged ends the old
 * app's stat and starts the new one, timed by the static appSwitchTime mark. Separately, a
 * single-thread scheduler started in onCreate runs the app overuse, screen overuse and
 * screen-state checks about once a second. Dialogs are posted to the main-looper handler, because
 * the polling thread cannot build them. The static foregroundPackage is written by event handling
 * and read by the polling thread.
 */
package com.torrera.addictometer.background;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.crashlytics.android.Crashlytics;
import com.torrera.addictometer.R;
import com.torrera.addictometer.activity.SetOveruseReminderItemActivity;
import com.torrera.addictometer.activity.SetScreenReminderActivity;
import com.torrera.addictometer.database.AppStatsDatabase;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.helpers.DateUtils;
import com.torrera.addictometer.usage.AppEntry;
import com.torrera.addictometer.usage.DailyUsage;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.usage.TimeLimit;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppLaunchDetectorService extends AccessibilityService {
    /**
     * Package counted as in front; null while the screen is off or locked, or after a window from
     * a package that is neither system UI nor launchable.
     */
    public static String foregroundPackage;

    /**
     * Elapsed-realtime mark of the last foreground switch; elapsedSinceAppSwitch reads and resets
     * it, so each switch yields the time spent in the previous app.
     */
    static long appSwitchTime = SystemClock.elapsedRealtime();
    /**
     * Screen-on state seen by the previous poll; it starts false, so the first poll with the
     * screen on opens a screen session.
     */
    static boolean wasMonitoring = false;
    /**
     * Mark of the last screen on/off transition, reset by elapsedSinceScreenCheck.
     */
    static long screenCheckTime = SystemClock.elapsedRealtime();

    ScheduledExecutorService scheduler = null;
    Runnable checkTask = null;
    Handler handler;
    Notification.Builder notificationBuilder;
    /**
     * Shared by both dialog kinds, so only one overuse dialog, app or screen, is shown at a time.
     */
    AlertDialog overuseDialog = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-looper handler; the polling thread posts dialog creation through it.
        handler = new Handler(getMainLooper());
        // One minimum-priority notification is reused for every startForeground call; its title
        // and text are rewritten on each app switch and each poll.
        notificationBuilder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.transparent)
                .setContentText(getString(R.string.notification_text))
                .setPriority(Notification.PRIORITY_MIN);

        showForegroundNotification();

        // Starts the periodic checks; the first run happens at once because the initial delay is
        // 0.
        setPollingEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Polling ends with the service; a new instance starts it again in onCreate.
        setPollingEnabled(false);
        super.onDestroy();
    }

    void showForegroundNotification() {
        // Same notification id as in onForegroundAppChanged, so each call updates the one
        // notification rather than adding another.
        startForeground(514633, notificationBuilder.build());
    }

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only window-state changes are delivered; other event types never reach
        // onAccessibilityEvent.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED; // For window changes
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.flags = AccessibilityServiceInfo.DEFAULT;
        // Events of this type are delivered at most once per 100 ms.
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            String newForeground = null;
            String packageName = event.getPackageName().toString();
            Log.d("AppLaunchDetector", "onAccessibilityEvent: " + AccessibilityEvent.eventTypeToString(event.getEventType()) + ": " + packageName);

            // An off or locked screen counts as nothing in front, so no app is credited with that
            // time.
            if (AppHelper.getInstance().isScreenOn() && !AppHelper.getInstance().isKeyguardLocked()) {
                // Windows from the system UI package leave the current foreground app unchanged
                // rather than ending its stat.
                if ("com.android.systemui".equals(packageName)) {
                    newForeground = foregroundPackage;
                } else if (AppHelper.getInstance().isAppLaunchable(packageName)) {
                    newForeground = packageName;
                }
            }

            // A switch is recorded only on a real change; repeated events from the same app do not
            // reset appSwitchTime.
            if (!AppHelper.areEqual(newForeground, foregroundPackage)) {
                onForegroundAppChanged(foregroundPackage, newForeground);
                foregroundPackage = newForeground;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onInterrupt() {
    }

    public void onForegroundAppChanged(String oldApp, String newApp) {
        AppStatsDatabase statsDb = AppStatsDatabase.getInstance();
        // Called once per switch, so the duration spans the previous switch to now: switches at 10
        // 000 ms and 25 000 ms give oldApp 15 000 ms.
        long duration = elapsedSinceAppSwitch();
        // A null on either side means the screen was off or locked, or the package was not
        // launchable; only real packages get a stat ended or started.
        if (oldApp != null) {
            statsDb.endStat(oldApp, duration);
        }
        if (newApp != null) {
            statsDb.startStat(newApp);
        }
        Log.d("RetrieverService", "Running app changed: " + oldApp + " for " + duration + "ms -> " + newApp);

        // Null and empty both map to no entry, which the notification shows as "Nothing".
        final AppEntry oldRunningApp = TextUtils.isEmpty(oldApp) ? null : new AppEntry(oldApp);
        final AppEntry newRunningApp = TextUtils.isEmpty(newApp) ? null : new AppEntry(newApp);
        notificationBuilder.setContentTitle((newRunningApp == null ? "Nothing" : newRunningApp.getLabel()) + " is running");
        notificationBuilder.setLargeIcon(newRunningApp == null ? null : AppHelper.drawableToBitmap(newRunningApp.getIcon()));
        // Integer division shows whole seconds: 15 999 ms shows as 15s.
        notificationBuilder.setContentText((oldRunningApp == null ? "Nothing" : oldRunningApp.getLabel()) + " used for " + duration / 1000 + "s");
        startForeground(514633, notificationBuilder.build());
    }

    /**
     * Returns milliseconds since the previous call (or since class initialisation for the first
     * call) and restarts the interval; only onForegroundAppChanged calls it.
     */
    static long elapsedSinceAppSwitch() {
        long e = SystemClock.elapsedRealtime() - appSwitchTime;
        appSwitchTime = SystemClock.elapsedRealtime();
        return e;
    }

    /**
     * Same pattern for screen transitions; only updateScreenState calls it, so the value is the
     * length of the state that just ended.
     */
    static long elapsedSinceScreenCheck() {
        long e = SystemClock.elapsedRealtime() - screenCheckTime;
        screenCheckTime = SystemClock.elapsedRealtime();
        return e;
    }

    /**
     * Can be called repeatedly: enabling reuses the one Runnable and creates a scheduler only when
     * none is running. Disabling shuts the scheduler down, and a later enable builds a new one,
     * since a shut-down executor cannot be restarted.
     */
    public void setPollingEnabled(boolean enable) {
        if (enable) {
            if (checkTask == null) {
                checkTask = new Runnable() {
                    public void run() {
                        // The catch keeps the schedule alive, because scheduleWithFixedDelay
                        // cancels all later runs once the task throws.
                        try {
                            checkAppOveruse();
                            checkScreenOveruse();
                            updateScreenState();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            if (scheduler == null || scheduler.isShutdown()) {
                scheduler = Executors.newSingleThreadScheduledExecutor();
                // With a fixed delay, a slow database query pushes the next run back instead of
                // overlapping it.
                scheduler.scheduleWithFixedDelay(checkTask, 0, 1000, TimeUnit.MILLISECONDS);
            }
        } else if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    void checkAppOveruse() {
        // Read once into a local so the whole check uses one value even if an event changes the
        // static field meanwhile.
        String foreground = AppLaunchDetectorService.foregroundPackage;
        if (!TextUtils.isEmpty(foreground)) {
            final Limit r = ReminderDatabase.getInstance().getOveruseReminderByPackage(foreground);
            if (r != null && r.enabled) {
                long now = System.currentTimeMillis();
                long startMillis = DateUtils.getTodayStartMillis();
                // Usage from the start of today, as DateUtils computes it, up to now.
                final DailyUsage usage = AppStatsDatabase.getInstance().queryAppUsage(foreground, startMillis, now);

                int limit = r.limitMillis;
                // On the day stored in startDate, temporaryLimit replaces limitMillis. A value of 0
                // therefore silences this reminder for the rest of that day.
                if (DateUtils.isToday(r.getStartDateValue())) {
                    limit = r.temporaryLimit;
                }
                // Example: with limit 3 600 000 and dayMillis 3 601 000 the > test passes and the
                // dialog is posted; equal values do not trigger it.
                if (limit > 0) {
                    Log.d("queryOveruseAppTask", "usage: " + usage.getPackageName() + ", total: " + usage.dayMillis + ", allowed: " + limit);

                    notificationBuilder.setContentText("Today: "
                            + DateUtils.formatDuration(usage.dayMillis)
                            + ", allowed: " + DateUtils.formatDuration(limit));
                    // Posting the notification again on each poll keeps its Today/allowed text
                    // current.
                    showForegroundNotification();

                    if (usage.dayMillis > limit) {
                        // Posted on every poll while over the limit; showAppOveruseDialog drops
                        // repeats while a dialog is already showing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showAppOveruseDialog(usage, r);
                            }
                        });
                    }
                }
            }
        }
    }

    void checkScreenOveruse() {
        // Screen time is checked only while the screen is on.
        if (AppHelper.getInstance().isScreenOn()) {
            final TimeLimit reminder = AppHelper.getInstance().getScreenReminder();
            if (reminder != null && reminder.enabled) {
                long limit = reminder.intervalMillis;
                // Same override scheme as app reminders: on the startDate day, offsetMillis
                // replaces intervalMillis, and 0 stops checks for that day.
                if (DateUtils.isToday(reminder.parseStartDate())) {
                    limit = reminder.offsetMillis;
                }
                if (limit > 0) {
                    long startMillis = DateUtils.getTodayStartMillis();
                    long endMillis = System.currentTimeMillis();
                    final long total = AppStatsDatabase.getInstance().totalScreenTime(startMillis, endMillis);
                    Log.d("AppLaunchDetector", "checkForScreenOveruse: total = " + total + ", limit = " + limit);
                    if (total > limit) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showScreenOveruseDialog(total, reminder);
                            }
                        });
                    }
                }
            }
        }
    }

    void updateScreenState() {
        // Compared with the previous poll, so a transition is noticed up to about one poll late.
        boolean isMonitoring = AppHelper.getInstance().isScreenOn();
        if (isMonitoring != wasMonitoring) {
            long elapsed = elapsedSinceScreenCheck();
            if (isMonitoring) {
                AppStatsDatabase.getInstance().startScreenSession();
            } else {
                // elapsed is the length of the on period that just ended, since the interval was
                // last reset at the on transition.
                AppStatsDatabase.getInstance().endScreenSession(elapsed);
            }
            wasMonitoring = isMonitoring;
        }
    }

    public void showAppOveruseDialog(final DailyUsage usage, final Limit r) {
        // Skips while any overuse dialog, app or screen, is still showing.
        if (overuseDialog == null || !overuseDialog.isShowing()) {
            overuseDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.overuse_reminder)
                    .setMessage(getString(R.string.alert_overuse_app_message_simplified, r.getLabel()))
                    .setPositiveButton(R.string.alert_overuse_app_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(AppLaunchDetectorService.this, SetOveruseReminderItemActivity.class);
                            intent.putExtra("remindId", r.id);
                            // Needed because a service has no task of its own to start an activity
                            // in.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNeutralButton(R.string.alert_overuse_app_neutral_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Snooze: allows ten more minutes today; for example, 5 400 000 ms
                            // used gives a temporaryLimit of 6 000 000 ms.
                            r.temporaryLimit = (int) (usage.dayMillis + 600000);
                            // Dating the override today makes checkAppOveruse use temporaryLimit
                            // instead of limitMillis until the day ends.
                            r.startDate = Limit.DATE_FORMAT.format(new Date());
                            ReminderDatabase.getInstance().saveOveruseReminder(r);
                        }
                    })
                    .setNegativeButton(R.string.alert_overuse_app_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A temporaryLimit of 0 on today's date fails the limit > 0 test, so
                            // checks stop until tomorrow.
                            r.temporaryLimit = 0;
                            r.startDate = Limit.DATE_FORMAT.format(new Date());
                            ReminderDatabase.getInstance().saveOveruseReminder(r);
                        }
                    }).create();
            // The system-alert window type lets a dialog owned by a service appear over whichever
            // app is in front.
            overuseDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            overuseDialog.show();
        }
    }

    public void showScreenOveruseDialog(final long total, final TimeLimit reminder) {
        if (overuseDialog == null || !overuseDialog.isShowing()) {
            overuseDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.overuse_reminder)
                    .setMessage(R.string.alert_overuse_screen_message_simplified)
                    .setPositiveButton(R.string.alert_overuse_app_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(AppLaunchDetectorService.this, SetScreenReminderActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            // Besides opening the settings screen, this button also snoozes, the
                            // same way as the neutral button.
                            reminder.offsetMillis = (int) (total + 60000);
                            reminder.startDate = TimeLimit.DATE_FORMAT.format(new Date());
                            AppHelper.getInstance().saveScreenReminder(reminder);
                        }
                    })
                    .setNeutralButton(R.string.alert_overuse_app_neutral_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Snooze of one minute: a total of 7 200 000 ms gives an offsetMillis
                            // of 7 260 000 ms for the rest of today.
                            reminder.offsetMillis = (int) (total + 60000);
                            reminder.startDate = TimeLimit.DATE_FORMAT.format(new Date());
                            AppHelper.getInstance().saveScreenReminder(reminder);
                        }
                    })
                    .setNegativeButton(R.string.alert_overuse_app_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A 0 dated today fails the limit > 0 test in checkScreenOveruse, so
                            // screen reminders stay silent until tomorrow.
                            reminder.offsetMillis = 0;
                            reminder.startDate = TimeLimit.DATE_FORMAT.format(new Date());
                            AppHelper.getInstance().saveScreenReminder(reminder);
                        }
                    }).create();
            overuseDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            overuseDialog.show();
        }
    }
}
