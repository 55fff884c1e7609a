/*
 * Runs one Ayla-connected boiler for the app. The constructor reads the cloud property map to pick
 * a BoilerModel and builds the property, history, info and log objects that the getters hand out.
 * reset() marks the controller active and starts three handler-posted loops: a 5 s property
 * refresh that is re-armed only from the refresher's result callback, a 30 min login refresh, and
 * a 120 s live-mode write. start() stops these loops and swaps the marker, so refresh results
 * still in flight stop rescheduling. Parameter changes, timezone updates, runtime resets and
 * service notes are all enqueued on the shared ActionQueue. Their callbacks report to the caller's
 * listener and, for some results, to the registered StateListeners.
 */
package com.norberex.ayla.boiler;

import android.os.Handler;

import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import app.boiler.info.BoilerInfo;
import app.limits.RangeProvider;
import app.log.AppLog;
import com.norberex.ayla.AylaUpdateFormatter;
import com.norberex.ayla.BoilerNotificationManager;
import com.norberex.ayla.BoilerPropertyRefresher;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.ParameterHistory;
import com.norberex.ayla.ParameterRegistry;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.ayla.ShareManager;
import com.norberex.ayla.action.CreateDatapointsAction;
import com.norberex.ayla.action.GetTimezoneAction;
import com.norberex.ayla.action.RefreshLoginAction;
import com.norberex.ayla.action.UpdateTimezoneAction;
import com.norberex.boiler.ActiveIdSet;
import com.norberex.boiler.AlarmEvents;
import com.norberex.boiler.Marker;
import com.norberex.boiler.BoilerTag;
import com.norberex.boiler.BoundedLog;
import com.norberex.boiler.ErrorCode;
import com.norberex.boiler.ItemCollection;
import com.norberex.boiler.LogEntry;
import com.norberex.boiler.N.settings.BoilerModel;
import com.norberex.boiler.device.ActionQueue;
import com.norberex.boiler.device.BoilerController;
import com.norberex.boiler.device.Disposable;
import com.norberex.ui.ParamLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

public class AylaDevice2 extends BoilerController {
    private static final String TAG = "AylaBoilerConnection";
    /**
     * Placed between an entry's key and value when handleEvent writes the entry to rwServiceNotes.
     */
    private static final String TOKEN_DELIMITER = "|||";

    /**
     * The amount of time between login refresh requests.
     */
    private static final int LOGIN_REFRESH_INTERVAL = 30  * 60 * 1000;

    /**
     * The time between dynamic property refreshes.
     */
    private static final int AUTO_REFRESH_INTERVAL = 5 * 1000;

    /**
     * The time between live mode refreshes.
     */
    private static final int LIVE_MODE_REFRESH_INTERVAL = 120 * 1000;

    /**
     * Callback for the create datapoints through live mode.
     */
    private static class LiveModeCallback implements CreateDatapointsAction.DatapointCreatedCallback {
        @Override
        public void onDone(ErrorCode result) {
            // Only failures are logged. Nothing retries until the next live-mode cycle sends the
            // value again.
            if(result != ErrorCode.SUCCESS) {
                AppLog.warnMessage(TAG, String.format("Failed to update live mode property: %s", result));
            }
        }
    }

    private final ShareManager shareManager;
    private final BoilerModel model;
    private final AylaDevice device;
    private final PropertyMap propertyMap;
    private final AylaBoilerProperties boilerProperties;
    private final ParameterHistory parameterHistory;
    private final AylaUpdateFormatter updateFormatter;
    private final BoilerInfo boilerInfo;
    private final RangeProvider rangeProvider;
    private final BoilerNotificationManager notificationManager;
    /**
     * Both flags are fixed at construction from whether a property with that name is present,
     * whatever its value. isReady and isConnected return them unchanged.
     */
    private final boolean hasAppliedProperties;
    private final boolean hasTriggerTemperatureAlerts;
    /**
     * This is the shared queue from ActionQueue.getInstance(); every action this class creates is
     * enqueued here.
     */
    private ActionQueue actionQueue;
    /**
     * Not final, because an auto-refresh that finds new service notes replaces it with a merged
     * log. Callers that kept an earlier getPreferences result still hold the old object.
     */
    private BoundedLog eventLog;
    /**
     * True between reset() and start(). The login and auto-refresh runnables check it through
     * isActive() and stop reposting once it is false.
     */
    private boolean connected;
    private final Handler handler;

