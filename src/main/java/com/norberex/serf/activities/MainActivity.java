/*
 * Shows three tabbed pages (home, view, setup) in a ViewPager tied to action-bar tabs, and hands
 * one shared boiler connection to all three fragments. The connection, device and two ActiveIdSet
 * values are static: setConnection sets them, clearSession clears them, and onResume passes them
 * to the fragments. A fragment back stack grows when the pager page changes or when a sub-page
 * changes inside the setup or view fragment. onBackPressed pops it to restore both tab and
 * sub-page, and suppressHistory stops that restore from recording new entries. Controller
 * callbacks detach the fragments on disconnect and turn repeated errors into alerts that can lead
 * to the log-in screen.
 */
package com.norberex.serf.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import shared.lib.util.device.Analytics;
import app.log.AppDialogs;
import app.log.AppLog;
import app.boiler.info.AboutDialog;
import app.boiler.info.SetupPages;

import com.aylanetworks.aylasdk.AylaDevice;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;
import com.norberex.ui.Strings;
import com.norberex.ui.home.HomeFragment;
import com.norberex.ui.setup.BaseSetupFragment;
import com.norberex.ui.setup.SetupFragment;
import com.norberex.ui.view.BaseViewFragment;
import com.norberex.ui.view.ViewFragmentFactory;
import com.norberex.ui.view.ViewFragment;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * The primary user interface of the remote control app.
 */
public class MainActivity extends FragmentActivity implements ActionBar.TabListener, BoilerController.StateListener {

    /**
     * Static, so getDevice works without an instance. setConnection sets it, clearSession nulls
     * it, and the About dialog reads it.
     */
    private static AylaDevice device;

    /**
     * Shared controller for the session; null means no session. The methods that call it check for
     * null first.
     */
    private static BoilerController connection;
    /**
     * Taken from info[0] and info[1] in setConnection. An array shorter than two leaves the
     * earlier value in place.
     */
    private static ActiveIdSet primaryInfo;
    private static ActiveIdSet secondaryInfo;

    public static AylaDevice getDevice() {
        return device;
    }

    private AppDialogs dialogHelper;
    /**
     * Passed to every alert that onError shows.
     */
    private LogInRedirect logInRedirect;

    private HomeFragment homeFragment;
    private ViewFragment viewFragment;
    private SetupFragment setupFragment;
    /**
     * Index of the page shown before the current change. onPageSelected reads it to choose what to
     * record, then overwrites it.
     */
    private int currentTab;
    /**
     * Each entry is a place to return to: the home fragment, the view fragment or a view or setup
     * sub-page. When it is empty, Back ends the session.
     */
    private Stack<Fragment> backStack;
    /**
     * True only while onBackPressed restores a page, so the callbacks fired by that restore don't
     * record the page being left. Without it every Back press would push an entry again and the
     * stack would never shrink.
     */
    private boolean suppressHistory;

    @Override
    public void onBackPressed() {
        // With nothing to pop, the session is cleared and device selection is started in a fresh
        // task, so this activity does not stay underneath.
        if (backStack.empty()) {
            // If we get to the bottom of the stack, clear the session and return to device selection.
            clearSession();
            Intent i = new Intent(this, SelectDeviceActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);

        } else {
            Fragment last = backStack.pop();
            if (last == null) { return; }

            // Pop over to the right tab and set the fragment to show
            suppressHistory = true;
            // The tab is chosen from the type of the popped entry, then that tab's fragment is
            // asked to show it. For example, after moving Home to Setup the stack is [home]; Back
            // pops home and shows page 0, and no new entry is pushed because suppressHistory is
            // set. An entry that matches none of the three cases is dropped without a page change.
            if (last instanceof BaseViewFragment) {
                pager.setCurrentItem(1, true);
                viewFragment.selectPage((BaseViewFragment) last);
            } else if (last instanceof BaseSetupFragment) {
                pager.setCurrentItem(2, true);
                setupFragment.selectPage((BaseSetupFragment) last);
            } else if (last == homeFragment) {
                pager.setCurrentItem(0, true);
            }
            suppressHistory = false;
        }
    }

    ViewPager pager;
    MainPagerAdapter pagerAdapter;

