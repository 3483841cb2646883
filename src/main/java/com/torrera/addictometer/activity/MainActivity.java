/*
 * Hosts the navigation drawer and swaps the main content between the usage, overuse-reminder,
 * screen-usage and uninstall screens; the other drawer entries start activities, open intents or
 * call helpers. onCreate wires the toolbar and drawer, then selects the screen-usage entry through
 * onNavigationItemSelected, so the first screen is set up exactly as a tap would set it up. Three
 * fragments are cached in fields and reused, while the screen-usage fragment is rebuilt on every
 * selection. On each resume the activity increments a launch count and checks the accessibility
 * service, showing a non-cancelable dialog that leads to system settings while the service is off.
 */
package com.torrera.addictometer.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.torrera.addictometer.R;
import com.torrera.addictometer.fragments.AppListFragment;
import com.torrera.addictometer.fragments.UninstallFragment;
import com.torrera.addictometer.ui.reminder.ReminderListFragment;
import com.torrera.addictometer.ui.usage.ScreenUsageContainerFragment;
import com.torrera.addictometer.helpers.AppHelper;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Built the first time the accessibility service is found disabled and reused after that.
     * onDestroy dismisses it so it does not outlive the activity.
     */
    AlertDialog usageAccessDialog;

    /**
     * Created on first selection; later selections of the same screen reuse the same fragment
     * object.
     */
    AppListFragment appUsageFragment;
    ReminderListFragment overuseReminderFragment;
    UninstallFragment uninstallFragment;
    ScreenUsageContainerFragment screenUsageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViews();

        // The toolbar becomes the action bar only when the layout supplies one; setupDrawer passes
        // the field to the toggle either way.
        if (toolbar != null) {
            toolbar.setTitle("Navigation Drawer");
            setSupportActionBar(toolbar);
        }
        setupDrawer();
        // Checks the item, then routes through the normal handler, so the title, fragment and
        // drawer end up in the same state as after a user tap.
        navigationView.setCheckedItem(R.id.nav_screen_usage);
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_screen_usage));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (usageAccessDialog != null) {
            usageAccessDialog.dismiss();
        }
    }

    /**
     * Called from onResume, so the check runs again whenever the user comes back, for example from
     * the settings screen this dialog opens.
     */
    void checkAccessibilityService() {
        if (!AppHelper.getInstance().isAccessibilityServiceEnabled()) {
            if (usageAccessDialog == null) {
                // Built as non-cancelable, so back and outside taps do not close it. It stays up
                // until a later resume finds the service enabled and dismisses it.
                usageAccessDialog = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.alert_usage_access_permission_title)
                        .setMessage(R.string.alert_usage_access_permission_message)
                        .setPositiveButton(R.string.alert_usage_access_permission_positive_button, new DialogInterface.OnClickListener() {
                            @TargetApi(21)
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                startActivity(intent);
                            }
                        })
                        .setCancelable(false)
                        .create();
            }
            // Prevents calling show on a dialog that is already visible when onResume runs again.
            if (!usageAccessDialog.isShowing()) {
                usageAccessDialog.show();
            }
        } else {
            // Once the service is enabled, any dialog left open from an earlier resume is closed.
            if (usageAccessDialog != null) {
                usageAccessDialog.dismiss();
            }
        }
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
    }

    private void setupDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                Log.d("MainActivity", "Drawer opened");
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Log.d("MainActivity", "Drawer closed");
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restoration so the toggle's indicator matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed does it leave the
        // activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the indicator tap that opens or closes the drawer before normal menu
        // handling runs.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counted on every resume, not only on creation, so returning from another activity or app
        // also counts.
        AppHelper.getInstance().incrementLaunchCount();
        checkAccessibilityService();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment newFragment = null;

        // Branches that set newFragment swap the content. The others start an activity or show
        // feedback and leave the current fragment in place.
        if (id == R.id.nav_app_usage) {
            if (appUsageFragment == null)
                appUsageFragment = new AppListFragment();
            newFragment = appUsageFragment;
            // Unlike the other fragment branches, this one does not clear the subtitle.
            getSupportActionBar().setTitle(R.string.app_usage);
        } else if (id == R.id.nav_overuse_reminder) {
            if (overuseReminderFragment == null)
                overuseReminderFragment = new ReminderListFragment();
            newFragment = overuseReminderFragment;
            getSupportActionBar().setTitle(R.string.overuse_reminder);
            getSupportActionBar().setSubtitle(null);
        } else if (id == R.id.nav_screen_usage) {
            // Always a new instance, unlike the cached fragments, so this screen is rebuilt on
            // each selection.
            screenUsageFragment = new ScreenUsageContainerFragment();
            newFragment = screenUsageFragment;
            getSupportActionBar().setTitle(R.string.screen_usage);
            getSupportActionBar().setSubtitle(null);
        } else if (id == R.id.nav_uninstall) {
            if (uninstallFragment == null)
                uninstallFragment = new UninstallFragment();
            newFragment = uninstallFragment;
            getSupportActionBar().setTitle(R.string.uninstall_apps);
            getSupportActionBar().setSubtitle(null);
        } else if (id == R.id.nav_opening_reminder) {
            startActivity(new Intent(this, SetOpeningReminderItemActivity.class));
        } else if (id == R.id.nav_web) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.usage-tracker.example"));
            startActivity(webIntent);
        } else if (id == R.id.nav_share) {
            AppHelper.shareApp(this);
        } else if (id == R.id.nav_send) {
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_main), "Send", Snackbar.LENGTH_SHORT);
            snackbar.setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        } else if (id == R.id.nav_rate) {
            AppHelper.openPlayStore(this);
        }

        // Replaces whatever fills the activity_main container. The transaction is not added to the
        // back stack, so back leaves the activity instead of returning to the previous screen.
        if (newFragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.activity_main, newFragment).commit();
        }

        // The drawer closes after every entry, and returning true shows the tapped item as
        // selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
