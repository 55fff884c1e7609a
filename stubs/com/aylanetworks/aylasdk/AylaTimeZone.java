// Stand-in for the Ayla Networks SDK's AylaTimeZone: the time zone id stored on a stand-in cloud
// device.
package com.aylanetworks.aylasdk;

public class AylaTimeZone {
    public String tzId;

    AylaTimeZone(String tzId) {
        this.tzId = tzId;
    }
}