    public AylaDevice2(Handler handler,
                AylaDevice device,
                PropertyMap properties,
                ShareManager shareManager,
                BoilerNotificationManager notificationManager,
                TimeZone deviceTimezone) {

        // shareManager is not checked here, but it must be non-null as well, since setGrants is
        // called on it below.
        if (handler == null || notificationManager == null || device == null || properties == null) {
            throw new IllegalArgumentException();
        }

        this.device = device;
        this.actionQueue = ActionQueue.getInstance();
        this.handler = handler;
        this.connected = false;
        this.shareManager = shareManager;
        this.notificationManager = notificationManager;
        this.propertyMap = properties;

        String boilerId = PropertyUtils.getPropertyString(properties.get("roBoilerId"));
        BoilerModel model;

        AylaProperty property = properties.get("roIsWaterHeater");

        Boolean isWaterHeater = null;

        // Without roIsWaterHeater, the flag is read as an unsigned 16-bit value at offset 342 of
        // the decoded numerical-property bytes, and any non-zero value means true. If those bytes
        // cannot be loaded, the flag stays null.
        if (property == null) {
            byte[] bytes = NumericalPropertyDecoder.loadNumericalProperties(properties);

            if (bytes != null) {
                Integer integer = NumericalPropertyDecoder.readUnsigned16(bytes, 342);
                isWaterHeater = integer != null && integer != 0;
            }
        } else {
            Integer integer = PropertyUtils.getPropertyInteger(property);

            if (integer != null) {
                isWaterHeater = integer != 0;
            }
        }

        // A null flag, where neither source gave a value, is passed as false.
        model = BoilerController.matchBoilerType(boilerId, isWaterHeater == null ? false : isWaterHeater, false);

        // When matchBoilerType returns UNKNOWN, FTXL is used, so the rest of the constructor
        // always has a concrete model and its defaults.
        if (model == BoilerModel.UNKNOWN) {
            model = BoilerModel.FTXL;
        }

        // The display name is set on the matched model object itself, so any other holder of that
        // object sees it too. Parameter-set position 1 gets page_fw_version, and any other
        // position gets herald_fw_version.
        if (model.getParameterSet().ordinal() == 1) {
            model.setDisplayName("page_fw_version");
        } else {
            model.setDisplayName("herald_fw_version");
        }

        this.model = model;
        this.boilerProperties = new AylaBoilerProperties(model);
        this.parameterHistory = new ParameterHistory(properties, model);
        // The service notes are capped at 20 entries, the same cap that the auto-refresh merge
        // uses.
        this.eventLog = new BoundedLog(PropertyUtils.getServiceNotes(properties), 20);
        this.updateFormatter = new AylaUpdateFormatter(this);

        // The timezone and current values go into boilerProperties before it is handed to
        // shareManager.setGrants and to BoilerInfo.
        this.boilerProperties.updateTimeZone(deviceTimezone);
        this.boilerProperties.updateChangedProperties(properties);
        this.shareManager.setGrants(this.boilerProperties);

        this.boilerInfo = new BoilerInfo(device, boilerProperties, properties);
        this.rangeProvider = model.getDefaults();

        boolean hasAppliedProperties = false;
        boolean hasTriggerTemperatureAlerts = false;

        // Only presence is tested, by name. For example, a map holding roAppliedProperties but not
        // roTriggerTemperatureAlerts makes isReady() true and isConnected() false.
        for (AylaProperty prop : properties.values()) {
            if (prop.getName().equals("roAppliedProperties")) {
                hasAppliedProperties = true;
            } else if (prop.getName().equals("roTriggerTemperatureAlerts")) {
                hasTriggerTemperatureAlerts = true;
            }
        }

        this.hasAppliedProperties = hasAppliedProperties;
        this.hasTriggerTemperatureAlerts = hasTriggerTemperatureAlerts;
    }

    private void scheduleLoginRefresh() {
        AppLog.verbose(TAG, String.format(Locale.getDefault(), "Starting login refresh timer (%d ms)", LOGIN_REFRESH_INTERVAL));
        // Posts one delayed run. loginRefresher calls this again after each run, which makes the
        // 30-minute loop.
        handler.postDelayed(loginRefresher, LOGIN_REFRESH_INTERVAL);
    }

