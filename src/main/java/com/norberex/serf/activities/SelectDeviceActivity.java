package com.norberex.serf.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import shared.lib.util.device.Analytics;
import app.log.AppDialogs;
import app.log.AppLog;
import app.boiler.info.BoilerDeviceState;
import app.boiler.info.BoilerInfoStorage;
import app.boiler.info.BoilerListAdapter;
import app.boiler.info.FavoriteStorage;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaDeviceManager;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.FieldChange;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.norberex.ayla.ConnectionCreator;
import com.norberex.ayla.action.LogOutAction;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.boiler.device.BoilerController;
import com.norberex.serf.R;
import com.norberex.serf.core.SerfApplication;
import com.norberex.ui.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * This activity displays the list of registered Ayla devices for the currently logged-in user,
 * and handles their selection.
 *
 * We listen for property changes to the devices, and update the list as property state is acquired.
 *
 * When a {@link BoilerDeviceState} is selected, we kick off a {@link ConnectionCreator} to
 * bring up a {@link BoilerController} with the device.
 *
 * Along the way, we stow and restore the state of the activity, including visible list position,
 * search filter, and the list of {@link BoilerDeviceState}s.
 */
public class SelectDeviceActivity extends Activity implements View.OnClickListener {

    /**
     * Current AylaUser -- if this is not the same as {@link SerfApplication#currentUser},
     * then we clear out the device cache below and start fresh.
     */
    private static AylaUser currentUser;

    /**
     * Cached map of DSN to {@link BoilerDeviceState}s, used to stash view information between
     * stints in other activities.
     */
    private static final HashMap<String, BoilerDeviceState> deviceCache = new HashMap<>();

    /**
     * State saved from the last time this {@link Activity} was left, so we can
     * resume any selection, search filters at the proper position in the list.
     */
    private static Integer savedFirstPosition = null;
    /**
     * These statics outlive any single activity instance, so list position, search text and the
     * favorites filter carry over when the activity is recreated. Both position values must be
     * non-null for onResume to restore the scroll.
     */
    private static Integer savedTopOffset = null;
    private static String searchQuery = null;
    private static boolean favoritesOnly = false;

    // Currently configured sort mode for the Device List View
    private BoilerListAdapter.SortField sortMode = BoilerListAdapter.SortField.SiteName;

    // Widgets specific to this activity
    private ListView deviceListView;
    private SearchView searchView;
    private Spinner sortSpinner;
    private Button allDevicesButton;
    private Button favoritesButton;
    private Button registerButton;
    private Button logoutButton;
    private BoilerListAdapter deviceAdapter;
    private AppDialogs dialogHelper;

    /**
     * One listener object serves both the device manager and every tracked device, so it can be
     * removed in onDestroy with the same reference.
     */
    private final DeviceUpdateListener deviceListener = new DeviceUpdateListener();
    private BoilerListAdapter.Listener rowListener = new BoilerListAdapter.Listener() {

        @Override
        public void onDeviceSelected(AylaDevice device) {
            // Clearing focus first dismisses the keyboard, even when the tap is ignored below.
            searchView.clearFocus();
            if (device == null) {
                return;
            }
            final AylaDevice selected = MainActivity.getDevice();
            // Tapping the device that is already connected skips a new connection and returns to
            // MainActivity. With no connected device this is false.
            if (selected != null ? device.getDsn().equals(selected.getDsn()) : false) {
                // Go straight back to the main activity for the current device
                stopDevicePolling();
                openMainActivity();
                return;
            }

            // Offline devices need a confirmation first. The runnable handed to the dialog calls
            // downloadDevice with this same device.
            if (device.getConnectionStatus() == AylaDevice.ConnectionStatus.Offline) {
                // Offline device -- ask user if they're sure
                dialogHelper.showConfirm(Strings.getString(R.string.activity_selectdev_getting_title),
                        Strings.getString(R.string.activity_selectdevice_connected_yes),
                        Strings.getString(R.string.activity_devreg_cancel),
                        Strings.getString(R.string.main_dialog_ok),
                        new DownloadDeviceRunnable(SelectDeviceActivity.this, device));
            }
            else {
                // Get the device!
                downloadDevice(device);
            }
        }

        @Override
        public void onBoilerSelected(BoilerDeviceState deviceState) {
            searchView.clearFocus();
            if (deviceState == null) {
                return;
            }

            // Tapping a row's favorite control toggles the favorite for this DSN, stored per user
            // email. Without a user or an email, nothing changes.
            final String dsn = deviceState.getDsn();
            final AylaUser user = SerfApplication.currentUser;
            if (user == null) {
                return;
            }
            final String email = user.getEmail();
            if (email == null) {
                return;
            }

            final SelectDeviceActivity activity = SelectDeviceActivity.this;
            if (deviceState.favorite) {
                FavoriteStorage.removeFavorite(activity, dsn, email);
                Analytics.getInstance().logEvent("Device Favorite Unset");
            }
            else {
                FavoriteStorage.addFavorite(activity, dsn, email);
                Analytics.getInstance().logEvent("Device Favorite Set");
            }

            // The flag is read back from storage rather than inverted locally, so the row shows
            // what was actually stored.
            deviceState.favorite = FavoriteStorage.isFavorite(activity, dsn, email);
            deviceAdapter.notifyDataSetChanged();
        }
    };

