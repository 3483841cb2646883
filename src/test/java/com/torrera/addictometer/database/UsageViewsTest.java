/*
 * Drives the usage screens under Robolectric against sessions written straight into
 * AppStatsDatabase: the screen-usage pager in MainActivity, the per-app list with its search and
 * filter dialog, and the per-app detail pager. Each test seeds sessions relative to the current
 * time, builds the activity, waits with await for the asynchronous page or row loads, then
 * compares the rendered text joined by the page and rows helpers. Period and filter choices go
 * through the dialogs behind the floating action buttons, and started activities are checked by
 * class name and extras. The last two tests cover activity recreation and loads that finish after
 * the user has moved on.
 */
package com.torrera.addictometer.database;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.activity.AppUsageDetailActivity;
import com.torrera.addictometer.activity.MainActivity;
import com.torrera.addictometer.activity.SetOveruseReminderItemActivity;
import com.torrera.addictometer.activity.SetScreenReminderActivity;
import com.torrera.addictometer.d.period.MonthPeriod;
import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.WeekPeriod;
import com.torrera.addictometer.helpers.AppHelper;
import com.torrera.addictometer.usage.Limit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.torrera.addictometer.activity.DrawerActionsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The usage screens over recorded sessions and launches (jobs 2, 3 and 4). */
public class UsageViewsTest extends AppSandbox {

    /**
     * One day in milliseconds, used to place sessions whole days back from now.
     */
    static final long DAY = 86400000L;
    static final String CHAT = "com.example.chat", READER = "com.example.reader";

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Title, total, sessions, average, quick checks and longest of a pager page. */
    static String page(ViewPager pager, int i) {
        View v = pager.getChildAt(i);
        return text(v, R.id.tv_title) + "|" + text(v, R.id.tv_screen_usage) + "|" + text(v, R.id.tv_session_count)
                + "|" + text(v, R.id.tv_avg_time) + "|" + text(v, R.id.tv_quick_checks) + "|" + text(v, R.id.tv_longest_session);
    }

    /**
     * An empty session count is taken to mean a page has not been filled yet, so this waits until
     * both of exactly two pages show one.
     */
    static void awaitPages(ViewPager pager) throws InterruptedException {
        await(() -> pager.getChildCount() == 2 && !text(pager.getChildAt(0), R.id.tv_session_count).isEmpty()
                && !text(pager.getChildAt(1), R.id.tv_session_count).isEmpty());
    }

