package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.boiler.ErrorCode;

/**
 * Listener in the LogInAction chain. Callback to retrieve the authenticated user's AylaUser profile.
 */
class UserProfileListener implements Response.Listener {
    final LogInAction owner;

    UserProfileListener(LogInAction owner) {
        this.owner = owner;
    }

    public void onResponse(Object result) {
        AylaUser user = (AylaUser) result;
        // Stored before complete so that LogInAction.onFinished passes this profile to its
        // callback.
        this.owner.user = user;
        this.owner.complete(ErrorCode.SUCCESS);
    }
}
