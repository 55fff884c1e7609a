package com.norberex.ayla.action;

import com.aylanetworks.aylasdk.AylaDevice;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

import java.util.TimeZone;

/**
 * Used to update the device timezone.
 */
public class UpdateTimezoneAction extends AylaAction {
    private final AylaDevice device;
    private final TimezoneUpdateCallback callback;
    private final String timeZoneId;

    public interface TimezoneUpdateCallback {
        void onComplete(ErrorCode error, String timeZoneId);
    }

    /**
     * Instantiates a new UpdateTimezoneAction to update the timezone for the provided device.
     *
     * @param device The device whose timezone should be updated
     * @param timezone The TimeZone object representing timezone to update to
     * @param callback The result callback for this action.
     * @throws IllegalArgumentException When either device or timezone is null
     */
    public UpdateTimezoneAction(AylaDevice device,
                                TimeZone timezone,
                                TimezoneUpdateCallback callback) throws IllegalArgumentException {
        if (device == null || timezone == null) throw new IllegalArgumentException();
        this.callback = callback;
        this.device = device;
        // Only the ID is kept, read once here. For example, a TimeZone built from
        // "America/Chicago" gives the ID "America/Chicago".
        this.timeZoneId = timezone.getID();
    }

    @Override
    protected void execute() {
        device.updateTimeZone(timeZoneId, new SuccessListener<>(), new ErrorListener());
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            // The callback echoes the requested ID whether or not the update succeeded; it is not
            // read back from the device.
            callback.onComplete(error, timeZoneId);
        }
    }

    @Override
    public String toString() {
        return "UpdateTimezoneAction";
    }
}
