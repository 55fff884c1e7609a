// Stand-in for the Ayla Networks SDK's AylaSystemSettings: the settings the app hands to
// AylaNetworks.initialize. The stand-in cloud keeps them as given and needs none of them.
package com.aylanetworks.aylasdk;

import android.content.Context;

public class AylaSystemSettings {
    public enum ServiceType {
        Field,
        Development
    }

    public enum ServiceLocation {
        USA,
        Europe
    }

    public String appId;
    public String appSecret;
    public Context context;
    public ServiceLocation serviceLocation;
    public ServiceType serviceType;
    public boolean allowDSS;
    public boolean allowOfflineUse;
    public int defaultNetworkTimeoutMs;
}
