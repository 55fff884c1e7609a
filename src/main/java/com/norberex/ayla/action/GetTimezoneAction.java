package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaTimeZone;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

import java.util.TimeZone;

/**
 * Used to query the current timezone for a provided AylaDevice.
 */
public class GetTimezoneAction extends AylaAction {
    private final AylaDevice device;
    private final TimezoneCallback callback;
    /**
     * Stays null unless the fetch succeeds, so the callback receives null on error.
     */
    private TimeZone timeZone = null;

    public interface TimezoneCallback {
        void onComplete(ErrorCode error, TimeZone timeZone);
    }

    /**
     * Instantiates a new GetTimezoneAction to query the current timezone for a device.
     *
     * @param device The device to retrieve the timezone for
     * @param callback The result callback for this operation
     * @throws IllegalArgumentException When null is provided for the device
     */
    public GetTimezoneAction(AylaDevice device,
                             TimezoneCallback callback) throws IllegalArgumentException {
        if (device == null) throw new IllegalArgumentException();
        this.device = device;
        this.callback = callback;
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            callback.onComplete(error, timeZone);
        }
    }

    @Override
    protected void execute() {
        device.fetchTimeZone(new Response.Listener() {
            public void onResponse(Object result) {
                AylaTimeZone tz = (AylaTimeZone) result;
                // A missing zone or zone ID falls back to UTC instead of failing the action.
                String zoneId = "UTC";
                if (tz != null && tz.tzId != null) {
                    zoneId = tz.tzId;
                }
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown
                // tzId still completes with SUCCESS.
                timeZone = TimeZone.getTimeZone(zoneId);
                complete(ErrorCode.SUCCESS);
            }
        }, new ErrorListener());
    }

    @Override
    public String toString() {
        return "GetTimezoneAction";
    }
}