    static String rows(RecyclerView list) {
        // Pending main-thread work runs first so that adapter updates from a search or reload are
        // bound before the rows are read; each row gives name, launch count and total time, ended
        // by a semicolon.
        ShadowLooper.idleMainLooper();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            sb.append(text(v, R.id.app_list_item_app_name)).append(" ").append(text(v, R.id.app_list_app_launch_count))
                    .append(" ").append(text(v, R.id.app_list_app_total_usage_time)).append(";");
        }
        return sb.toString();
    }

    @Test
    public void screenUsagePagesPerPeriodFilterAndReminder() throws Exception {
        enableAccessibilityService();
        AppStatsDatabase db = AppStatsDatabase.getInstance();
        long now = System.currentTimeMillis();
        // Each insert opens a screen session at the given start and the following end call gives
        // it its duration, so the calls go in pairs.
        db.insertScreenSession(now - 40 * DAY);
        db.endScreenSession(3600000);
        db.insertScreenSession(now - 30);
        db.endScreenSession(65000);
        db.insertScreenSession(now - 20);
        db.endScreenSession(2000);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        awaitPages(pager);
        // Page 0 sums 65 s and 2 s into 1m 7s; the 33.5 s average shows as 33s, and only the 2 s
        // session counts as a quick check.
        assertEquals(new MonthRange(0).getTitle() + "|1m 7s|2|33s|1|1m 5s", page(pager, 0));
        // The one-hour session from 40 days back shows up alone on page 1, under MonthRange(-1).
        assertEquals(new MonthRange(-1).getTitle() + "|1h 0m 0s|1|1h 0m 0s|0|1h 0m 0s", page(pager, 1));

        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Weekly", dialog.getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        awaitPages(pager);
        assertEquals(new WeekPeriod(0).getTitle() + "|1m 7s|2|33s|1|1m 5s", page(pager, 0));
        // The previous week is empty because the hour-long session is 40 days old.
        assertEquals(new WeekPeriod(-1).getTitle() + "|0s|0|0s|0|0s", page(pager, 1));
        activity.findViewById(R.id.fab).performClick();
        // Reopening the dialog shows the weekly choice still checked.
        assertEquals(1, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        shadowOf(activity).clickMenuItem(R.id.menu_reminder);
        assertEquals(SetScreenReminderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appListFiltersSortsSearchesAndOpensDetail() throws Exception {
        installApp(CHAT, "Chat Box");
        installApp(READER, "Zed Reader");
        AppStatsDatabase db = AppStatsDatabase.getInstance();
        long now = System.currentTimeMillis();
        // Reader gets one hour two days back plus 1m 5s now; Chat gets 5 s and 7 s now, which
        // makes 2 launches and 12s.
        db.insertStat(READER, now - 2 * DAY);
        db.endStat(READER, 3600000);
        db.insertStat(READER, now - 30);
        db.endStat(READER, 65000);
        db.insertStat(CHAT, now - 20);
        db.endStat(CHAT, 5000);
        db.insertStat(CHAT, now - 10);
        db.endStat(CHAT, 7000);

        MainActivity activity = select(R.id.nav_app_usage);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_app_list_app_list);
        // rows idles the looper on every poll, so the wait ends once the first load has bound any
        // row.
        await(() -> !rows(list).isEmpty());
        // Saved defaults: since today, by name.
        assertEquals("Chat Box 2 12s;Zed Reader 1 1m 5s;", rows(list));
        assertEquals("Today", activity.getSupportActionBar().getSubtitle());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("READER", false);
        // The query matches the app label regardless of case.
        assertEquals("Zed Reader 1 1m 5s;", rows(list));

        activity.findViewById(R.id.fragment_app_list_floating_action_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_time_filter)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.spinner_list_sort_criteria)).setSelection(3);
        // After OK, spinner positions 2 and 3 are read back from AppHelper as the stored filter
        // duration and sort mode.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, AppHelper.getInstance().getFilterDuration());
        assertEquals(3, AppHelper.getInstance().getSortMode());
        // Waiting for the new subtitle keeps the row checks after the reload.
        await(() -> "Last 3 days".equals(String.valueOf(activity.getSupportActionBar().getSubtitle())));
        // The search still applies after the reload.
        assertEquals("Zed Reader 2 1h 1m 5s;", rows(list));
        search.setQuery("", false);
        // With the query cleared both apps return, Reader first under the new sort mode and with
        // its two-day-old hour now counted: 2 launches, 1h 1m 5s.
        assertEquals("Zed Reader 2 1h 1m 5s;Chat Box 2 12s;", rows(list));

        search.setQuery("example.chat", false);
        // A fragment of the package name also matches, not only the label.
        assertEquals("Chat Box 2 12s;", rows(list));
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppUsageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(CHAT, detail.getStringExtra("extraAppPackageName"));
    }

    @Test
    public void appDetailShowsThatAppsSessionsAndOpensItsReminder() throws Exception {
        installApp(CHAT, "Chat Box");
        AppStatsDatabase db = AppStatsDatabase.getInstance();
        long now = System.currentTimeMillis();
        db.insertStat(CHAT, now - 30);
        db.endStat(CHAT, 5000);
        db.insertStat(CHAT, now - 20);
        db.endStat(CHAT, 7000);
        // The Reader session must not count on Chat's detail page.
        db.insertStat(READER, now - 10);
        db.endStat(READER, 9000);

        Intent intent = new Intent(app(), AppUsageDetailActivity.class).putExtra("extraAppPackageName", CHAT);
        AppUsageDetailActivity activity = Robolectric.buildActivity(AppUsageDetailActivity.class, intent).setup().get();
        assertEquals("Chat Box", activity.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        awaitPages(pager);
        // Only Chat's 5 s and 7 s sessions count: 12s total, 6s average, and the 5 s one is the
        // only quick check.
        assertEquals(new MonthRange(0).getTitle() + "|12s|2|6s|1|7s", page(pager, 0));
        activity.findViewById(R.id.fab).performClick();
        // Item 2 of the same period dialog switches the pages to MonthPeriod.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        awaitPages(pager);
        assertEquals(new MonthPeriod(0).getTitle() + "|12s|2|6s|1|7s", page(pager, 0));
        assertEquals(new MonthPeriod(-1).getTitle() + "|0s|0|0s|0|0s", page(pager, 1));

        shadowOf(activity).clickMenuItem(R.id.menu_reminder);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetOveruseReminderItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CHAT, started.getStringExtra("packageName"));
        // With no saved limit the extra is still present and holds 0, since the -1 default is not
        // returned.
        assertEquals(0, started.getIntExtra("remindId", -1));
        // With a saved reminder, its id is passed.
        Limit limit = new Limit(CHAT);
        ReminderDatabase.getInstance().saveOveruseReminder(limit);
        shadowOf(activity).clickMenuItem(R.id.menu_reminder);
        // Saving a Limit for Chat makes the next click send that limit's id instead of 0.
        assertEquals(limit.id, shadowOf(activity).getNextStartedActivity().getIntExtra("remindId", 0));
    }

    @Test
    public void usagePagesComeBackWhenTheSystemRecreatesTheirActivity() throws Exception {
        enableAccessibilityService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The pages are loaded once before recreate, so the rebuilt activity starts from saved
        // state.
        awaitPages((ViewPager) main.get().findViewById(R.id.pager));
        main.recreate();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        awaitPages(pager);
        // With no sessions seeded every field reads zero, so this checks only that the rebuilt
        // pager loads.
        assertEquals(new MonthRange(0).getTitle() + "|0s|0|0s|0|0s", page(pager, 0));

        Intent intent = new Intent(app(), AppUsageDetailActivity.class).putExtra("extraAppPackageName", CHAT);
        ActivityController<AppUsageDetailActivity> detail = Robolectric.buildActivity(AppUsageDetailActivity.class, intent).setup();
        awaitPages((ViewPager) detail.get().findViewById(R.id.pager));
        detail.recreate();
        // The stand-in pager adapter adds fresh pages beside the restored ones, which come first.
        ViewPager restored = (ViewPager) detail.get().findViewById(R.id.pager);
        // Page 1 is awaited on its own because awaitPages expects exactly two children.
        await(() -> !text(restored.getChildAt(1), R.id.tv_session_count).isEmpty());
        assertEquals(new MonthRange(-1).getTitle() + "|0s|0|0s|0|0s", page(restored, 1));
    }

    @Test
    public void appListTakesASearchAndALeaveBeforeItsFirstLoadEnds() throws Exception {
        installApp(CHAT, "Chat Box");
        AppStatsDatabase.getInstance().insertStat(CHAT, System.currentTimeMillis() - 10);
        // AsyncTask background work queues on this executor until runAll, so the search below
        // lands while the first load is still pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = select(R.id.nav_app_usage);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("chat", false);
        background.runAll();
        ShadowLooper.idleMainLooper();
        // The load finished after the query was set, yet its rows still follow the search; the
        // session was never ended, so it shows 0s.
        assertEquals("Chat Box 1 0s;", rows((RecyclerView) activity.findViewById(R.id.fragment_app_list_app_list)));

        activity.findViewById(R.id.fragment_app_list_floating_action_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing OK with the defaults queues another load on the paused executor.
        ShadowLooper.idleMainLooper();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_screen_usage));
        activity.getFragmentManager().executePendingTransactions();
        // The queued load completes only now, after the app list fragment has been replaced.
        background.runAll();
        ShadowLooper.idleMainLooper();
        // Passing here means the late load's result neither failed nor put the list back on
        // screen.
        assertNull(activity.findViewById(R.id.fragment_app_list_app_list));
    }
}
