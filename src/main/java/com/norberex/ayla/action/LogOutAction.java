/*
 * Ends the current Ayla session by clearing the application's current user and shutting down the
 * session manager, then reports the outcome to an optional callback.
 */
package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaUser;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;

/**
 * Used to log out of Ayla services.
 */
public class LogOutAction extends AylaAction {
    private final LogOutCallback callback;

    public interface LogOutCallback {
        void onComplete(ErrorCode error);
    }

    /**
     * Instantiates a new LogOutAction with the provided callback.
     *
     * @param callback The result callback for this action
     */
    public LogOutAction(LogOutCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void execute() {
        AylaUser user = SerfApplication.currentUser;
        // The user is cleared before the shutdown request is made, so it stays null even if the
        // shutdown fails.
        SerfApplication.currentUser = null;
        AylaSessionManager manager = SerfApplication.getSessionManager();
        if (user != null && manager != null) {
            manager.shutDown(new SuccessListener<>(), new ErrorListener());
        } else {
            // With no logged-in user or no session manager there is nothing to shut down, so
            // logout counts as a success.
            this.complete(ErrorCode.SUCCESS);
        }
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            callback.onComplete(error);
        }
    }

    @Override
    public String toString() {
        return "LogOutAction";
    }
}
