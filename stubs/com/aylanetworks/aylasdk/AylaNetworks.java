// Stand-in for the Ayla Networks SDK's AylaNetworks: the shared SDK object with its settings, its
// login manager and the open sessions of the stand-in cloud. No network.
package com.aylanetworks.aylasdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AylaNetworks {
    private static AylaNetworks instance;

    private AylaSystemSettings systemSettings;
    private final AylaLoginManager loginManager = new AylaLoginManager(this);
    private final Map<String, AylaSessionManager> sessions = new HashMap<>();

    private AylaNetworks() {
    }

    /**
     * Null until the first initialize.
     */
    public static AylaNetworks sharedInstance() {
        return instance;
    }

    /**
     * The first call creates the shared instance; later calls only swap the settings and keep the
     * open sessions.
     */
    public static AylaNetworks initialize(AylaSystemSettings settings) {
        if (instance == null) {
            instance = new AylaNetworks();
        }
        instance.systemSettings = settings;
        return instance;
    }

    public AylaSystemSettings getSystemSettings() {
        return systemSettings;
    }

    public AylaLoginManager getLoginManager() {
        return loginManager;
    }

    /**
     * The session opened under this name by a sign-in, or null when there is none.
     */
    public AylaSessionManager getSessionManager(String sessionName) {
        return sessions.get(sessionName);
    }

    AylaSessionManager openSession(String sessionName, AylaUser user) {
        AylaSessionManager old = sessions.get(sessionName);
        if (old != null) {
            closeSession(old);
        }
        AylaSessionManager session = new AylaSessionManager(this, user);
        sessions.put(sessionName, session);
        StandInCloud.currentUser = user;
        return session;
    }

    void closeSession(AylaSessionManager session) {
        sessions.values().remove(session);
        StandInCloud.managers.remove(session.getDeviceManager());
        if (StandInCloud.currentUser == session.getUser()) {
            StandInCloud.currentUser = null;
        }
    }

    static void closeAllSessions() {
        if (instance != null) {
            for (AylaSessionManager session : new ArrayList<>(instance.sessions.values())) {
                instance.closeSession(session);
            }
        }
    }
}
