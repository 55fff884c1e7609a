// Stand-in for the Ayla Networks SDK's AylaSessionManager: one signed-in user's session with the
// stand-in cloud, its device manager, profile and shares. No network; results arrive on the main
// looper.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.List;

public class AylaSessionManager {
    private final AylaNetworks networks;
    private final AylaUser user;
    private final AylaDeviceManager deviceManager;

    AylaSessionManager(AylaNetworks networks, AylaUser user) {
        this.networks = networks;
        this.user = user;
        this.deviceManager = new AylaDeviceManager(user);
    }

    AylaUser getUser() {
        return user;
    }

    public AylaDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void fetchUserProfile(Response.Listener<AylaUser> successListener, ErrorListener errorListener) {
        StandInCloud.deliver(successListener, user);
    }

    /**
     * Delivers a new, empty AylaAuthorization without asking any server, whereas the SDK's refresh
     * asks the cloud for new tokens.
     */
    public void refreshAuthorization(Response.Listener<AylaAuthorization> successListener, ErrorListener errorListener) {
        StandInCloud.deliver(successListener, new AylaAuthorization());
    }

    /**
     * Ends the session: the shared instance no longer returns it under its name.
     */
    public void shutDown(Response.Listener<Object> successListener, ErrorListener errorListener) {
        networks.closeSession(this);
        StandInCloud.deliver(successListener, null);
    }

    /**
     * Stores the share built by AylaDevice.shareWithEmail; only the owner of its device may share.
     */
    public void createShare(AylaShare share, String emailTemplateId,
                            Response.Listener<AylaShare> successListener, ErrorListener errorListener) {
        // emailTemplateId is ignored here and in updateShare, and no notice is sent to the
        // recipient; the SDK passes the template id on to the cloud with the share.
        AylaDevice device = StandInCloud.findDevice(share.getResourceId());
        if (device == null) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.ServerError, "Unknown device " + share.getResourceId());
            return;
        }
        if (!device.isOwner(user)) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.AuthError, "Only the owner may share " + device.getDsn());
            return;
        }
        AylaShare stored = new AylaShare(share);
        stored.id = StandInCloud.newId();
        stored.ownerEmail = user.getEmail();
        StandInCloud.shares.add(stored);
        StandInCloud.deliver(successListener, new AylaShare(stored));
    }

    /**
     * Saves the share's operation; only the owner of the share may change it.
     */
    public void updateShare(AylaShare share, String emailTemplateId,
                            Response.Listener<AylaShare> successListener, ErrorListener errorListener) {
        AylaShare stored = StandInCloud.findShare(share.getId());
        if (stored == null) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.ServerError, "Unknown share " + share.getId());
            return;
        }
        if (!StandInCloud.sameEmail(stored.ownerEmail, user.getEmail())) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.AuthError, "Not the owner of share " + share.getId());
            return;
        }
        stored.setOperation(share.getOperation());
        StandInCloud.deliver(successListener, new AylaShare(stored));
    }

    /**
     * Removes the share; its owner or its recipient may do so.
     */
    public void deleteShare(String shareId, Response.Listener<Object> successListener, ErrorListener errorListener) {
        AylaShare stored = StandInCloud.findShare(shareId);
        if (stored == null) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.ServerError, "Unknown share " + shareId);
            return;
        }
        if (!StandInCloud.sameEmail(stored.ownerEmail, user.getEmail())
                && !StandInCloud.sameEmail(stored.getUserEmail(), user.getEmail())) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.AuthError, "Not a party to share " + shareId);
            return;
        }
        StandInCloud.shares.remove(stored);
        StandInCloud.deliver(successListener, null);
    }

    /**
     * The shares this user made, for every device.
     */
    public void fetchOwnedShares(Response.Listener<AylaShare[]> successListener, ErrorListener errorListener) {
        List<AylaShare> result = new ArrayList<>();
        for (AylaShare share : StandInCloud.shares) {
            if (StandInCloud.sameEmail(share.ownerEmail, user.getEmail())) {
                result.add(new AylaShare(share));
            }
        }
        StandInCloud.deliver(successListener, result.toArray(new AylaShare[0]));
    }

    /**
     * The shares made to this user, for every device.
     */
    public void fetchReceivedShares(Response.Listener<AylaShare[]> successListener, ErrorListener errorListener) {
        List<AylaShare> result = new ArrayList<>();
        for (AylaShare share : StandInCloud.shares) {
            if (StandInCloud.sameEmail(share.getUserEmail(), user.getEmail())) {
                result.add(new AylaShare(share));
            }
        }
        StandInCloud.deliver(successListener, result.toArray(new AylaShare[0]));
    }
}
