// Stand-in for the Ayla Networks SDK's AylaDeviceManager: the signed-in user's list of devices in
// the stand-in cloud (owned or shared with the user) and its listeners. No network; notices arrive
// on the main looper.
package com.aylanetworks.aylasdk;

import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.setup.AylaRegistration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AylaDeviceManager {
    public enum DeviceManagerState {
        Uninitialized,
        FetchingDeviceList,
        FetchingDeviceProperties,
        Ready
    }

    public interface DeviceManagerListener {
        void deviceManagerInitComplete(Map<String, AylaError> deviceFailures);

        void deviceManagerInitFailure(AylaError error, DeviceManagerState failureState);

        void deviceListChanged(ListChange change);

        void deviceManagerError(AylaError error);

        void deviceManagerStateChanged(DeviceManagerState oldState, DeviceManagerState newState);
    }

    private final AylaUser user;
    private final AylaRegistration registration;
    private final List<DeviceManagerListener> listeners = new CopyOnWriteArrayList<>();
    private DeviceManagerState state = DeviceManagerState.Uninitialized;

    AylaDeviceManager(AylaUser user) {
        this.user = user;
        this.registration = new AylaRegistration(user);
        StandInCloud.managers.add(this);
    }

    AylaUser getUser() {
        return user;
    }

    /**
     * The devices the user owns or that are shared with the user, read from the cloud at each call.
     */
    public List<AylaDevice> getDevices() {
        return StandInCloud.devicesOf(user);
    }

    public void addListener(DeviceManagerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The first call runs the initial fetch: it posts the state changes up to Ready, then
     * init-complete. Later calls have nothing to fetch, as changes are posted when they happen.
     */
    public void startPolling() {
        if (state != DeviceManagerState.Uninitialized) {
            return;
        }
        moveTo(DeviceManagerState.FetchingDeviceList);
        moveTo(DeviceManagerState.FetchingDeviceProperties);
        moveTo(DeviceManagerState.Ready);
        StandInCloud.post(new Runnable() {
            @Override
            public void run() {
                Map<String, AylaError> failures = new HashMap<>();
                for (DeviceManagerListener listener : listeners) {
                    // deviceFailures is always empty in this stub, whereas the SDK lists there the
                    // devices whose fetch failed during initialization.
                    listener.deviceManagerInitComplete(failures);
                }
            }
        });
    }

    /**
     * Nothing is polled, so there is nothing to stop.
     */
    public void stopPolling() {
    }

    public AylaRegistration getAylaRegistration() {
        return registration;
    }

    private void moveTo(final DeviceManagerState newState) {
        final DeviceManagerState oldState = state;
        state = newState;
        StandInCloud.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceManagerListener listener : listeners) {
                    listener.deviceManagerStateChanged(oldState, newState);
                }
            }
        });
    }

    void postListChanged(final ListChange change) {
        StandInCloud.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceManagerListener listener : listeners) {
                    listener.deviceListChanged(change);
                }
            }
        });
    }
}
