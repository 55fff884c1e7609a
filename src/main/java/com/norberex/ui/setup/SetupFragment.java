/*
 * Hosts a set of setup pages behind a side drawer, swaps the selected page into a content holder
 * and pushes edited device properties to a boiler connection. Send and revert buttons open
 * confirmation dialogs that run PushParametersTask or RevertTask. A push starts a task with
 * connectionListener, and on success a timeout is armed. Boiler events are watched for a hash that
 * matches the pushed text, which leads to applyProperties. That step updates share permissions or
 * notification triggers, then compares pushed values with the applied ones and either reports
 * success or reopens the send dialog for the ids that differ.
 */
package com.norberex.ui.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.app.ActionBarDrawerToggle;

import shared.lib.util.device.Analytics;
import app.log.AppDialogs;
import app.log.AppLog;
import app.boiler.info.SetupPages;

import com.norberex.ayla.BoilerNotificationManager;
import com.norberex.ayla.ShareManager;
import com.norberex.ayla.boiler.AylaBoilerProperties;
import com.norberex.ayla.properties.BatchPushWriter;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.BatchPushString;
import com.norberex.boiler.InstallationInfo;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.Labeled;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.serf.R;
import com.norberex.ui.Strings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Owns the page array, the current page and the pending-push state. The host must call
 * setBoilerConnection so that the pages, buttons and listeners have a device to work with.
 */
public class SetupFragment extends Fragment implements View.OnClickListener
{
    private final static String LOG_TAG = "SetupFragment";

    /**
     * Called from switchPage only when the change came from a drawer tap or selectPage, and only
     * once a transaction has been committed. Resume-driven switches do not call it.
     */
    public interface OnFragmentChangeListener
    {
        void onFragmentChanged(Fragment prevFragment, Fragment nextFragment);
    }

