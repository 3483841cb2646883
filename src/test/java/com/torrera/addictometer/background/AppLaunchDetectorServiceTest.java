/*
 * Exercises the accessibility service that watches which app is in front. Window-state events are
 * fed to it through open(), with the Robolectric clock moved between them. The tests then read the
 * foreground notification, the per-app stats and the screen sessions the service writes to
 * AppStatsDatabase. Other tests seed a limit already exceeded and check the buttons of the overuse
 * dialogs the service then shows, for one app and for the whole screen. Each test stores its
 * service in a shared field so stopPolling can shut down its scheduler afterwards.
 */
package com.torrera.addictometer.background;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityEvent;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.activity.SetOveruseReminderItemActivity;
import com.torrera.addictometer.activity.SetScreenReminderActivity;
import com.torrera.addictometer.database.AppStatsDatabase;
import com.torrera.addictometer.database.ReminderDatabase;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.DailyUsage;
import com.torrera.addictometer.usage.Limit;
import com.torrera.addictometer.usage.SortOrder;
import com.torrera.addictometer.usage.TimeLimit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppLaunchDetectorServiceTest extends AppSandbox {
    static final String MAIL = "com.example.mail", MAPS = "com.example.maps";
    /**
     * Overuse buttons stamp startDate in Limit.DATE_FORMAT, so today's date is formatted the same
     * way for comparison.
     */
    final String today = Limit.DATE_FORMAT.format(new Date());
    AppLaunchDetectorService service;

    /**
     * Polling runs on the service's own scheduler; it is disabled and awaited so no task from one
     * test writes into the next. Every test sets the service field before this runs.
     */
    @After
    public void stopPolling() throws Exception {
        service.setPollingEnabled(false);
        service.scheduler.awaitTermination(10, TimeUnit.SECONDS);
    }

    void open(String packageName) throws Exception {
        long t = System.currentTimeMillis(); // launches are keyed by their millisecond
        await(() -> System.currentTimeMillis() > t);
        // A window-state change carrying a package name is the event the service treats as a
        // switch of the foreground app.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    /**
     * Joins title and text of the latest foreground notification, such as "Maps is running / Mail
     * used for 3s".
     */
    String notice() {
        Bundle extras = shadowOf(service).getLastForegroundNotification().extras;
        return extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void recordsForegroundAppsAndScreenSessions() throws Exception {
        installApp(MAIL, "Mail");
        installApp(MAPS, "Maps");
        // With wasMonitoring false, start-up opens one screen session, which the test waits for
        // before sending events.
        AppLaunchDetectorService.wasMonitoring = false;
        service = Robolectric.setupService(AppLaunchDetectorService.class);
        AppStatsDatabase db = AppStatsDatabase.getInstance();
        await(() -> db.querySessions(0, Long.MAX_VALUE).size() == 1);

        open(MAIL);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The systemui event between Mail and Maps is not reported as an app: the notice still
        // names Mail with its 3 seconds.
        open("com.android.systemui");
        open(MAPS);
        assertEquals("Maps is running / Mail used for 3s", notice());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        open("com.example.keyboard");
        // The keyboard event ends the Maps session after the 2 seconds and leaves nothing running;
        // it gets no stats row.
        assertEquals("Nothing is running / Maps used for 2s", notice());
        open(MAPS);
        // With the keyguard locked, the Mail event is not counted: Maps ends after 0s, and Mail's
        // launch count stays 1.
        shadowOf(app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        open(MAIL);
        assertEquals("Nothing is running / Maps used for 0s", notice());
        StringBuilder stats = new StringBuilder();
        for (DailyUsage u : db.queryAppStats(SortOrder.BY_NAME, 0)) {
            stats.append(u.getLabel()).append(':').append(u.launchCount).append(':').append(u.dayMillis).append(' ');
        }
        // Mail has 1 launch of 3000 ms, and Maps 2 launches, 2000 ms plus 0 ms.
        assertEquals("Mail:1:3000 Maps:2:2000 ", stats.toString());

        shadowOf(app().getSystemService(PowerManager.class)).setIsInteractive(false);
        // Turning the screen off ends the session opened at start-up; its 5000 ms is the 3 s plus
        // 2 s the clock was moved.
        await(() -> db.querySessions(0, Long.MAX_VALUE).get(0).duration == 5000);
    }

    static AlertDialog next(AlertDialog previous) throws Exception {
        // Dialogs appear asynchronously, so this waits for a showing dialog that is not the one
        // already handled.
        await(() -> ShadowAlertDialog.getLatestDialog() != previous && ShadowAlertDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static Intent click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void destroyStopsPolling() {
        // The service is created and destroyed without being bound, so only the shutdown of its
        // scheduler is under test.
        service = Robolectric.buildService(AppLaunchDetectorService.class).create().destroy().get();
        assertTrue(service.scheduler.isShutdown());
    }

    @Test
    public void appOveruseDialogOpensTheLimitAllowsMoreOrStopsForToday() throws Exception {
        installApp(MAIL, "Mail");
        Limit limit = new Limit(MAIL);
        limit.enabled = true;
        limit.limitMillis = 1000;
        ReminderDatabase reminders = ReminderDatabase.getInstance();
        reminders.saveOveruseReminder(limit);
        // 5000 ms of recorded Mail use is over the 1000 ms limit, so the next Mail launch must
        // raise the overuse dialog.
        AppStatsDatabase.getInstance().startStat(MAIL);
        AppStatsDatabase.getInstance().endStat(MAIL, 5000);
        AppLaunchDetectorService.wasMonitoring = true;
        service = Robolectric.setupService(AppLaunchDetectorService.class);
        long begin = System.currentTimeMillis();
        open(MAIL);

        AlertDialog dialog = next(null);
        assertEquals("You have used Mail for longer than your limit.", shadowOf(dialog).getMessage());
        Intent intent = click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SetOveruseReminderItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(limit.id, intent.getIntExtra("remindId", -1));

        // Neutral extends the limit: temporaryLimit is the 5000 ms recorded use plus 600000 ms,
        // plus however long the current launch has been open, which is at most the time since
        // begin.
        click(dialog = next(dialog), AlertDialog.BUTTON_NEUTRAL);
        Limit saved = reminders.getOveruseReminder(limit.id);
        long open = saved.temporaryLimit - 605000; // today's use includes the open launch
        assertTrue(open >= 0 && open <= System.currentTimeMillis() - begin);
        assertEquals(today, saved.startDate);

        // Saving the untouched limit object again restores its stored fields before the next
        // dialog, so the negative button starts from the same state.
        reminders.saveOveruseReminder(limit);
        click(next(dialog), AlertDialog.BUTTON_NEGATIVE);
        saved = reminders.getOveruseReminder(limit.id);
        // Negative sets temporaryLimit to 0 for today.
        assertEquals("0 " + today, saved.temporaryLimit + " " + saved.startDate);
    }

    static String screenLimit() {
        TimeLimit saved = AppHelper.getInstance().getScreenReminder();
        return saved.offsetMillis + " " + saved.startDate;
    }

    @Test
    public void screenOveruseDialogAllowsMoreOrStopsForToday() throws Exception {
        TimeLimit limit = new TimeLimit();
        limit.intervalMillis = 1000;
        AppHelper.getInstance().saveScreenReminder(limit);
        AppStatsDatabase.getInstance().startScreenSession();
        // A closed 5000 ms screen session exceeds the 1000 ms interval, so the screen overuse
        // dialog shows without any app event.
        AppStatsDatabase.getInstance().endScreenSession(5000);
        AppLaunchDetectorService.wasMonitoring = true;
        service = Robolectric.setupService(AppLaunchDetectorService.class);

        AlertDialog dialog = next(null);
        Intent intent = click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(SetScreenReminderActivity.class.getName(), intent.getComponent().getClassName());
        // Besides opening the screen editor, positive sets the offset to 65000, the 5000 ms
        // session plus 60000 ms.
        assertEquals("65000 " + today, screenLimit());

        AppHelper.getInstance().saveScreenReminder(limit);
        click(dialog = next(dialog), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("65000 " + today, screenLimit());

        AppHelper.getInstance().saveScreenReminder(limit);
        click(next(dialog), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("0 " + today, screenLimit());
    }
}