    private void updateFilterButtons() {
        allDevicesButton.setSelected(! favoritesOnly);
        favoritesButton.setSelected(favoritesOnly);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first. The user then goes to login when no device is connected, or
        // back to the main screen otherwise.
        super.onBackPressed();
        if (MainActivity.getDevice() == null) {
            logOut();
        }
        else {
            openMainActivity();
        }
    }

    @Override
    public void onClick(View v) {
        searchView.clearFocus();
        if (v == registerButton) {
            // Polling is stopped before registration is opened. onResume starts it again on
            // return.
            saveScrollPosition();
            stopDevicePolling();
            startActivity(new Intent(this, RegisterDeviceActivity.class));
        }
        else if (v == logoutButton) {
            logOut();
        }
        else if (v == allDevicesButton) {
            // The filter is applied only when it actually changes, so repeated taps on the active
            // button do nothing.
            if (favoritesOnly) {
                favoritesOnly = false;
                updateFilterButtons();
                applyFavoritesFilter();
            }
        }
        else if (v == favoritesButton) {
            if (! favoritesOnly) {
                favoritesOnly = true;
                updateFilterButtons();
                applyFavoritesFilter();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sortSpinner = (Spinner)findViewById(R.id.sortBy);
        deviceListView = (ListView)findViewById(R.id.deviceListView);
        allDevicesButton = (Button)findViewById(R.id.allDevicesButton);
        favoritesButton = (Button)findViewById(R.id.favoritesButton);
        registerButton = (Button)findViewById(R.id.registerButton);
        logoutButton = (Button)findViewById(R.id.logoutButton);
        searchView = (SearchView)findViewById(R.id.deviceSearch);

        // The adapter is given the shared static cache itself. Every put, remove or clear below
        // must be followed by notifyDataSetChanged to keep the list in step.
        deviceAdapter = new BoilerListAdapter(deviceCache, rowListener);
        deviceListView.setAdapter(deviceAdapter);

        allDevicesButton.setOnClickListener(this);
        favoritesButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        sortSpinner.setOnItemSelectedListener(new SortSpinnerListener());

        dialogHelper = new AppDialogs(this);

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }

        SearchQueryListener queryListener = new SearchQueryListener();
        searchView.setOnQueryTextListener(queryListener);

        AylaSessionManager sessionManager = SerfApplication.getSessionManager();
        // Without a session, no listener is registered and the user is sent to login.
        if (sessionManager == null) {
            // Huh? We shouldn't be here unless the user is logged in.
            // Best not to leave them stranded.
            logOut();
        }
        else {
            sessionManager.getDeviceManager().addListener(deviceListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Don't listen to the SDK anymore.
        final AylaSessionManager sessionManager = SerfApplication.getSessionManager();
        if (sessionManager != null) {
            sessionManager.getDeviceManager().removeListener(deviceListener);
            for (final AylaDevice device : sessionManager.getDeviceManager().getDevices()) {
                device.removeListener(deviceListener);
            }
        }
    }

    @Override
    protected void onPause() {
        // Polling is stopped and dialogs are dismissed whenever the screen leaves the foreground.
        // Polling restarts at the end of onResume or after a failed download.
        stopDevicePolling();
        dialogHelper.dismissAlertDialog();
        dialogHelper.dismissProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.getInstance().trackScreen(this, "Select Device", SelectDeviceActivity.class);

        // Account for when the user cycles to a new account: clear out our saved state.
        if (currentUser != SerfApplication.currentUser) {
            currentUser = SerfApplication.currentUser;
            deviceCache.clear();
            resetScrollPosition();
            searchQuery = null;
            deviceAdapter.notifyDataSetChanged();
        }

        // Without a user, this returns before polling starts and before any list state is
        // restored.
        if (SerfApplication.currentUser == null) {
            // The user's not logged in.
            deviceCache.clear();
            resetScrollPosition();
            searchQuery = null;
            final Intent intent = new Intent(this, LogInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Populate the device state if there are any new devices.
        final AylaSessionManager sessionManager = SerfApplication.getSessionManager();
        if (sessionManager != null) {
            final AylaDeviceManager deviceManager = sessionManager.getDeviceManager();
            // Only devices not yet cached get a new state; every device gets this activity's
            // listener. Existing entries keep their favorite and installation data.
            for (final AylaDevice device : deviceManager.getDevices()) {
                if (! deviceCache.containsKey(device.getDsn())) {
                    final BoilerDeviceState deviceState = new BoilerDeviceState(device);
                    deviceState.applyInstallation(BoilerInfoStorage.fetch(this, device.getDsn()));
                    deviceState.favorite = FavoriteStorage.isFavorite(this, device.getDsn(), SerfApplication.currentUser.getEmail());
                    deviceCache.put(device.getDsn(), deviceState);
                }
                device.removeListener(deviceListener);
                device.addListener(deviceListener);
            }
        }

        // If the cache is empty, put up a "Getting results" dialog immediately
        if (deviceCache.size() == 0) {
            dialogHelper.showProgress(Strings.getString(R.string.activity_selectdev_getting_title),
                    Strings.getString(R.string.activity_selectdev_getting));
        }

        // Evaluate the search query
        searchView.setQuery(searchQuery, true);
        // Restore the sort selection.
        int selection = 0;

        // Read the sort preference saved for this user, if any.
        if (SerfApplication.currentUser != null && SerfApplication.currentUser.getEmail() != null &&
            ! SerfApplication.currentUser.getEmail().trim().isEmpty()) {
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            final String key = SerfApplication.currentUser.getEmail() + "_Sort_Mode";
            if (preferences != null && preferences.contains(key)) {
                // We have a value matching the key, so try to use it.
                try {
                    // valueOf throws on a name that no longer exists, so a stale preference leaves
                    // the current sort mode unchanged.
                    sortMode = BoilerListAdapter.SortField.valueOf(preferences.getString(key, null));
                }
                catch (Exception ignored) {
                    // Leave sort mode as is
                }
            }
        }
        // Spinner positions follow the sort field order
        switch(sortMode.ordinal()) {
            case 1: selection = 1; break;
            case 2: selection = 2; break;
            case 3: selection = 3; break;
        }
        // Set the selection
        sortSpinner.setSelection(selection);
        deviceAdapter.setSortField(sortMode);
        updateFilterButtons();
        applyFavoritesFilter();

        // Scroll to saved position if present.
        if (savedFirstPosition != null && savedTopOffset != null) {
            // Restores the list position saved before leaving the screen. Positions are cleared on
            // logout, on a user change, or when no user is logged in.
            deviceListView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
        }

        // And start device polling here, since at this point we know we want to be looking
        // for updates to the devices.
        final AylaSessionManager pollingManager = SerfApplication.getSessionManager();
        if (pollingManager != null) {
            pollingManager.getDeviceManager().startPolling();
        }
    }

    // Log out action
    private void logOut() {
        // Static list state is reset so the next user starts fresh. The cache itself is cleared in
        // onResume once the user object changes.
        Analytics.getInstance().logEvent("Logged Out");
        resetScrollPosition();
        favoritesOnly = false;
        searchQuery = null;
        searchView.clearFocus();
        MainActivity.clearSession();
        stopDevicePolling();

        final Intent intent = new Intent(this, LogInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Login is started with a cleared task before the Ayla logout is queued, so the UI does
        // not wait on it.
        startActivity(intent);

        // Log the user out of Ayla.
        ActionQueue.getInstance().enqueue(new LogOutAction(null));
    }
    
    // Go to the main activity with the selected device
    private void openMainActivity() {
        // Remember where we are in the list for when we come back here.
        saveScrollPosition();

        // Keep the cache from getting too large.
        if (deviceCache.size() > 15) {
            deviceCache.clear();
        }

        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    // Update shared vars describing visible position
    private void saveScrollPosition() {
        // The offset is the first row's top minus the list's top padding. For example, top 40 with
        // padding 16 gives 24. An empty list saves 0.
        savedFirstPosition = deviceListView.getFirstVisiblePosition();
        View firstChild = deviceListView.getChildAt(0);
        if (firstChild != null) {
            savedTopOffset = firstChild.getTop() - deviceListView.getPaddingTop();
        }
        else {
            savedTopOffset = 0;
        }
        // Re-apply the saved position to the list.
        deviceListView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
    }

    // Start the process of downloading (creating) this device.
    final void downloadDevice(final AylaDevice device) {
        // Polling stays stopped while connecting. The buttons are re-enabled only in onFailed,
        // because on success the screen is left.
        stopDevicePolling();
        // Have to disable buttons to prevent weird state
        registerButton.setEnabled(false);
        logoutButton.setEnabled(false);

        dialogHelper.showProgress(Strings.getString(R.string.activity_selectdev_download_title),
                Strings.getString(R.string.activity_selectdev_downloading));
        ConnectionCreator creator =
                new ConnectionCreator(ActionQueue.getInstance(),
                        2);
        creator.addListener(downloadListener);
        // This uses the static currentUser set in onResume, not SerfApplication.currentUser
        // directly.
        creator.start(device, currentUser);
    }

    private void stopDevicePolling() {
        final AylaSessionManager sessionManager = SerfApplication.getSessionManager();
        if (sessionManager != null) {
            sessionManager.getDeviceManager().stopPolling();
        }
    }

    /**
     * Listener for the {@link ConnectionCreator}, for when a device has either been successfully downloaded,
     * or has failed (for whatever reason).
     */
    private ConnectionCreator.ConnectionListener downloadListener = new ConnectionCreator.ConnectionListener() {

        @Override
        public void onFailed(ErrorCode errorCode) {
            registerButton.setEnabled(true);
            logoutButton.setEnabled(true);

            dialogHelper.dismissAlertDialog();
            dialogHelper.dismissProgressDialog();
            // This ErrorCode-to-alert mapping is repeated in deviceManagerInitFailure. Keep both
            // switches in sync when the ErrorCode order changes.
            switch(errorCode.ordinal()) {
            case 0:
            case 1:
                // No alert for these codes
                break;

            case 2:
                dialogHelper.showAlert(
                        Strings.getString(R.string.activity_selectdev_error_title),
                        Strings.getString(R.string.activity_selectdev_permission_error),
                        null);
                break;

            case 3:
            case 4:
                dialogHelper.showAlert(
                        Strings.getString(R.string.activity_selectdev_error_title),
                        Strings.getString(R.string.activity_selectdev_connect_error),
                        null);
                break;

            case 7:
                dialogHelper.showAlert(
                        Strings.getString(R.string.activity_selectdev_error_title),
                        Strings.getString(R.string.activity_selectdev_server_error),
                        null);
                break;

            default:
                dialogHelper.showAlert(
                        Strings.getString(R.string.activity_selectdev_error_title),
                        Strings.getString(R.string.activity_selectdev_other_error),
                        null);
                break;
            }
            // downloadDevice stopped polling, so a failed attempt must restart it to keep the list
            // updating.
            final AylaSessionManager sessionManager = SerfApplication.getSessionManager();
            if (sessionManager != null) {
                sessionManager.getDeviceManager().startPolling();
            }
        }

        @Override
        public void onConnected(BoilerController controller, ActiveIdSet[] activeIds, AylaDevice device) {
            dialogHelper.dismissAlertDialog();
            dialogHelper.dismissProgressDialog();
            // We have a connection to the device!
            if (controller.getBoilerType() == BoilerModel.UNKNOWN) {
                dialogHelper.showAlert(Strings.getString(R.string.unknown_boiler_dialog_title),
                                       Strings.getString(R.string.unknown_boiler_dialog_text),
                                       null);
                final AylaSessionManager sessionManager = SerfApplication.getSessionManager();
                if (sessionManager != null) {
                    sessionManager.getDeviceManager().startPolling();
                }
            }
            else {
                // The connection is stored before MainActivity is started, so it is in place when
                // that activity opens.
                MainActivity.setConnection(controller, activeIds, device);
                openMainActivity();
            }
        }
    };

    // Sort the list by the field picked in the spinner
    private class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
        /**
         * The first callback follows the selection set in onResume rather than a user choice.
         * Skipping it avoids rewriting the saved preference. sortMode is already applied there.
         */
        private boolean ignoreFirstSelection = true;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // All the items here are in the GUI order of site name, Serial Number, Status,
            // Location. Don't change this!
            if (ignoreFirstSelection) {
                ignoreFirstSelection = false;
                return;
            }
            switch(pos) {
            case 1: sortMode = BoilerListAdapter.SortField.SerialNumber; break;
            case 2: sortMode = BoilerListAdapter.SortField.Status;       break;
            case 3: sortMode = BoilerListAdapter.SortField.Location;     break;
            default:sortMode = BoilerListAdapter.SortField.SiteName;     break;
            }

            // Save this sort mode if there's a user.
            if (SerfApplication.currentUser != null && SerfApplication.currentUser.getEmail() != null &&
                ! SerfApplication.currentUser.getEmail().trim().isEmpty()) {
                // Grab the preferences.
                final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
                if (preferences != null) {
                    // Add the email address to the key.
                    String key = SerfApplication.currentUser.getEmail() + "_Sort_Mode";
                    // apply() writes asynchronously. The new sort takes effect on the adapter
                    // below regardless.
                    preferences.edit().putString(key, sortMode.name()).apply();
                }
            }

            deviceAdapter.setSortField(sortMode);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    // Filter on user input in a search box
    private class SearchQueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextChange(String newText) {
            searchQuery = newText;
            deviceAdapter.setFilterText(newText);
            // Returning false leaves SearchView's default handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Remember the query and apply it
            searchQuery = query;
            deviceAdapter.setFilterText(query);

            // Dismiss the keyboard
            searchView.clearFocus();

            // Log this to Analytics, if there was something worth taking note of.
            if (!query.isEmpty()) {
                Bundle logData = new Bundle();
                logData.putString("search_term", query);
                Analytics.getInstance().logEvent("search", logData);
            }

            return false;
        }
    }

    /**
     * Listener for updates to one or more of the {@link AylaDevice} entities we're tracking.
     */
    private class DeviceUpdateListener implements AylaDeviceManager.DeviceManagerListener, AylaDevice.DeviceChangeListener {

        @Override
        public void deviceManagerStateChanged(AylaDeviceManager.DeviceManagerState oldState, AylaDeviceManager.DeviceManagerState newState) {
            // Only this transition means the device list has arrived, so the "getting results"
            // dialog can close while properties are still loading.
            if (oldState == AylaDeviceManager.DeviceManagerState.FetchingDeviceList &&
                    newState == AylaDeviceManager.DeviceManagerState.FetchingDeviceProperties) {
                dialogHelper.dismissProgressDialog();
            }
        }

        @Override
        public void deviceManagerInitFailure(AylaError error, AylaDeviceManager.DeviceManagerState oldState) {
            dialogHelper.dismissProgressDialog();
            AppLog.warnMessage("SelectDeviceActivity",
                    String.format("Unable to get device list: %s", error.getMessage()));
            // The buttons are re-enabled because a failed device-list fetch leaves the user here.
            registerButton.setEnabled(true);
            logoutButton.setEnabled(true);
            // An alert appears only when nothing is cached. With cached devices, the failure is
            // just logged and the existing list stays.
            if (deviceCache.isEmpty()) {
                // No devices we know about? Report why.
                ErrorCode deviceErrorCode = AylaAction.toErrorCode(error);
                dialogHelper.dismissAlertDialog();
                dialogHelper.dismissProgressDialog();
                switch(deviceErrorCode.ordinal()) {
                case 0:
                case 1:
                    // No alert for these codes
                    break;

                case 2:
                    dialogHelper.showAlert(
                            Strings.getString(R.string.activity_selectdev_error_title),
                            Strings.getString(R.string.activity_selectdev_permission_error),
                            null);
                    break;

                case 3:
                case 4:
                    dialogHelper.showAlert(
                            Strings.getString(R.string.activity_selectdev_error_title),
                            Strings.getString(R.string.activity_selectdev_connect_error),
                            null);
                    break;

                case 7:
                    dialogHelper.showAlert(
                            Strings.getString(R.string.activity_selectdev_error_title),
                            Strings.getString(R.string.activity_selectdev_server_error),
                            null);
                    break;

                default:
                    dialogHelper.showAlert(
                            Strings.getString(R.string.activity_selectdev_error_title),
                            Strings.getString(R.string.activity_selectdev_other_error),
                            null);
                    break;
                }
            }
        }

        @Override
        public void deviceManagerInitComplete(Map<String, AylaError> errorMap) {
            dialogHelper.dismissProgressDialog();
        }

        @Override
        public void deviceManagerError(AylaError error) {}

        @Override
        public void deviceError(AylaDevice device, AylaError error) {}

        @Override
        public void deviceLanStateChanged(AylaDevice device, boolean lanModeEnabled, AylaError
                error) {}

        @Override
        public void deviceChanged(AylaDevice device, Change change) {
            if (change == null) {
                return;
            }
            // Only field changes (0) and property changes (2) are handled. Other change types are
            // ignored.
            switch (change.getType().ordinal()) {
                case 0:
                    // Field change
                    FieldChange fieldChange = FieldChange.class.cast(change);
                    // Among field changes, only connectionStatus affects the row, so other fields
                    // cause no redraw.
                    if (fieldChange.getChangedFieldNames().contains("connectionStatus")) {
                        // Tell the adapter to update!
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;

                case 2:
                    // Property change
                    PropertyChange propertyChange = PropertyChange.class.cast(change);
                    AylaProperty property = device.getProperty(propertyChange.getPropertyName());
                    if (! BoilerDeviceState.isKnownProperty(property)) {
                        // Not a property we're interested in!
                        return;
                    }
                    // Store the incoming value and update the list
                    BoilerInfoStorage.updateProperty(SelectDeviceActivity.this, device.getDsn(), property);
                    BoilerDeviceState boilerDevice = deviceCache.get(device.getDsn());
                    if (boilerDevice != null) {
                        boilerDevice.updateProperties(new AylaProperty[]{property});
                        // Clearing updating marks that at least one property value has now arrived
                        // for this device.
                        boilerDevice.updating = false; // we have an update!
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }

        @Override
        public void deviceListChanged(ListChange change) {
            if (change == null) {
                return;
            }
            if (change.getAddedItems() != null) {
                // Remember these new devices and create an initial state for them
                for (Object item : change.getAddedItems()) {
                    AylaDevice device = null;
                    try {
                        device = AylaDevice.class.cast(item);
                    }
                    catch (ClassCastException e) {
                        AppLog.error("SelectDeviceActivity", "ListChange item was not an AylaDevice!", e);
                    }
                    // Items that fail the cast are logged and skipped. The remaining items are
                    // still processed.
                    if (device != null) {
                        // Look up any state we already have for this device
                        BoilerDeviceState deviceState = deviceCache.get(device.getDsn());
                        if (deviceState != null) {
                            // Already known: point the state at the most recent device object.
                            deviceState.setDevice(device);
                        }
                        else {
                            // New states start with stored installation data and are marked
                            // updating until the first property change arrives.
                            device.addListener(this);
                            deviceState = new BoilerDeviceState(device);
                            deviceState.applyInstallation(BoilerInfoStorage.fetch(SelectDeviceActivity.this, device.getDsn()));
                            deviceState.updating = true; // mark as no device state received yet
                            deviceState.favorite = FavoriteStorage.isFavorite(SelectDeviceActivity.this, device.getDsn(), SerfApplication.currentUser.getEmail());
                            deviceCache.put(device.getDsn(), deviceState);
                        }
                    }
                }
            }

            if (change.getRemovedIdentifiers() != null) {
                // Forget removed devices
                for (String identifier : change.getRemovedIdentifiers()) {
                    // Cache keys are DSNs. Removing an identifier that is not cached has no
                    // effect.
                    deviceCache.remove(identifier);
                }
            }

            // Tell the adapter we changed
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Apply the favorites-only filter to the list.
     */
    private void applyFavoritesFilter() {
        deviceAdapter.setFavoritesOnly(favoritesOnly);
    }

    private void resetScrollPosition() {
        // Both values are cleared together, since onResume restores the position only when both
        // are set.
        savedTopOffset = null;
        savedFirstPosition = null;
    }
}
