// Stand-in for the Ayla Networks SDK's ErrorListener: receives the failure of a stand-in cloud
// request on the main looper.
package com.aylanetworks.aylasdk.error;

public interface ErrorListener {
    void onErrorResponse(AylaError error);
}
