/*
 * Drives MainActivity's drawer handler directly and checks what each item leads to. select
 * launches the activity with the accessibility service on, picks a menu item, then flushes
 * fragment transactions and the looper so the new page is in place. names reads the visible rows'
 * app names, which the uninstall test uses to follow search filtering and row removal. The second
 * test checks the started intents and the snackbar for the outward-facing items.
 */
package com.torrera.addictometer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.torrera.addictometer.AppSandbox;
import com.torrera.addictometer.R;
import com.torrera.addictometer.ui.usage.ScreenUsageContainerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer items: Uninstall, and web, share, send, rate. */
public class DrawerActionsTest extends AppSandbox {

    public static MainActivity select(int itemId) {
        // Set before the activity starts, so any check it makes while starting already sees the
        // service as enabled.
        enableAccessibilityService();
        MainActivity activity = MainActivityTest.launch();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the handler directly, so the drawer never has to be opened.
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        // Fragment transactions run later unless executed here, and findViewById would then miss
        // the new page's views.
        activity.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static List<String> names(RecyclerView list) {
        // Idling first lets pending adapter updates be laid out. Only attached child views are
        // read, so rows scrolled out of view are not listed.
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_list_item_app_name1)).getText().toString());
        }
        return names;
    }

    @Test
    public void uninstallSearchConfirmOpensSystemScreenAndDropsRow() {
        installApp("com.example.chat", "Chat Box");
        installApp("com.example.reader", "Zed Reader");
        MainActivity activity = select(R.id.nav_uninstall);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_app_list_uninstall);
        // containsAll, because other launchable packages in the sandbox may be listed too.
        assertTrue(names(list).containsAll(List.of("Chat Box", "Zed Reader")));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "example.CHAT" appears in neither label, so the expected single match comes from the
        // package name, compared ignoring case.
        search.setQuery("example.CHAT", false);
        assertEquals(List.of("Chat Box"), names(list));
        // Tapping a row opens a confirmation dialog instead of uninstalling at once.
        list.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // ACTION_DELETE with a package: URI opens the system uninstall screen for that package.
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals("package:com.example.chat", started.getDataString());
        // The row is gone right after confirming, before the system screen reports back.
        assertEquals(0, names(list).size());

        // Clearing the query brings back other rows, but the confirmed app stays out of the list.
        search.setQuery("", false);
        assertTrue(names(list).contains("Zed Reader"));
        assertFalse(names(list).contains("Chat Box"));
    }

    @Test
    public void webShareSendAndRateStartTheirScreens() {
        MainActivity activity = select(R.id.nav_web);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.usage-tracker.example", web.getDataString());

        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text ends with this package's store link, built by AppHelper.shareApp.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.torrera.addictometer"));

        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_send));
        ShadowLooper.idleMainLooper();
        // Send starts no activity; it only shows a snackbar reading "Send".
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Send", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_rate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the market: scheme link for this package, as AppHelper.openPlayStore
        // builds it.
        assertEquals("market://details?id=com.torrera.addictometer", rate.getDataString());
        // None of them replaces the page.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.activity_main) instanceof ScreenUsageContainerFragment);
    }
}
