// Stand-in for the Ayla Networks SDK's AylaDevice: an in-memory device of the stand-in cloud with
// its properties, owner, connection status and time zone. No network; results arrive on the main
// looper.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.Change;
import com.aylanetworks.aylasdk.change.FieldChange;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.change.PropertyChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AylaDevice {
    public enum ConnectionStatus {
        Online,
        Offline
    }

    public enum RegistrationType {
        DSN
    }

    public interface DeviceChangeListener {
        void deviceChanged(AylaDevice device, Change change);

        void deviceError(AylaDevice device, AylaError error);

        void deviceLanStateChanged(AylaDevice device, boolean lanModeEnabled, AylaError error);
    }

    private final String dsn;
    private final String swVersion;
    private final List<AylaProperty> properties = new ArrayList<>();
    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** E-mail of the owner, or null while the device is not registered. */
    String ownerEmail;
    private ConnectionStatus connectionStatus;
    private String tzId;

    AylaDevice(String dsn, String ownerEmail, ConnectionStatus connectionStatus, String tzId, String swVersion) {
        this.dsn = dsn;
        this.ownerEmail = ownerEmail;
        this.connectionStatus = connectionStatus;
        this.tzId = tzId;
        this.swVersion = swVersion;
    }

    public String getDsn() {
        return dsn;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public List<AylaProperty> getProperties() {
        return new ArrayList<>(properties);
    }

    public AylaProperty getProperty(String name) {
        for (AylaProperty property : properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * Delivers the named properties, or all of them when names is null.
     */
    public void fetchProperties(String[] names, Response.Listener<AylaProperty[]> successListener,
                                ErrorListener errorListener) {
        List<AylaProperty> result = new ArrayList<>();
        for (AylaProperty property : properties) {
            if (names == null || Arrays.asList(names).contains(property.getName())) {
                result.add(property);
            }
        }
        // errorListener is never called in this stub, whereas the SDK reports a failed fetch
        // through it.
        StandInCloud.deliver(successListener, result.toArray(new AylaProperty[0]));
    }

    public void fetchTimeZone(Response.Listener<AylaTimeZone> successListener, ErrorListener errorListener) {
        StandInCloud.deliver(successListener, new AylaTimeZone(tzId));
    }

    public void updateTimeZone(String tzId, Response.Listener<AylaTimeZone> successListener,
                               ErrorListener errorListener) {
        this.tzId = tzId;
        fetchTimeZone(successListener, errorListener);
    }

    /**
     * Only the owner may unregister: the device then has no owner and no shares, and the device
     * lists that held it lose it.
     */
    public void unregister(Response.Listener<Object> successListener, ErrorListener errorListener) {
        if (!isOwner(StandInCloud.currentUser)) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.AuthError, "Only the owner may unregister " + dsn);
            return;
        }
        List<AylaDeviceManager> holders = new ArrayList<>();
        for (AylaDeviceManager manager : StandInCloud.managers) {
            if (StandInCloud.devicesOf(manager.getUser()).contains(this)) {
                holders.add(manager);
            }
        }
        ownerEmail = null;
        for (AylaShare share : new ArrayList<>(StandInCloud.shares)) {
            if (dsn.equals(share.getResourceId())) {
                StandInCloud.shares.remove(share);
            }
        }
        StandInCloud.deliver(successListener, null);
        for (AylaDeviceManager manager : holders) {
            manager.postListChanged(new ListChange(null,
                    new HashSet<>(Collections.singleton(dsn))));
        }
    }

    /**
     * Builds a share of this device for the e-mail; nothing is stored until createShare.
     */
    public AylaShare shareWithEmail(String email, String operation, String roleName, String startDateAt,
                                    String endDateAt) {
        // roleName, startDateAt and endDateAt are ignored in this stub, whereas the SDK's share
        // carries them to the service.
        return new AylaShare(email, operation, dsn);
    }

    /**
     * Null for the owner; for anyone else a grant with the operation of the share they received.
     */
    public AylaGrant getGrant() {
        AylaUser user = StandInCloud.currentUser;
        if (isOwner(user)) {
            return null;
        }
        String operation = null;
        for (AylaShare share : StandInCloud.shares) {
            if (dsn.equals(share.getResourceId()) && user != null
                    && StandInCloud.sameEmail(share.getUserEmail(), user.getEmail())) {
                operation = share.getOperation();
            }
        }
        return new AylaGrant(operation);
    }

    public void addListener(DeviceChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DeviceChangeListener listener) {
        listeners.remove(listener);
    }

    boolean isOwner(AylaUser user) {
        return user != null && ownerEmail != null && StandInCloud.sameEmail(ownerEmail, user.getEmail());
    }

    void addProperty(AylaProperty property) {
        properties.add(property);
    }

    void setConnectionStatus(ConnectionStatus status) {
        connectionStatus = status;
        postChange(new FieldChange(Collections.singleton("connectionStatus")));
    }

    void postPropertyChange(String propertyName) {
        postChange(new PropertyChange(propertyName));
    }

    private void postChange(final Change change) {
        StandInCloud.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceChangeListener listener : listeners) {
                    listener.deviceChanged(AylaDevice.this, change);
                }
            }
        });
    }
}