    private void scheduleAutoRefresh() {
        AppLog.verbose(TAG, String.format(Locale.getDefault(), "Starting property auto refresh (%d ms)", AUTO_REFRESH_INTERVAL));
        // Posts a single run. The loop continues only because AutoRefreshListener calls this again
        // when the result arrives, so the next refresh starts 5 s after the previous one finishes,
        // not 5 s after it started.
        handler.postDelayed(autoRefresher, AUTO_REFRESH_INTERVAL);
    }

    @Override
    public boolean isReady() {
        return hasAppliedProperties;
    }

    @Override
    public String toString() {
        // The DSN is read from the device on each call, and the closed suffix marks a controller
        // that is not active.
        if (connected) {
            return String.format("%s (device %s, model %s)", TAG, device.getDsn(), model);
        } else {
            return String.format("%s (device %s, model %s), closed", TAG, device.getDsn(), model);
        }
    }

    @Override
    public BoilerInfo getProvider() {
        return boilerInfo;
    }

    @Override
    public BoilerModel getBoilerType() {
        return model;
    }

    @Override
    public AlarmEvents getSettings() {
        return notificationManager;
    }

    @Override
    public BoilerTag getInfo() {
        return parameterHistory;
    }

    @Override
    public RangeProvider getDisplay() {
        return rangeProvider;
    }

    @Override
    public Disposable getView() {
        return boilerProperties;
    }

    @Override
    public ItemCollection getStatus() {
        return shareManager;
    }

    @Override
    public BoundedLog getPreferences() {
        return eventLog;
    }

    @Override
    public boolean isActive() {
        return connected;
    }

    @Override
    public void reset() {
        // The guard keeps a second call while active from posting a second copy of each loop.
        // connected is set first because both refresh runnables return early while isActive() is
        // false.
        if (!connected) {
            connected = true;
            scheduleAutoRefresh();
            scheduleLoginRefresh();

            // The first live-mode write is sent at once rather than after a delay. The runnable
            // then reposts itself every 120 s.
            liveModeRefresher.run();
        }
    }

    @Override
    public boolean isConnected() {
        return hasTriggerTemperatureAlerts;
    }

    public ActiveIdSet createActiveIdSet() {
        // Each call builds a new ParameterRegistry over the shared boilerProperties and model.
        // createTask accepts only this type.
        return new ParameterRegistry(boilerProperties, model);
    }

    @Override
    public Marker createTask(ErrorListener2 errorCallback, ActiveIdSet pendingChanges) {
        // Null or any other ActiveIdSet implementation is rejected before anything is queued.
        if (pendingChanges == null || !(pendingChanges instanceof ParameterRegistry)) {
            throw new IllegalArgumentException();
        }

        // The map is keyed by property name and is matched against AylaProperty.getName in the
        // loop.
        Map<String, String> changes = ((ParameterRegistry) pendingChanges).toParameterMap();

        ArrayList<AylaProperty> properties = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String tag = null;

        // Only properties in propertyMap can be written, so a change whose name has no property
        // there is dropped. For example, changes {A=5, rwPropertyPush=x, Z=1} against map
        // properties A and rwPropertyPush send two datapoints, in the map's iteration order, and
        // set tag to x.
        for (AylaProperty property : propertyMap.values()) {
            if (property == null) continue;

            String key = property.getName();
            String value = changes.get(key);

            if (value != null) {
                properties.add(property);
                values.add(value);
            }

            // tag holds the rwPropertyPush value when that change is present and stays null
            // otherwise. DatapointsCallback later hands it to onSuccess.
            if (property.getName().equals("rwPropertyPush")) {
                tag = value;
            }
        }

        // An empty change list still creates and queues an action. The action is also the Marker
        // returned to the caller.
        CreateDatapointsAction action = new CreateDatapointsAction(properties, values, new DatapointsCallback(tag, errorCallback));
        actionQueue.enqueue(action);
        return action;
    }

    @Override
    public ParamLabels getUi() {
        return updateFormatter;
    }

    @Override
    public Marker createScheduler(TimeZone timezone, final ControllerCallback callback) {
        // A null callback is allowed, because TimezoneUpdateHandler checks it.
        if (timezone == null) {
            throw new IllegalArgumentException();
        }

        UpdateTimezoneAction action = new UpdateTimezoneAction(device, timezone, new TimezoneUpdateHandler(callback));
        actionQueue.enqueue(action);
        return action;
    }

