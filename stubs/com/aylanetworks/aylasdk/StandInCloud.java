// Stand-in for the Ayla cloud service that the SDK talks to (not an SDK class): keeps accounts,
// devices with their properties, datapoints and triggers, and shares in memory, filled from a plain
// JSON data file, and delivers every result on the main looper, as the SDK's network layer does.
// No network. Its public static methods are the hooks with which tests load their own data,
// inspect what the app wrote, and play the boiler's part.
package com.aylanetworks.aylasdk;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.change.ListChange;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>Data file (JSON; all keys but the names are optional):
 * <pre>
 * { "users":   [ { "email": "...", "password": "...", "firstname": "...", "lastname": "...", "phone": "..." } ],
 *   "devices": [ { "dsn": "...", "owner": "e-mail or null", "connectionStatus": "Online|Offline",
 *                  "timeZone": "America/Chicago", "swVersion": "...",
 *                  "properties": [ { "name": "...", "baseType": "integer|string|boolean|decimal",
 *                                    "value": ...,
 *                                    "datapoints": [ { "value": ..., "createdAt": epochSeconds } ] } ] } ],
 *   "shares":  [ { "dsn": "...", "userEmail": "...", "operation": "read|write" } ] }
 * </pre>
 * A boolean value is true/false or 0/1 and is kept as the Integer 0/1. A property given a value
 * and no datapoints gets one datapoint with that value; given datapoints (oldest first) and no
 * value, it takes the last one's value.
 *
 * <p>The file is read at first use from the path in the system property {@value #DATA_PROPERTY},
 * else from {@value #DEFAULT_DATA_FILE} under the working directory, else from the class path
 * resource {@code /ayla-cloud.json}; with none of them the cloud starts empty.
 */
public final class StandInCloud {
    public static final String DATA_PROPERTY = "ayla.cloud.data";
    public static final String DEFAULT_DATA_FILE = "stubs/ayla-cloud.json";

    private static final class Account {
        final AylaUser profile;
        final String password;

        Account(AylaUser profile, String password) {
            this.profile = profile;
            this.password = password;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, AylaDevice> devices = new LinkedHashMap<>();
    static final List<AylaShare> shares = new ArrayList<>();
    static final List<AylaDeviceManager> managers = new ArrayList<>();
    /** The user of the last sign-in, null after sign-out. */
    static AylaUser currentUser;
    private static int nextId;
    private static boolean loaded;

    private StandInCloud() {
    }

    // ---- Hooks for tests -------------------------------------------------------------------

    /**
     * Loads the data file named by the system property or found by default (see above), replacing
     * all data and ending every session.
     */
    public static synchronized void reset() {
        String path = System.getProperty(DATA_PROPERTY);
        if (path == null && new java.io.File(DEFAULT_DATA_FILE).isFile()) {
            path = DEFAULT_DATA_FILE;
        }
        if (path != null) {
            load(path);
            return;
        }
        InputStream resource = StandInCloud.class.getResourceAsStream("/ayla-cloud.json");
        loadJson(resource == null ? "{}" : read(resource, "/ayla-cloud.json"));
    }

    /**
     * Loads the data file at path, replacing all data and ending every session.
     */
    public static synchronized void load(String path) {
        try {
            loadJson(read(new FileInputStream(path), path));
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read stand-in cloud data " + path, e);
        }
    }

    /**
     * Loads data in the data file's format, replacing all data and ending every session;
     * "{}" leaves the cloud empty.
     */
    public static synchronized void loadJson(String json) {
        accounts.clear();
        devices.clear();
        shares.clear();
        AylaNetworks.closeAllSessions();
        managers.clear();
        currentUser = null;
        nextId = 0;
        loaded = true;
        try {
            parse(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad stand-in cloud data: " + e.getMessage(), e);
        }
    }

    /** The device with this DSN, or null. */
    public static synchronized AylaDevice getDevice(String dsn) {
        return findDevice(dsn);
    }

    /** The datapoints stored on a device's property, oldest first. */
    public static synchronized List<AylaDatapoint> getDatapoints(String dsn, String propertyName) {
        return Collections.unmodifiableList(new ArrayList<>(property(dsn, propertyName).datapoints));
    }

    /** The triggers stored on a device's property. */
    public static synchronized List<AylaPropertyTrigger> getTriggers(String dsn, String propertyName) {
        return Collections.unmodifiableList(new ArrayList<>(property(dsn, propertyName).triggers));
    }

    /** Copies of all stored shares. */
    public static synchronized List<AylaShare> getShares() {
        ensureLoaded();
        List<AylaShare> result = new ArrayList<>();
        for (AylaShare share : shares) {
            result.add(new AylaShare(share));
        }
        return result;
    }

    /**
     * The boiler reports a value: checked against the base type, appended as a datapoint and posted
     * to the device's listeners, as a write from the app is.
     */
    public static synchronized void setValue(String dsn, String propertyName, Object value) {
        AylaProperty property = property(dsn, propertyName);
        if (!fits(property.getBaseType(), value)) {
            throw new IllegalArgumentException(String.format("Value %s does not fit the %s property %s",
                    value, property.getBaseType(), propertyName));
        }
        property.record(value, new Date());
    }

    /** The device goes online or offline; its listeners get a "connectionStatus" field change. */
    public static synchronized void setConnectionStatus(String dsn, AylaDevice.ConnectionStatus status) {
        AylaDevice device = findDevice(dsn);
        if (device == null) {
            throw new IllegalArgumentException("Unknown device " + dsn);
        }
        device.setConnectionStatus(status);
    }

    // ---- The cloud's registration endpoint (used by setup.AylaRegistration) ------------------

    /**
     * Fails with ServerError for an unknown or already owned DSN; otherwise makes the user the
     * owner, delivers the device and posts it as added to the user's device lists.
     */
    public static synchronized void register(AylaUser user, String dsn, Response.Listener<AylaDevice> successListener,
                                             ErrorListener errorListener) {
        AylaDevice device = findDevice(dsn);
        if (device == null) {
            fail(errorListener, AylaError.ErrorType.ServerError, "Unknown device " + dsn);
            return;
        }
        if (device.ownerEmail != null) {
            fail(errorListener, AylaError.ErrorType.ServerError, "Device " + dsn + " is already registered");
            return;
        }
        device.ownerEmail = user.getEmail();
        deliver(successListener, device);
        for (AylaDeviceManager manager : managers) {
            if (sameEmail(manager.getUser().getEmail(), user.getEmail())) {
                manager.postListChanged(new ListChange(Collections.singletonList(device), null));
            }
        }
    }

    // ---- Bookkeeping shared by the SDK classes ------------------------------------------------

    static void post(Runnable runnable) {
        // With no main looper, the runnable runs at once on the caller's thread, before the
        // calling method returns. Volley's default delivery always posts results through a Handler
        // on the main looper, so they never arrive during the call.
        Looper main = Looper.getMainLooper();
        if (main == null) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }

    static <T> void deliver(final Response.Listener<T> listener, final T result) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(result);
                }
            });
        }
    }

    static void fail(final ErrorListener listener, final AylaError.ErrorType type, final String message) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onErrorResponse(new AylaError(type, message));
                }
            });
        }
    }

    static String newId() {
        return Integer.toString(++nextId);
    }

    static boolean sameEmail(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    static AylaUser findUser(String email) {
        ensureLoaded();
        Account account = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
        return account == null ? null : account.profile;
    }

    static AylaUser checkPassword(String email, String password) {
        ensureLoaded();
        Account account = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
        return account != null && account.password.equals(password) ? account.profile : null;
    }

    /**
     * Adds an account from the sign-up details; null when the e-mail or password is missing or the
     * e-mail is taken.
     */
    static AylaUser addAccount(AylaUser details) {
        ensureLoaded();
        String email = details.getEmail();
        if (email == null || email.trim().isEmpty() || details.getPassword() == null
                || accounts.containsKey(email.toLowerCase(Locale.ROOT))) {
            return null;
        }
        AylaUser profile = new AylaUser();
        profile.setEmail(email);
        profile.setFirstname(details.getFirstname());
        profile.setLastname(details.getLastname());
        profile.setPhone(details.getPhone());
        accounts.put(email.toLowerCase(Locale.ROOT), new Account(profile, details.getPassword()));
        return profile;
    }

    static AylaDevice findDevice(String dsn) {
        ensureLoaded();
        return dsn == null ? null : devices.get(dsn);
    }

    static AylaShare findShare(String id) {
        for (AylaShare share : shares) {
            if (share.id != null && share.id.equals(id)) {
                return share;
            }
        }
        return null;
    }

    /** The devices the user owns or that are shared with the user. */
    static List<AylaDevice> devicesOf(AylaUser user) {
        ensureLoaded();
        List<AylaDevice> result = new ArrayList<>();
        if (user == null) {
            return result;
        }
        for (AylaDevice device : devices.values()) {
            boolean shared = false;
            for (AylaShare share : shares) {
                shared |= device.getDsn().equals(share.getResourceId()) && sameEmail(share.getUserEmail(), user.getEmail());
            }
            if (device.isOwner(user) || shared) {
                result.add(device);
            }
        }
        return result;
    }

    /** Whether a value may be written to a property of this base type. */
    static boolean fits(String baseType, Object value) {
        switch (baseType) {
            case "string":
                return value instanceof String;
            case "integer":
                return value instanceof Integer;
            case "boolean":
                return value instanceof Integer && ((Integer) value == 0 || (Integer) value == 1);
            case "decimal":
                return value instanceof Integer || value instanceof Double;
            default:
                return false;
        }
    }

    // ---- Data file ------------------------------------------------------------------------------

    private static void ensureLoaded() {
        if (!loaded) {
            reset();
        }
    }

    private static AylaProperty property(String dsn, String propertyName) {
        AylaDevice device = findDevice(dsn);
        AylaProperty property = device == null ? null : device.getProperty(propertyName);
        if (property == null) {
            throw new IllegalArgumentException("Unknown property " + propertyName + " of device " + dsn);
        }
        return property;
    }

    private static String read(InputStream in, String name) {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read stand-in cloud data " + name, e);
        }
    }

    private static String text(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? null : object.getString(key);
    }

    private static JSONArray list(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? new JSONArray() : object.getJSONArray(key);
    }

    private static void parse(JSONObject root) throws JSONException {
        Date now = new Date();

        JSONArray users = list(root, "users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject entry = users.getJSONObject(i);
            AylaUser details = new AylaUser();
            details.setEmail(entry.getString("email"));
            details.setPassword(entry.getString("password"));
            details.setFirstname(text(entry, "firstname"));
            details.setLastname(text(entry, "lastname"));
            details.setPhone(text(entry, "phone"));
            if (addAccount(details) == null) {
                throw new IllegalArgumentException("Duplicate or empty user " + details.getEmail());
            }
        }

        JSONArray deviceList = list(root, "devices");
        for (int i = 0; i < deviceList.length(); i++) {
            JSONObject entry = deviceList.getJSONObject(i);
            String dsn = entry.getString("dsn");
            String owner = text(entry, "owner");
            if (devices.containsKey(dsn) || (owner != null && findUser(owner) == null)) {
                throw new IllegalArgumentException("Duplicate device " + dsn + " or unknown owner " + owner);
            }
            String status = text(entry, "connectionStatus");
            String tzId = text(entry, "timeZone");
            AylaDevice device = new AylaDevice(dsn, owner,
                    status == null ? AylaDevice.ConnectionStatus.Online : AylaDevice.ConnectionStatus.valueOf(status),
                    tzId == null ? "UTC" : tzId, text(entry, "swVersion"));
            JSONArray properties = list(entry, "properties");
            for (int j = 0; j < properties.length(); j++) {
                device.addProperty(parseProperty(device, properties.getJSONObject(j), now));
            }
            devices.put(dsn, device);
        }

        JSONArray shareList = list(root, "shares");
        for (int i = 0; i < shareList.length(); i++) {
            JSONObject entry = shareList.getJSONObject(i);
            AylaDevice device = devices.get(entry.getString("dsn"));
            if (device == null || device.ownerEmail == null) {
                throw new IllegalArgumentException("Share of an unknown or unregistered device " + entry.getString("dsn"));
            }
            AylaShare share = new AylaShare(entry.getString("userEmail"), text(entry, "operation"), device.getDsn());
            share.id = newId();
            share.ownerEmail = device.ownerEmail;
            shares.add(share);
        }
    }

    private static AylaProperty parseProperty(AylaDevice device, JSONObject entry, Date now) throws JSONException {
        String name = entry.getString("name");
        String baseType = entry.getString("baseType");
        if (!Arrays.asList("string", "integer", "boolean", "decimal").contains(baseType)) {
            throw new IllegalArgumentException("Unknown base type " + baseType + " of property " + name);
        }
        AylaProperty property = new AylaProperty(device, name, baseType);
        String where = device.getDsn() + "/" + name;
        Object value = toValue(baseType, entry.opt("value"), where);
        Date updatedAt = now;

        JSONArray datapoints = entry.optJSONArray("datapoints");
        if (datapoints != null) {
            for (int k = 0; k < datapoints.length(); k++) {
                JSONObject point = datapoints.getJSONObject(k);
                Object pointValue = toValue(baseType, point.opt("value"), where);
                Date createdAt = point.isNull("createdAt") ? now : new Date(point.getLong("createdAt") * 1000L);
                property.datapoints.add(new AylaDatapoint(pointValue, createdAt));
                if (value == null && k == datapoints.length() - 1) {
                    value = pointValue;
                    updatedAt = createdAt;
                }
            }
        } else if (value != null) {
            property.datapoints.add(new AylaDatapoint(value, now));
        }
        property.load(value, updatedAt);
        return property;
    }

    private static Object toValue(String baseType, Object raw, String where) {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        Object value = raw;
        if ("boolean".equals(baseType) && raw instanceof Boolean) {
            value = (Boolean) raw ? 1 : 0;
        } else if ("decimal".equals(baseType) && raw instanceof Number) {
            value = ((Number) raw).doubleValue();
        } else if (raw instanceof Long && (Long) raw == ((Long) raw).intValue()) {
            value = ((Long) raw).intValue();
        }
        if (!fits(baseType, value)) {
            throw new IllegalArgumentException("Value " + raw + " of " + where + " is not a " + baseType);
        }
        return value;
    }
}