    /**
     * Serves the fragments built in onCreate by fixed index: 0 home, 1 view, 2 setup.
     * onBackPressed, onPageSelected and the tab order rely on the same indices. Any other index
     * yields null.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case 0:
                    return homeFragment;
                case 1:
                    return viewFragment;
                case 2:
                    return setupFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null rather than savedInstanceState, so no earlier fragment state is restored and
        // the three fragments are always the fresh ones created below.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        // Set up the action bar with tabs.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
        dialogHelper = new AppDialogs(this);

        // Create the pager to display our fragments.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter returns the homeFragment, viewFragment and setupFragment fields, which are
        // assigned near the end of this method.
        pager.setAdapter(pagerAdapter);
        logInRedirect = new LogInRedirect(this);

        // Ensure the current tab is selected when swiping.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setSelectedNavigationItem(i);
                }
                Fragment last = null;
                switch (currentTab) {
                    case 0:
                        // Track the home fragment
                        last = homeFragment;
                        break;
                    case 1:
                        // Track the current view fragment
                        last = viewFragment.getCurrentPage();
                        break;
                    case 2:
                        // Track the current setup fragment
                        last = setupFragment.getCurrentPage();
                        break;
                }
                switch (i) {
                    case 1:
                        // Notify the view fragment that its tab is shown
                        viewFragment.enableActionBarToggle();
                        break;
                    case 2:
                        // Notify the setup fragment that its tab is shown
                        setupFragment.onTabShown();
                        break;
                    case 0:
                        // getActivity returns null while the home fragment is detached, and then
                        // the up-button settings are skipped.
                        Activity activity = homeFragment.getActivity();
                        if (activity != null) {
                            activity.getActionBar().setDisplayHomeAsUpEnabled(false);
                            activity.getActionBar().setHomeButtonEnabled(false);
                        }
                        break;
                }

                // Set up history saving pages for when the user hits the back button
                if (!suppressHistory && last != null) {
                    backStack.add(last);
                }
                currentTab = i;
            }
        });

        // For each of the three sections in the app, add a tab to the action bar,
        // with this Activity as the tab listener.
        if (actionBar != null) {
            // Tabs are added in index order so a tab's position equals its pager index, which
            // onTabSelected relies on.
            for (int i = 0; i < 3; i++) {
                String title;
                switch (i) {
                    case 1:
                        title = Strings.getString(R.string.main_tab_view);
                        break;
                    case 2:
                        title = Strings.getString(R.string.main_tab_setup);
                        break;
                    default:
                        title = Strings.getString(R.string.main_tab_home);
                        break;
                }
                actionBar.addTab(
                        actionBar.newTab()
                                .setText(title)
                                .setTabListener(this));
            }
        }

        // Initialize fragments.
        currentTab = 0;
        // Without a connection the fragments are built for BoilerModel.UNKNOWN and as not
        // connected.
        BoilerModel type = BoilerModel.UNKNOWN;
        boolean connected = false;
        if (connection != null) {
            type = connection.getBoilerType();
            connected = connection.isReady();
        }
        viewFragment = ViewFragment.newInstance(new ViewFragmentFactory(type));
        // Gives the setup fragment 120000 if the connection was ready when this activity was
        // created and 90000 otherwise. The value stays fixed for this instance.
        setupFragment = SetupFragment.newInstance(new SetupPages(this, type),
                (connected ? 120000 : 90000));
        homeFragment = new HomeFragment(type);
        // Starts empty, so a Back press before any navigation clears the session.
        backStack = new Stack<>();

        // Set up navigation listeners
        ConnectionListener listener = new ConnectionListener();
        viewFragment.setNavigationListener(listener);
        setupFragment.setFragmentChangeListener(listener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.debug(getClass().getSimpleName(), "Destroyed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About and Help fall through to the superclass after break; Account returns true at once.
        // Account opens device selection without clearing the session, unlike Back on an empty
        // stack.
        switch (item.getItemId()) {
            case R.id.action_about: {
                AboutDialog dlg = new AboutDialog(this, device, SerfApplication.currentUser, connection);
                dlg.show();
                break;
            }
            case R.id.action_account:
                // account menu
                Intent intent = new Intent(MainActivity.this, SelectDeviceActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_help:
                // Help menu
                Analytics.getInstance().trackScreen(this, "Help", MainActivity.class);
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.help_dialog);
                dialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Calls start on the controller and removes the receiver registered in onResume.
        // unregisterReceiver drops both filter registrations at once.
        super.onPause();
        AppLog.info(getClass().getSimpleName(), "Paused");

        if (connection != null) {
            connection.start();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (connection != null) {
            connection.reset();
            AppLog.info(getClass().getSimpleName(), String.format("Resumed with connection %s", connection.toString()));
            connection.addListener(this);
            homeFragment.setBoilerConnection(connection, secondaryInfo, primaryInfo, true);
            viewFragment.setBoilerConnection(connection, primaryInfo);
            setupFragment.setBoilerConnection(connection, secondaryInfo, primaryInfo);

        } else {
            AppLog.info(getClass().getSimpleName(), "Resumed with no connection");
            homeFragment.setBoilerConnection(null, null, null, true);
            viewFragment.setBoilerConnection((BoilerController) null, null);
            setupFragment.setBoilerConnection((BoilerController) null, (ActiveIdSet) null, null);
        }
        // The same receiver is registered for two local actions; onReceive tells them apart by the
        // extras, not by the action.
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.norberex.serf.ui.ACTION_SHOW_EVENT_DETAILS"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("com.norberex.serf.ui.ACTION_SHOW_O2_SENSOR_VIEW_SCREEN"));
    }

    /**
     * Records the view fragment, then switches to the view tab, which also records the page being
     * left through onPageSelected. Missing extras leave just the tab switch. O2_SENSOR equal to 1
     * picks the default page; otherwise the item whose ID is in the extras is selected.
     * Bundle.getInt returns 0 for an absent key.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switch to the view tab
            if (viewFragment == null) {
                return;
            }
            backStack.add(viewFragment);
            pager.setCurrentItem(1, true);

            // Figure out which event detail to show
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            if (extras.getInt("O2_SENSOR") == 1) {
                viewFragment.selectDefaultPage();
            } else {
                viewFragment.selectItemById(extras.getInt("ID"));
            }
        }
    };

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the pager.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    /**
     * Static so it can run without an instance. It calls start on the controller before dropping
     * it, nulls the device and both info sets, and resets the analytics DSN to "none".
     */
    public static void clearSession() {
        if (connection != null) {
            connection.start();
            connection = null;
        }
        device = null;
        primaryInfo = null;
        secondaryInfo = null;

        SerfApplication app = (SerfApplication)Analytics.getInstance();
        if (app != null) {
            app.setDsn("none");
        }
    }

