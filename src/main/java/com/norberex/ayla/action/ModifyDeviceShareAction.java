/*
 * Sends changed share parameters to the Ayla service through the session manager and returns the
 * server's copy of the share. execute fails fast with CONNECTION_ERROR when there is no session
 * manager. Otherwise the response stores the result in updatedShare before completing with
 * SUCCESS, and onFinished passes that field to the optional callback.
 */
package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaShare;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;
import app.log.AppLog;

/**
 * Updates a provided AylaShare for a particular AylaDevice.
 */
public class ModifyDeviceShareAction extends AylaAction {
    private final AylaShare share;
    private final ShareUpdateCallback callback;
    /**
     * Stays null unless the update succeeds, so callbacks on error receive null here.
     */
    private AylaShare updatedShare;

    public interface ShareUpdateCallback {
        void onComplete(ErrorCode error, AylaShare updatedShare);
    }

    /**
     * Instantiates a new ModifyDeviceShareAction.
     *
     * @param share The updated share parameters
     * @param callback The result callback for this action
     * @throws IllegalArgumentException When null is provided for the updated share parameters.
     */
    public ModifyDeviceShareAction(AylaShare share, ShareUpdateCallback callback) throws IllegalArgumentException {
        if (share == null) throw new IllegalArgumentException();
        this.share = share;
        this.callback = callback;
    }

    @Override
    public void onFinished(ErrorCode error) {
        if (callback != null) {
            callback.onComplete(error, updatedShare);
        }
    }

    @Override
    protected void execute() {
        final AylaSessionManager manager = SerfApplication.getSessionManager();
        // Without a session manager no request is made, and the callback receives CONNECTION_ERROR
        // with a null share.
        if (manager == null) {
            AppLog.errorAndRecord(ModifyDeviceShareAction.class.getName(), "Ayla session is null");
            complete(ErrorCode.CONNECTION_ERROR);
            return;
        }

        manager.updateShare(share, "norberex_share_email", new Response.Listener() {
            public void onResponse(Object result) {
                // This local variable shadows the field that holds the requested parameters; only
                // the response object is kept.
                AylaShare share = (AylaShare) result;
                updatedShare = share;
                complete(ErrorCode.SUCCESS);
            }
        }, new ErrorListener());
    }

    @Override
    public String toString() {
        return "ModifyDeviceShareAction";
    }
}
