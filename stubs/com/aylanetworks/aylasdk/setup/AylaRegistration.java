// Stand-in for the Ayla Networks SDK's AylaRegistration: registers a device of the stand-in cloud
// to the signed-in user by its DSN. No network; results arrive on the main looper.
package com.aylanetworks.aylasdk.setup;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.StandInCloud;
import com.aylanetworks.aylasdk.error.ErrorListener;

public class AylaRegistration {
    private final AylaUser user;

    public AylaRegistration(AylaUser user) {
        this.user = user;
    }

    /**
     * Fails for an unknown or already owned DSN; otherwise the user becomes the owner.
     */
    public void registerCandidate(AylaRegistrationCandidate candidate, Response.Listener<AylaDevice> successListener,
                                  ErrorListener errorListener) {
        StandInCloud.register(user, candidate.getDsn(), successListener, errorListener);
    }
}
