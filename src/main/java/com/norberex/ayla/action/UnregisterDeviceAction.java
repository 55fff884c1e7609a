package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaDevice;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Unregisters a device with the Ayla user.
 */
public class UnregisterDeviceAction extends AylaAction {

    private final AylaDevice device;
    private final UnregisterCallback callback;

    public interface UnregisterCallback {
        void onComplete(ErrorCode error, AylaDevice device);
    }

    /**
     * Instantiates a new UnregisterDeviceAction.
     *
     * @param device The device to unregister
     * @param callback The result callback for this action
     * @throws IllegalArgumentException When null is provided for the device
     */
    public UnregisterDeviceAction(AylaDevice device, UnregisterCallback callback) throws IllegalArgumentException {
        if (device == null) throw new IllegalArgumentException();
        this.device = device;
        this.callback = callback;
    }

    @Override
    protected void execute() {
        // No session manager is looked up; the request goes through the device object itself.
        device.unregister(new SuccessListener<>(), new ErrorListener());
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            // The callback gets the same device passed to the constructor on success and failure
            // alike, so the caller can tell which device the result refers to.
            callback.onComplete(error, device);
        }
    }

    @Override
    public String toString() {
        return "UnregisterDeviceAction";
    }
}
