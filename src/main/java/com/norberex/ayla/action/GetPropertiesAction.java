package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

/**
 * Retrieves a list of AylaProperty objects for a provided AylaDevice.
 */
public class GetPropertiesAction extends AylaAction {

    private final AylaDevice device;
    private final PropertiesCallback callback;
    /**
     * Stays null until the fetch succeeds, so the callback receives null properties on error.
     */
    private AylaProperty[] properties;
    private final String[] propertyNames;


    public interface PropertiesCallback {
        void onComplete(ErrorCode error, AylaDevice device, AylaProperty[] properties);
    }

    /**
     * Instantiates a new GetPropertiesAction.
     *
     * @param device The device to fetch properties for
     * @param callback The result callback for this action
     * @throws IllegalArgumentException When null is provided for the device
     */
    public GetPropertiesAction(AylaDevice device, PropertiesCallback callback) throws IllegalArgumentException {
        if (device == null) throw new IllegalArgumentException();
        // Always null in this constructor, and passed unchanged to fetchProperties.
        this.propertyNames = null;
        this.callback = callback;
        this.device = device;
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            callback.onComplete(error, device, properties);
        }
    }

    @Override
    protected void execute() {
        device.fetchProperties(propertyNames, new Response.Listener<AylaProperty[]>() {
            public void onResponse(AylaProperty[] fetchedProperties) {
                // The result is read from the device's own property list after the fetch, not from
                // fetchedProperties.
                properties = device.getProperties().toArray(new AylaProperty[0]);
                complete(ErrorCode.SUCCESS);
            }
        }, new ErrorListener());
    }

    @Override
    public String toString() {
        return "GetPropertiesAction";
    }


}
