package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;
import com.norberex.serf.core.SerfApplication;
import app.log.AppLog;

/**
 * Registers a device with a user.
 */
public class RegisterDeviceAction extends AylaAction {
    /**
     * Used as the device DSN. Only null is rejected; the value is not otherwise checked.
     */
    private final String registrationId;
    private final RegisterCallback callback;
    /**
     * Set only from a successful registration response, so the callback receives null on error or
     * when the session is missing.
     */
    private AylaDevice device;

    public interface RegisterCallback {
        void onComplete(ErrorCode error, AylaDevice device);
    }

    /**
     * Instantiates a new RegisterDeviceAction to register a device against the current Ayla user.
     *
     * @param registrationId The DSN of the device to register
     * @param callback The result callback for this action
     * @throws IllegalArgumentException When null is provided for the registrationId
     */
    public RegisterDeviceAction(String registrationId,
                                RegisterCallback callback) throws IllegalArgumentException {
        if (registrationId == null) throw new IllegalArgumentException();
        this.registrationId = registrationId;
        this.callback = callback;
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            callback.onComplete(error, device);
        }
    }

    @Override
    protected void execute() {
        AylaSessionManager manager = SerfApplication.getSessionManager();
        if (manager == null) {
            AppLog.errorAndRecord(RegisterDeviceAction.class.getName(), "Ayla session is null");
            complete(ErrorCode.CONNECTION_ERROR);
            return;
        }

        AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
        candidate.setDsn(registrationId);
        // Registration is by DSN, matching the DSN set just above; no other candidate fields are
        // set.
        candidate.setRegistrationType(AylaDevice.RegistrationType.DSN);

        manager.getDeviceManager().getAylaRegistration().registerCandidate(candidate, new Response.Listener() {
            public void onResponse(Object result) {
                // This local shadows the field; RegisterDeviceAction.this.device is what reaches
                // the callback.
                AylaDevice device = (AylaDevice) result;
                RegisterDeviceAction.this.device = device;
                complete(ErrorCode.SUCCESS);
            }
        }, new ErrorListener());
    }

    @Override
    public String toString() {
        return "RegisterDeviceAction";
    }
}