    @Override
    public void submit(ErrorListener2 errorListener) {
        AylaProperty property = propertyMap.get("rwRuntimeReset");

        if (property != null) {
            CreateDatapointsAction action = new CreateDatapointsAction(property, "11", new RuntimeResetCallback(errorListener));
            actionQueue.enqueue(action);
        } else if (errorListener != null) {
            // Without the property, the listener still gets OTHER_ERROR, posted 500 ms later on
            // the handler instead of from inside this call. With neither property nor listener,
            // nothing happens.
            handler.postDelayed(new ErrorNotifier(errorListener), 500);
        }
    }

    /**
     * The device has no lockout-reset datapoint, so this only logs; HomeFragment keeps its reset
     * button hidden.
     */
    @Override
    public void resetLockout() {
        AppLog.warnMessage(TAG, "Unable to reset the lockout: the device has no lockout reset property");
    }

    /**
     * This stops all three timers and notifies onDisconnected only if currently connected, so listeners
     * are told once.
     */
    @Override
    public void start() {
        if (connected) {
            connected = false;
            AppLog.verbose(TAG, "Stopped refresh timers");

            // liveModeRefresher does not check isActive(), so removing its posted run here is the
            // only thing that ends that loop.
            handler.removeCallbacks(autoRefresher);
            handler.removeCallbacks(loginRefresher);
            handler.removeCallbacks(liveModeRefresher);
            // A new marker makes any refresh still in flight, whose listener holds the old marker,
            // finish without rescheduling. Otherwise a quick start() then reset() could leave two
            // 5 s loops running.
            marker = new Marker() {};

            for (StateListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    @Override
    public void handleEvent(LogEntry entry) {
        if (entry == null) {
            throw new IllegalArgumentException();
        }

        // The entry goes into the local log before any length limit, so the in-memory log keeps
        // the full text while the device copy may be cut.
        eventLog.addEntry(entry);
        AylaProperty property = propertyMap.get("rwServiceNotes");
        String key = entry.getKey(), value = entry.getValue();

        if (key == null) {
            key = "";
        }

        if (value == null) {
            value = "";
        }

        // For the device copy, a key over 50 characters keeps its first 49, and a value over 800
        // keeps its first 799. For example, a 60-character key is sent as 49 characters, and a
        // 50-character key is sent whole.
        if (key.length() > 50) {
            key = key.substring(0, 49);
        }

        if (value.length() > 800) {
            value = value.substring(0, 799);
        }

        // For example, key "note" and value "ok" become "note|||ok".
        String comp = String.format("%s%s%s", key, TOKEN_DELIMITER, value);

        // The write happens only when the device has rwServiceNotes. The null callback means its
        // result is not reported to this class.
        if (property != null && comp != null) {
            actionQueue.enqueue(new CreateDatapointsAction(property, comp, null));
        }
    }

    /**
     * Turns the runtime-reset write result into one onSuccess(null) or one onError call. With a
     * null listener, the result is dropped.
     */
    private static class RuntimeResetCallback implements CreateDatapointsAction.DatapointCreatedCallback {
        private final ErrorListener2 errorListener;

        RuntimeResetCallback(ErrorListener2 errorListener) {
            this.errorListener = errorListener;
        }

        @Override
        public void onDone(ErrorCode result) {
            if (errorListener != null) {
                // The first result code is the successful one
                if (result.ordinal() != 0) {
                    errorListener.onError(result);
                } else {
                    errorListener.onSuccess(null);
                }
            }
        }
    }

    /**
     * submit() posts this only when a listener exists, so run() calls it without a null check.
     */
    private static class ErrorNotifier implements Runnable {
        private final ErrorListener2 errorListener;

        ErrorNotifier(ErrorListener2 listener) {
            errorListener = listener;
        }

        @Override
        public void run() {
            errorListener.onError(ErrorCode.OTHER_ERROR);
        }
    }

    /**
     * Keeps the 5 s cycle alive: after success or failure, a marker that is still the current one
     * posts the next auto-refresh. autoRefresher itself never reposts, so refreshes do not overlap.
     */
    class AutoRefreshListener implements BoilerPropertyRefresher.RefresherListener {
        /**
         * The marker that was current when autoRefresher created this listener.
         */
        private final Marker marker;

        AutoRefreshListener(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onLoaded(PropertyMap properties) {
            // The properties argument feeds only this log line. The values below are read from
            // propertyMap, the same map given to BoilerPropertyRefresher.
            AppLog.verbose(TAG, String.format(Locale.getDefault(), "Refresh properties complete (device %s, property count %d)", device.getDsn(), properties.size()));

            // The notification manager is reloaded from the same map before any listener is told
            // of a change.
            notificationManager.loadProperties(propertyMap);

            // The returned list must accept add(), since the log merge below appends to it.
            List<Integer> changes = boilerProperties.updateChangedProperties(propertyMap);
            BoundedLog newLog = new BoundedLog(PropertyUtils.getServiceNotes(propertyMap), 20);

            // Only a non-empty log that differs from the current one is merged. Old and new
            // entries go into a set ordered by LogEntry.compareTo, so entries that compare equal
            // collapse to one. Only the 20 newest are kept. For example, 15 new and 10 old with 5
            // shared give 20 entries, all kept; 30 distinct entries keep the newest 20.
            if (newLog.size() > 0 && !newLog.equals(eventLog)) {
                AylaDevice2 device = AylaDevice2.this;
                BoundedLog oldLog = device.eventLog;

                TreeSet<LogEntry> collection = new TreeSet<>(new EntryComparator(this));

                for (int i = 0, s = newLog.size(); i < s; i++) {
                    collection.add(newLog.getEntry(i));
                }

                for (int i = 0, s = oldLog.size(); i < s; i++) {
                    collection.add(oldLog.getEntry(i));
                }

                ArrayList<LogEntry> sorted = new ArrayList<>();
                for (LogEntry entry : collection) {
                    sorted.add(entry);
                }

                ArrayList<LogEntry> entries = new ArrayList<>();

                // The set is newest first, so the first 20 are the newest.
                for (int i = 0; entries.size() < 20 && i < sorted.size(); i++) {
                    entries.add(sorted.get(i));
                }

                device.eventLog = new BoundedLog(entries, 20);

                // 461 is appended, so listeners receive it among the changed codes whenever the
                // log was replaced.
                changes.add(461);
            }

            // Listeners hear nothing when nothing changed. On a change they get
            // onError(SUCCESS) first, then onEvents. A null entry in changes is
            // sent as 0.
            if (changes.size() > 0) {
                int[] propertiesChanged = new int[changes.size()];

                for (int i = 0, s = changes.size(); i < s; i++) {
                    Integer change = changes.get(i);

                    if (change != null) {
                        propertiesChanged[i] = change;
                    }
                }

                for (StateListener listener : listeners) {
                    listener.onError(ErrorCode.SUCCESS);
                }

                for (StateListener listener : listeners) {
                    listener.onEvents(propertiesChanged);
                }
            }

            // The field is compared when the refresh completes. If start() ran while this refresh
            // was in flight, the field holds a new marker and the loop ends here.
            if (marker != null && marker == AylaDevice2.this.marker) {
                scheduleAutoRefresh();
            }
        }

        /**
         * A failure always reaches the listeners, and a marker that is still the current one
         * schedules the next attempt.
         */
        @Override
        public void onFailed(ErrorCode result) {
            AppLog.warnMessage(TAG, String.format("Refresh properties failed with result of %s", result));

            if (marker != null && marker == AylaDevice2.this.marker) {
                AppLog.warnMessage(TAG, String.format("Failed an auto-refresh: %s", result));
                scheduleAutoRefresh();
            }

            // Listeners get the raw failure code on every failure, even after the loop has been
            // stopped.
            for (StateListener listener : listeners) {
                listener.onError(result);
            }
        }
    }

    /**
     * On success the listener gets the push value, then state listeners get onConnected.
     * On failure only the error listener hears.
     */
    private class DatapointsCallback implements CreateDatapointsAction.DatapointCreatedCallback {
        private final String pushValue;
        private final ErrorListener2 errorListener;

        DatapointsCallback(String pushValue, ErrorListener2 errorListener) {
            this.pushValue = pushValue;
            this.errorListener = errorListener;
        }

        @Override
        public void onDone(ErrorCode result) {
            AppLog.verbose(TAG, "Create datapoints completed");

            if (result == ErrorCode.SUCCESS) {

                    if (errorListener != null) {
                        errorListener.onSuccess(pushValue);
                    }

                    for (StateListener listener : listeners) {
                        listener.onConnected();
                    }

            } else {

                    if (errorListener != null) {
                        errorListener.onError(result);
                    }

            }
        }
    }

    /**
     * Applies the new zone to boilerProperties only on SUCCESS, so a failed update leaves the old
     * zone in place. A non-null callback gets exactly one of onSuccess or onFailure.
     */
    private class TimezoneUpdateHandler implements UpdateTimezoneAction.TimezoneUpdateCallback {
        private final ControllerCallback callback;

        TimezoneUpdateHandler(ControllerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(ErrorCode result, String ianaId) {
            if (result == ErrorCode.SUCCESS) {
                // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown
                // ianaId sets GMT rather than failing.
                boilerProperties.updateTimeZone(TimeZone.getTimeZone(ianaId));
                AppLog.info(TAG, String.format("Completed timezone update to %s", ianaId));

                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                AppLog.warnMessage(TAG, String.format("Failed to update timezone: %s", result));

                if (callback != null) {
                    callback.onFailure(result);
                }
            }
        }
    }

    private Runnable loginRefresher = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop once the controller is inactive.
            if (!isActive())
                return;

            AppLog.info(TAG, "Refreshing login");
            // No callback is passed, so a failed login refresh is not reported here. The next
            // attempt still follows 30 minutes later.
            actionQueue.enqueue(new RefreshLoginAction());
            scheduleLoginRefresh();
        }
    };

    private Runnable liveModeRefresher = new Runnable() {
        @Override
        public void run() {
            // Unlike the other two loops, this one does not check isActive(). It reposts every 120
            // s even when rwLiveModeTimeout is missing, logging a warning each time.
            AylaProperty rwLiveModeTimeout = propertyMap.get("rwLiveModeTimeout");

            if (rwLiveModeTimeout == null) {
                AppLog.warnMessage(TAG, String.format("Unable to refresh live mode due to missing property %s", "rwLiveModeTimeout"));
            } else {
                ArrayList<AylaProperty> props = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                props.add(rwLiveModeTimeout);
                values.add("120");

                actionQueue.enqueue(new CreateDatapointsAction(props, values, new LiveModeCallback()));
            }

            AppLog.verbose(TAG, String.format(Locale.getDefault(), "Starting live mode refresh timer (%d ms)", LIVE_MODE_REFRESH_INTERVAL));
            handler.postDelayed(liveModeRefresher, LIVE_MODE_REFRESH_INTERVAL);
        }
    };

    private Runnable autoRefresher = new Runnable() {
        // Counts runs for the life of this controller. Neither start() nor reset() clears it.
        private int refreshCount;

        @Override
        public void run() {
            if (!isActive())
                return;

            refreshCount++;
            // Every 12th run also refreshes datapoints: runs 12, 24 and 36 pass true, and the rest
            // pass false. At 5 s spacing plus refresh time, that is no more often than once a
            // minute.
            boolean refreshDatapoints = (refreshCount % 12) == 0;

            if (refreshDatapoints) {
                AppLog.verbose(TAG, "Auto-refreshing properties and datapoints");
            } else {
                AppLog.verbose(TAG, "Auto-refreshing properties");
            }

            // The listener captures the marker current at this run, which is how start() cuts off
            // a refresh already in flight.
            BoilerPropertyRefresher refresher = new BoilerPropertyRefresher(device, new AutoRefreshListener(marker), propertyMap);
            refresher.refresh(refreshDatapoints);

            if (device != null) {
                // A timezone read is queued on every run, independent of the property refresh
                // result.
                actionQueue.enqueue(new GetTimezoneAction(device, timezoneCallback));
            }
        }
    };

    private GetTimezoneAction.TimezoneCallback timezoneCallback = new GetTimezoneAction.TimezoneCallback() {
        @Override
        public void onComplete(ErrorCode result, TimeZone timeZone) {
            // Failures are ignored, and the next run simply asks again. The log line appears only
            // when updateTimeZone returns true.
            if (result == ErrorCode.SUCCESS && boilerProperties.updateTimeZone(timeZone)) {
                AppLog.info(TAG, String.format("Received new timezone of %s", timeZone.getID()));
            }
        }
    };

    /**
     * Passed to every AutoRefreshListener that autoRefresher creates; only listeners holding the
     * current marker reschedule. start() replaces it.
     */
    private Marker marker = new Marker() {};
}