    // === Callbacks from BoilerController.StateListener ===

    @Override
    public void onDisconnected() {
        // Acts only if a connection is still set. It stops listening and detaches all three
        // fragments, passing false to the home fragment where onResume passes true. The static
        // connection itself stays set.
        if (connection != null) {
            AppLog.info(getClass().getSimpleName(), String.format("Closed connection %s", connection.toString()));
            connection.removeListener(this);
            homeFragment.setBoilerConnection(null, null, null, false);
            viewFragment.setBoilerConnection((BoilerController) null, null);
            setupFragment.setBoilerConnection((BoilerController) null, (ActiveIdSet) null, null);
        }
    }

    @Override
    public void onError(ErrorCode error) {
        // SUCCESS resets the count to 0 and any other code adds one, so nothing is shown until the
        // second consecutive failure. For example, two errors give counts 1 and 2, and only the
        // second reaches the switch. Error, SUCCESS, error gives 1, 0, 1, and nothing is shown.
        // The count keeps rising, so every later consecutive error is also handled.
        int countSet = (error == ErrorCode.SUCCESS ? 0 : (++errorCount));
        errorCount = countSet;
        if (errorCount < 2) {
            return;
        }

        // Errors are told apart by their position in ErrorCode.
        boolean abort = true;
        switch (error.ordinal()) {
            case 1:
                abort = false;
                break;
            case 2:
                if (!isFinishing()) {
                    dialogHelper.showAlert(Strings.getString(R.string.main_permission_error_title),
                            Strings.getString(R.string.main_permission_error), logInRedirect);
                }
                break;
            case 3:
            case 4:
                if (!isFinishing()) {
                    dialogHelper.showAlert(Strings.getString(R.string.main_connection_error_title),
                            Strings.getString(R.string.main_connection_error), logInRedirect);
                }
                break;
            case 7:
                if (!isFinishing()) {
                    dialogHelper.showAlert(Strings.getString(R.string.main_unknown_error_title),
                            Strings.getString(R.string.main_server_error), logInRedirect);
                }
                break;
            default:
                if (!isFinishing()) {
                    dialogHelper.showAlert(Strings.getString(R.string.main_unknown_error_title),
                            Strings.getString(R.string.main_unknown_error), logInRedirect);
                }
                break;
        }
        if (abort && connection != null) {
            // The connection has failed
            connection.start();
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onEvents(int[] changedSensorIds) { }

    // Consecutive error count (minimum before errors are actually reported)
    private int errorCount;

    /**
     * Static, so device selection can store the session before this activity exists; the next
     * onResume reads it. info must not be null, since its length is read. A null device leaves the
     * analytics DSN unchanged.
     */
    public static void setConnection(BoilerController conn, ActiveIdSet[] info, AylaDevice dev) {
        connection = conn;
        device = dev;
        if (info.length > 0) {
            primaryInfo = info[0];
        }
        if (info.length > 1) {
            secondaryInfo = info[1];
        }

        if (device != null) {
            SerfApplication app = (SerfApplication)Analytics.getInstance();
            if (app != null) {
                app.setDsn(device.getDsn());
            }
        }
    }

    /**
     * Holds the activity through a weak reference, so the runnable kept by an alert does not keep
     * the activity reachable. Once it is collected, run does nothing. Otherwise it clears the
     * current user and starts log-in in a fresh task.
     */
    private static class LogInRedirect implements Runnable {

        private final WeakReference<MainActivity> activityRef;
        LogInRedirect(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                SerfApplication.currentUser = null;
                Intent intent = new Intent(activity, LogInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Inner rather than static so it can read suppressHistory and backStack of the enclosing
     * activity.
     */
    private class ConnectionListener implements ViewFragment.ContentChangeListener, SetupFragment.OnFragmentChangeListener {

        @Override
        public void onFragmentChanged(Fragment from, Fragment to) {
            // Set up history saving pages for when the user hits the back button
            if (!suppressHistory && from != null) {
                backStack.add(from);
            }
        }
    }
}
