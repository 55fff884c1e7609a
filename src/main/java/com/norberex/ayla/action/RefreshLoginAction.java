/*
 * Asks the current session manager to refresh its authorization. It reports CONNECTION_ERROR when
 * no manager exists and otherwise leaves the outcome to the inherited success and error listeners.
 */
package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaSessionManager;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;
import app.log.AppLog;

/**
 * Used to refresh the authorization of the current Ayla user session.
 */
public class RefreshLoginAction extends AylaAction {
    @Override
    protected void execute() {
        final AylaSessionManager manager = SerfApplication.getSessionManager();
        if (manager == null) {
            AppLog.errorAndRecord(RefreshLoginAction.class.getName(), "Ayla session is null");
            complete(ErrorCode.CONNECTION_ERROR);
            return;
        }

        // No result is stored, and no callback is held here; the listeners only signal success or
        // failure.
        manager.refreshAuthorization(new SuccessListener<>(), new ErrorListener());
    }

    @Override
    public String toString() {
        return "RefreshLoginAction";
    }
}