    private class NavItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Positions past the page array are ignored. An adapter holding more rows than pages
            // would therefore do nothing on those rows.
            if (position < pages.length)
            {
                switchPage(pages[position], true);
            }
        }
    }

    /**
     * Runs once the user confirms the send dialog. pushParameters only starts the request, so the
     * drawer closes before any answer arrives.
     */
    private class PushParametersTask implements Runnable
    {
        @Override
        public void run()
        {
            // Log that parameters are being pushed
            Analytics.getInstance().logEvent("Parameter Push Attempted");

            // Update parameters
            pushParameters();

            // Close the drawer
            if (drawerLayout != null)
                drawerLayout.closeDrawers();
        }
    }

    /**
     * Discards local edits. Pages are rebound to the device's current view before the active ids
     * are cleared and the buttons are disabled.
     */
    private class RevertTask implements Runnable
    {
        @Override
        public void run()
        {
            // Attach the device properties to the current view
            if (deviceProperties != null && boilerConnection != null)
                deviceProperties.updateFromDevice(boilerConnection.getView());

            // Get notification settings and clear current set
            if (boilerConnection != null)
            {
                // The notification settings object is cast to BoilerNotificationManager, so any
                // other AlarmEvents implementation would throw ClassCastException here.
                AlarmEvents settings = boilerConnection.getSettings();
                if (settings != null)
                    ((BoilerNotificationManager) settings).resetDestinations();

                // Only ServiceSetupFragment pages keep collected items. Other page types are left
                // to updatePages to refresh.
                for (BaseSetupFragment s : pages)
                {
                    // Clear collected items
                    if (s instanceof ServiceSetupFragment)
                        ((ServiceSetupFragment) s).clearItems();
                }
            }

            // Update all pages
            updatePages();

            // Clear active ids from ActiveIdSet
            deviceProperties.clearAll();

            // Fix button status
            updateButtons();

            // Close the drawer
            if (drawerLayout != null)
                drawerLayout.closeDrawers();
        }
    }

    /**
     * Walks a list of shares one by one. The next modifyShare call is issued only from the
     * callback of the previous one, so the requests run strictly in sequence. Once the list is
     * done, it either reports the failed users or moves on to rebuilding notification triggers.
     */
    private class SharePermissionUpdater implements ItemCollection.ItemAddListener
    {
        private final List<Labeled> shares;
        private final List<Labeled> failedShares;
        private final ItemCollection client;
        /**
         * Position of the share currently in flight. onAdd reads it to find which share failed.
         */
        private int index;

        SharePermissionUpdater(List<Labeled> users)
        {
            // Store references and variables
            shares = users;
            failedShares = new ArrayList<>();
            // Starts at -1 so that the first increment in pushNextShare points at element 0.
            index = -1;

            // The status collection is cast to ShareManager when each share is pushed. The
            // constructor reads boilerConnection without a null check, so callers check it first.
            client = boilerConnection.getStatus();
            if (users != null)
                AppLog.verbose(
                        LOG_TAG,
                        String.format(Locale.getDefault(), "Pushing modifications to %d shares", users.size())
                );

            // The constructor starts the chain itself, so creating the object is enough to run it.
            pushNextShare();
        }

        private void pushNextShare()
        {
            // Null entries are skipped by recursing straight away. A list of three nulls reaches
            // the end-of-list branch through three nested calls.
            ++index;
            if (index < shares.size())
            {
                Labeled share = shares.get(index);
                if (share != null)
                    ((ShareManager) client).modifyShare(share, !share.isEnabled(), this);
                else
                    pushNextShare();
            }
            else
            {
                // Any failure ends the flow here with an alert, and the notification triggers are
                // not rebuilt.
                if (failedShares.size() > 0)
                {
                    String message = "An error occurred while modifying the permissions for the " +
                            "following users:";
                    for (Labeled user : failedShares)
                    {
                        message += "\n";
                        message += user.getLabel();
                    }

                    // Display warning
                    dialogs.dismissProgressDialog();
                    dialogs.showAlert("Error", message, null);
                }
                else
                {
                    // With no settings object, the progress dialog is closed here, because no
                    // later callback would close it.
                    AlarmEvents settings = boilerConnection.getSettings();
                    if (settings != null)
                    {
                        // The cascade status pack from the current view is what the triggers are
                        // built from. NotificationTypesCallback then finishes the flow.
                        InstallationInfo pack = ((AylaBoilerProperties) boilerConnection.getView()).getCascadeStatusPack();
                        ((BoilerNotificationManager) settings).buildTriggerTasks(pack, new NotificationTypesCallback());
                    }
                    else
                        dialogs.dismissProgressDialog();
                }
            }
        }

        /**
         * A successful change only logs the share. The permission state is not stored here.
         */
        @Override
        public void onAddItem(Labeled item)
        {
            if (item != null)
                AppLog.verbose(LOG_TAG, String.format("Successfully modified share %s", item.getLabel()));

            // Treat as success, push next
            pushNextShare();
        }

        /**
         * On failure the share is still added to failedShares even when it is null. The
         * end-of-list loop then calls getLabel on every entry.
         */
        @Override
        public void onAdd(ErrorCode status)
        {
            Labeled share = shares.get(index);
            if (share != null)
                AppLog.warnMessage(LOG_TAG, String.format("Failed to modify share %s: %s", share.getLabel(), status));
            failedShares.add(share);

            // Push next
            pushNextShare();
        }
    }

    /**
     * Second stage of applying properties. After the trigger tasks are built, the share list is
     * refreshed and the triggers are fetched again. Only then is the progress dialog closed.
     */
    private class NotificationTypesCallback implements AlarmEvents.AlarmListener
    {
        @Override
        public void onClear()
        {
            // When there is no connection or status collection, nothing further runs, and the
            // progress dialog stays open.
            if (boilerConnection != null && boilerConnection.getStatus() != null)
            {
                ItemCollection cache = boilerConnection.getStatus();
                // Both the reset result and its failure lead to the same trigger refresh, so a
                // failed share refresh does not stop the flow.
                ItemCollection.ResetListener l = new ItemCollection.ResetListener() {
                    @Override
                    public void onReset()
                    {
                        refreshTriggers();
                    }

                    @Override
                    public void onResetFor(ErrorCode status)
                    {
                        refreshTriggers();
                    }

                    private void refreshTriggers()
                    {
                        // Get notification settings
                        AlarmEvents settings = boilerConnection == null ? null : boilerConnection.getSettings();
                        if (settings != null)
                        {
                            AlarmEvents.ModeListener listener = new AlarmEvents.ModeListener() {
                                @Override
                                public void onModeChange(ErrorCode status)
                                {
                                    // The mode change status is ignored. Whatever the result, the
                                    // progress dialog is simply closed.
                                    dialogs.dismissProgressDialog();
                                }
                            };
                            ((BoilerNotificationManager) settings).fetchTriggers(listener);
                        }
                        else
                            dialogs.dismissProgressDialog();
                    }
                };
                ((ShareManager) cache).refreshShares(l);
            }
        }

        @Override
        public void onAlarmChange(ErrorCode status)
        {
            // A failure to build trigger tasks ends the flow with an alert, and no share refresh
            // follows.
            dialogs.dismissProgressDialog();
            dialogs.showAlert("Error", "An error occurred while updating the notification types.", null);
        }
    }

    private ListView navList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private BaseSetupFragment currentPage;
    /**
     * Never null after newInstance. An empty array means no pages, and the drawer list and resume
     * logic handle it as such.
     */
    private BaseSetupFragment[] pages = new BaseSetupFragment[0];
    private AppDialogs dialogs;

    /**
     * Milliseconds to wait for the applied-properties confirmation before timeoutCheck asks the
     * user what to do.
     */
    private int pushDelay;
    /**
     * Text returned by a successful push. Its MD5 is later compared with the applied-properties
     * bytes that the device reports.
     */
    private String pendingParams;
    private Runnable pushAction;    // push parameter changes
    private Runnable revertAction;  // reverts parameter changes
    private OnFragmentChangeListener fragmentListener;

    /**
     * True from a successful push until applyProperties runs. While it is true, onEvents looks for
     * the confirmation event and timeoutCheck offers to resend.
     */
    private boolean pendingPush = false;
    private BoilerController boilerConnection;
    private ActiveIdSet deviceProperties;
    private ActiveIdSet secondaryProperties;
    /**
     * Built without an explicit Looper, so it posts to the looper of the thread that creates the
     * fragment.
     */
    private final Handler handler = new Handler();

    private Button sendButton, revertButton;
    private long lastClickTime;

    /**
     * Any change to an active id re-evaluates whether send and revert can be pressed.
     */
    private final ActiveIdSet.Listener propertyListener = new ActiveIdSet.Listener()
    {
        @Override
        public void onIdChanged(int propertyId)
        {
            updateButtons();
        }
    };

    private final BoilerController.StateListener boilerListener = new BoilerController.StateListener()
    {
        @Override
        public void onConnected()
        {
        }

        @Override
        public void onDisconnected()
        {
        }

        @Override
        public void onError(ErrorCode status)
        {
        }

        // Handles each batch of changed ids in four steps. It checks for push confirmation, pauses
        // the page while parameters change, reads every changed id into deviceProperties, resumes
        // the page if something was read, and forwards the ids to a ready page.
        @Override
        public void onEvents(int[] eventIds)
        {
            if (boilerConnection == null || deviceProperties == null)
                return;
            Disposable view = boilerConnection.getView();

            // Without a pending push, the confirmation id is ignored, so a late event after a
            // timeout or revert does not re-apply anything.
            if (view != null && pendingPush)
            {
                // Check for applied roAppliedProperties (id 593)
                for (int id : eventIds)
                {
                    if (id != 593)
                        continue;

                    // Verify the values match what was pushed
                    BatchPushString value = ((AylaBoilerProperties) view).getAppliedProperties();
                    if (value != null)
                    {
                        try
                        {
                            // Both sides hash with MD5 over the UTF-8 bytes of the pushed text.
                            // Only an exact byte-for-byte match counts as confirmation.
                            MessageDigest digest = MessageDigest.getInstance("MD5");
                            byte[] hash = digest.digest(pendingParams.getBytes("UTF-8"));
                            if (Arrays.equals(hash, value.bytes))
                            {
                                AppLog.debug(LOG_TAG, "Found matching roAppliedProperties");
                                applyProperties();
                            }
                        }
                        catch (NoSuchAlgorithmException | UnsupportedEncodingException ignore) {}
                    }

                    // Only the first occurrence of the confirmation id in a batch is examined,
                    // whether or not its hash matched.
                    break;
                }
            }

            // Ids between 1 and 379 are parameter ids
            boolean hasParameterIds = false;
            for (int i : eventIds)
            {
                // The bounds are exclusive, so ids 1 to 379 count and 0 or 380 do not. For
                // example, a batch of {0, 380, 593} gives false.
                if (i > 0 && i < 380)
                {
                    hasParameterIds = true;
                    break;
                }
            }

            // If parameters are being updated, pause the current page
            if (hasParameterIds && currentPage != null && currentPage.getView() != null)
                currentPage.onPauseSetup();

            boolean hasUpdates = false;
            // There is no break here, so every id in the batch is read into deviceProperties even
            // after the first one reports an update.
            for (int i : eventIds)
            {
                if (deviceProperties.readPropertyAt(boilerConnection.getView(), i))
                {
                    hasUpdates = true;
                }
            }

            // If parameters were updated and changed, resume the current page
            if (hasParameterIds && hasUpdates && currentPage != null && currentPage.getView() != null)
                currentPage.onResumeSetup();

            if (currentPage != null && currentPage.getView() != null)
            {
                final BaseSetupFragment p = currentPage;
                Disposable state = boilerConnection.getView();

                // Pages that are not yet ready miss this batch of events, and nothing queues them
                // for later.
                if (p.isReady())
                    p.onEvents(eventIds, state);
            }
        }
    };

    // runs when pending push times out
    private final Runnable timeoutCheck = new Runnable()
    {
        // Posted with pushDelay by onSuccess and removed by applyProperties, so it only runs when
        // no confirmation arrived in time.
        @Override
        public void run()
        {
            dialogs.dismissProgressDialog();
            // The confirm dialog runs sendRunnable, which reopens the send dialog with no override
            // map.
            if (pendingPush && boilerConnection != null && boilerConnection.isReady())
            {
                // Ask user what they want to do
                dialogs.showConfirm(Strings.getString(R.string.setup_main_update_timeout_title),
                        Strings.getString(R.string.setup_main_update_timeout),
                        Strings.getString(R.string.setup_main_update_timeout_no),
                        Strings.getString(R.string.setup_main_update_timeout_yes),
                        sendRunnable);
            }
        }
    };

    // prompts the user to send the updates again
    private final Runnable sendRunnable = new Runnable()
    {
        // Reopens the send dialog so the user can push the same active properties again through
        // pushAction.
        @Override
        public void run()
        {
            if (boilerConnection != null)
                dialogs.showSendUpdates(boilerConnection, deviceProperties,
                        pushAction,
                        null);
        }
    };

    /**
     * Receives the result of createTask. Errors end the push here, and success either waits for
     * device confirmation or applies at once.
     */
    private final BoilerController.ErrorListener2 connectionListener =
            new BoilerController.ErrorListener2() {
                @Override
                public void onError(ErrorCode status)
                {
                    dialogs.dismissProgressDialog();

                    // The switch is on ordinal position, so reordering the ErrorCode constants
                    // changes which alert each failure shows. Ordinals 0 and 1 only close the
                    // progress dialog.
                    switch (status.ordinal())
                    {
                        case 0:
                        case 1:
                            break;

                        case 2:
                            // Denied
                            dialogs.showAlert(
                                    Strings.getString(R.string.setup_main_update_denied_title),
                                    Strings.getString(R.string.setup_main_update_denied),
                                    null);
                            break;

                        default:
                            // Show generic error message
                            dialogs.showAlert(
                                    Strings.getString(R.string.setup_main_update_error_title),
                                    Strings.getString(R.string.setup_main_update_error),
                                    null);
                            break;
                    }
                }

                @Override
                public void onSuccess(String newProperties)
                {
                    Analytics.getInstance().logEvent("Parameters Pushed");

                    // A non-null result means the device must confirm it, so the push waits. A
                    // null result skips the wait and applies immediately.
                    if (newProperties != null)
                    {
                        // Setup timer that will show a failure message if the push times out
                        pendingParams = newProperties;
                        pendingPush = true;
                        // A push that succeeds again while one is pending posts a second
                        // timeoutCheck, but removeCallbacks in applyProperties clears all of them.
                        handler.postDelayed(timeoutCheck, pushDelay);
                    }
                    else
                        applyProperties();
                }
            };

    public BaseSetupFragment getCurrentPage()
    {
        return currentPage;
    }

    /**
     * Only acts once onViewCreated has built the drawer toggle. It syncs the drawer indicator and
     * turns on the action bar's home button.
     */
    public void onTabShown()
    {
        if (drawerToggle != null)
        {
            drawerToggle.syncState();
            Activity activity = getActivity();
            if (activity != null)
            {
                ActionBar actionBar = activity.getActionBar();
                if (actionBar != null)
                {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
            }
        }
    }

    /**
     * Shared by the send and revert buttons. Which one was pressed is told apart by reference to
     * the stored buttons.
     */
    @Override
    public void onClick(View view)
    {
        // Ignore rapid repeat clicks
        long now = System.currentTimeMillis();
        // The absolute difference also throttles when the clock steps backwards. For example,
        // clicks at 1000 and 1200 ms give 200, so the second is dropped, while one at 1300 gives
        // 300 and is handled.
        if (Math.abs(now - lastClickTime) < 250)
            return;
        lastClickTime = now;

        if (view == sendButton)
        {
            // Pause the current page
            if (currentPage != null && currentPage.getView() != null)
                currentPage.onPauseSetup();

            // Prompt user to verify changes
            if (boilerConnection != null)
                dialogs.showSendUpdates(boilerConnection, deviceProperties, pushAction, null);
        }
        else if (view == revertButton)
        {
            // Prompt user to confirm clearing changes
            dialogs.showConfirm(Strings.getString(R.string.setup_main_update_title),
                    Strings.getString(R.string.setup_main_revert_confirm),
                    Strings.getString(R.string.setup_main_dont_revert),
                    Strings.getString(R.string.setup_main_revert),
                    revertAction);
        }
    }

    /**
     * Each page gets the same three references. Passing null for the connection is how pages are
     * detached.
     */
    private void updatePages()
    {
        for (BaseSetupFragment s : pages)
            s.bindDevice(boilerConnection, deviceProperties, secondaryProperties);
    }

    /**
     * Assumes the buttons exist and that deviceProperties is non-null whenever boilerConnection
     * is. The && skips hasActive when there is no connection.
     */
    private void updateButtons()
    {
        sendButton.setEnabled(boilerConnection != null && deviceProperties.hasActive());
        revertButton.setEnabled(boilerConnection != null && deviceProperties.hasActive());
    }

    /**
     * Removes the shown page when the fragment pauses, so the page is never left attached to a
     * paused host. onResume adds it back.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        // Remove the current page
        if (currentPage != null)
        {
            final FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.remove(currentPage);
            ft.commit();
        }
    }

    /**
     * Re-adds the remembered page without firing the change listener. With no pages and no current
     * page, nothing is shown.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Show the current page, or the first one if none is selected
        if (currentPage == null)
        {
            if (pages.length > 0)
                switchPage(pages[0], false);
        }
        else
            switchPage(currentPage, false);
    }

    /**
     * Instantiates a new instance of the SetupFragment class.
     *
     * @return A new instance of fragment SetupFragment.
     */
    public static SetupFragment newInstance(SetupStep page, int pushDelay)
    {
        // A delay of zero is accepted, and timeoutCheck then runs on the handler's next pass after
        // a successful push.
        if (pushDelay < 0)
            throw new IllegalArgumentException();

        SetupFragment fragment = new SetupFragment();
        fragment.pushDelay = pushDelay;

        // The step is cast to SetupPages, so a SetupStep of any other kind throws
        // ClassCastException.
        if (page != null)
            fragment.pages = ((SetupPages) page).getPages();

        if (fragment.pages == null)
            fragment.pages = new BaseSetupFragment[0];

        return fragment;
    }

    public void setFragmentChangeListener(OnFragmentChangeListener listener)
    {
        fragmentListener = listener;
    }

    /**
     * Swaps the device the pages edit. Listeners are moved from the old connection to the new one,
     * the pages are rebound, and the buttons are refreshed only once the view exists.
     */
    public void setBoilerConnection(BoilerController boiler, ActiveIdSet properties, ActiveIdSet updateElements)
    {
        // Remove old listener
        if (boilerConnection != null)
        {
            // Assumes that the old deviceProperties is non-null whenever a connection was set.
            boilerConnection.removeListener(boilerListener);
            deviceProperties.removeListener(propertyListener);
        }

        boilerConnection = boiler;
        deviceProperties = properties;
        secondaryProperties = updateElements;
        if (boiler == null)
            AppLog.debug(LOG_TAG, "Boiler connection removed");
        else
        {
            AppLog.debug(LOG_TAG, String.format("Boiler connection assigned: %s", boiler.toString()));
            boilerConnection.addListener(boilerListener);
            // A non-null boiler requires non-null properties, or this line throws after the
            // connection listener has already been added.
            deviceProperties.addListener(propertyListener);
        }

        updatePages();
        if (sendButton != null)
            updateButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Passes false so that the fragment manager, not the inflater, attaches the view to the
        // container.
        return inflater.inflate(R.layout.setup_fragment, container, false);
    }

    /**
     * Builds the dialogs, drawer list, buttons and drawer toggle. It creates the two button
     * actions last, so pushAction is null until the view has been created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Dialogs mgr
        if (dialogs == null)
            dialogs = new AppDialogs(view.getContext());

        // Get the navbar and drawer
        navList = (ListView) view.findViewById(R.id.navbarList);
        drawerLayout = (DrawerLayout) view.findViewById(R.id.setupDrawer);

        // Populate the navbar list
        ArrayAdapter<BaseSetupFragment> adapter =
                new ArrayAdapter<BaseSetupFragment>(view.getContext(), R.layout.navbar_item, pages);
        navList.setAdapter(adapter);
        navList.setOnItemClickListener(new NavItemClickListener());

        // Size the navbar for the largest item
        ViewGroup.LayoutParams params = navList.getLayoutParams();
        Context context = view.getContext();
        // A throwaway parent lets the adapter inflate rows with layout params without attaching
        // them anywhere.
        FrameLayout parent = new FrameLayout(context);
        int max = 0;
        View v = null;

        for (int i = 0, count = adapter.getCount(); i < count; i++)
        {
            // The previous row is passed back as the recycled view, so one view is measured again
            // for every item.
            v = adapter.getView(i, v, parent);
            // A spec of 0 is UNSPECIFIED with size 0, so each row reports the width it wants
            // without being clipped.
            v.measure(0, 0);
            if (v.getMeasuredWidth() > max)
                max = v.getMeasuredWidth();
        }
        // The list takes the widest row's width. With no pages it stays at 0.
        params.width = max;

        // Set up the main buttons
        sendButton = (Button) view.findViewById(R.id.sendUpdate);
        revertButton = (Button) view.findViewById(R.id.revert);
        sendButton.setOnClickListener(this);
        revertButton.setOnClickListener(this);
        // Runs before any connection may exist, so updateButtons sees a null connection and
        // disables both buttons.
        updateButtons();

        FragmentActivity activity = getActivity();
        // Without a host activity or a drawer in the layout, no toggle is made and the options
        // menu is not requested.
        if (activity != null && drawerLayout != null)
        {
            drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.drawable.ic_drawer,
                    R.string.drawer_open, R.string.drawer_close) {};
            drawerLayout.addDrawerListener(drawerToggle);
            setHasOptionsMenu(true);
        }

        pushAction = new PushParametersTask();
        revertAction = new RevertTask();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the drawer toggle consumes menu items. Any other item returns false.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item));
    }

    /**
     * Public entry for changing pages. Null is ignored, and the change listener is fired.
     */
    public void selectPage(BaseSetupFragment page)
    {
        if (page != null)
            switchPage(page, true);
    }

    /**
     * Closes the drawer, marks the matching row as checked, replaces the content holder with the
     * target and then notifies the listener. currentPage is updated even when there is no fragment
     * manager.
     */
    private void switchPage(BaseSetupFragment target, boolean fireListener)
    {
        if (target == null)
            return;

        if (drawerLayout != null)
            drawerLayout.closeDrawers();

        // A target not found in pages is still shown, but no row is checked.
        for (int i = 0; i < pages.length; ++i)
        {
            if (pages[i] == target)
            {
                navList.setItemChecked(i, true);
                break;
            }
        }

        // The previous page is kept only to hand to the listener. A page switched to itself is
        // reported as prev equal to next.
        BaseSetupFragment prev = currentPage;
        currentPage = target;

        final FragmentManager fm = getFragmentManager();
        if (fm != null)
        {
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.setup_content_holder, currentPage);
            ft.setTransition(4097);   // fragment open transition
            ft.commit();

            // The listener fires only after a transaction has been committed, and only for
            // user-driven switches.
            if (fireListener && fragmentListener != null)
                fragmentListener.onFragmentChanged(prev, currentPage);
        }
    }

    /**
     * Shows the progress dialog and starts the push task with the active properties. The dialog
     * stays up until connectionListener or the later apply steps close it.
     */
    private void pushParameters()
    {
        if (boilerConnection != null && deviceProperties != null)
        {
            // Pause the current page, then show the please wait dialog
            if (currentPage != null && currentPage.getView() != null)
                currentPage.onPauseSetup();
            dialogs.showProgress(
                    Strings.getString(R.string.setup_main_wait_update_title),
                    Strings.getString(R.string.setup_main_wait_update));

            // Spawn a new task using the currently selected properties
            boilerConnection.createTask(connectionListener, deviceProperties);
        }
    }

    /**
     * Completes a confirmed push. It updates share permissions or notification types, checks which
     * pushed values the device did not apply, and then rebinds the pages and buttons.
     */
    private void applyProperties()
    {
        pendingPush = false;
        // Removing the timeout first stops the retry prompt from appearing after a confirmed push.
        handler.removeCallbacks(timeoutCheck);

        // Check if the current property set modified any share permissions
        ServiceSetupFragment roles = null;
        // Only the first ServiceSetupFragment in the array is consulted for share changes.
        for (BaseSetupFragment page : pages)
        {
            if (page instanceof ServiceSetupFragment)
            {
                roles = (ServiceSetupFragment) page;
                break;
            }
        }

        if (roles != null)
        {
            List<Labeled> updatedUsers = roles.getItems();
            // Shares are pushed only when the page has items and one of these three ids is active.
            // Otherwise the flow goes straight to notification types.
            if (updatedUsers != null && boilerConnection != null &&
                    (deviceProperties.isActive(407) ||
                            deviceProperties.isActive(408) ||
                            deviceProperties.isActive(409)))
                new SharePermissionUpdater(updatedUsers);
            else
            {
                // Update notification types
                AlarmEvents settings = (boilerConnection == null) ? null : boilerConnection.getSettings();
                if (settings != null)
                {
                    InstallationInfo pack = ((AylaBoilerProperties) boilerConnection.getView()).getCascadeStatusPack();
                    ((BoilerNotificationManager) settings).buildTriggerTasks(pack, new NotificationTypesCallback());
                }
                else
                    dialogs.dismissProgressDialog();
            }
        }
        else
        {
            // With no service page, no later callback would close the progress dialog, so it is
            // closed here.
            dialogs.dismissProgressDialog();
        }

        // Compare params against the device's values and collect the ids that differ,
        // mapping sub-values onto their parent id
        HashMap<Integer, Boolean> overrideMap = new HashMap<>();
        // Keys are compared with the applied values whether or not the share and notification
        // steps above have finished.
        BatchPushWriter params = deviceProperties.getTextParameter();
        if (params != null && boilerConnection != null)
        {
            SparseIntArray deviceValues = params.getValues();
            BatchPushString remoteValues = ((AylaBoilerProperties) boilerConnection.getView()).getAppliedProperties();
            if (remoteValues != null)
            {
                for (int i = 0, count = deviceValues.size(); i < count; ++i)
                {
                    int id = deviceValues.keyAt(i);
                    // Keys of zero or below are skipped.
                    if (id > 0)
                    {
                        // Every key written in params must have a non-null value, because it is
                        // compared with the value the device reports for the same id, as the two
                        // signed bytes the batch carries (0x8096 comes back as -32618).
                        if (!Integer.valueOf((short) params.get(id).intValue()).equals(remoteValues.getValue(id)))
                        {
                            // Each listed id is folded onto the id just below it, so 152 records
                            // 151. When both ids in a pair differ, only one entry for the lower id
                            // is kept.
                            switch (id)
                            {
                                case 150:
                                case 152:
                                case 154:
                                case 156:
                                case 158:
                                case 160:
                                case 162:
                                case 167:
                                case 169:
                                case 171:
                                case 173:
                                case 175:
                                case 177:
                                case 179:
                                    id = id - 1;
                                    if (!overrideMap.containsKey(id))
                                        overrideMap.put(id, true);
                                    break;

                                default:
                                    // Unlisted ids are recorded as themselves. Repeats overwrite
                                    // the same key.
                                    overrideMap.put(id, true);
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // If any values differ, open send dialog. Otherwise report success
        if (overrideMap.size() > 0)
            dialogs.showSendUpdates(boilerConnection, deviceProperties, pushAction, overrideMap);
        else
        {
            // Reached when nothing differed, including when there were no parameters or no applied
            // value to compare with.
            dialogs.showAlert("Success", "Properties applied successfully", null);
            // Finished ids are purged only on success. When something differed, they stay active
            // for the send dialog.
            deviceProperties.purgeDone();
        }

        // Refresh our pages
        updatePages();
        // Runs after purgeDone, so the buttons reflect whatever active ids remain.
        updateButtons();
    }
}
