/*
 * Fetches the triggers of a wrapped property, then fetches the apps attached to each trigger one
 * after another before reporting. execute wraps every returned trigger in a TriggerConfig and
 * starts processNextTrigger. That method advances the shared index, requests apps for that entry,
 * and calls itself again from the apps response, so the requests run strictly in sequence. Once
 * the index passes the end, complete reports SUCCESS and onFinished hands the collected configs to
 * the callback.
 */
package com.norberex.ayla.action;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaPropertyTrigger;
import com.aylanetworks.aylasdk.AylaPropertyTriggerApp;
import com.norberex.ayla.PropertyWrapper;
import com.norberex.ayla.TriggerConfig;
import com.norberex.ayla.boiler.AylaAction;
import com.norberex.boiler.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves a list of AylaTrigger objects for a provided AylaProperty.
 */
public class GetTriggersAction extends AylaAction {
    private final PropertyWrapper device;
    private final TriggersCallback callback;
    private final List<TriggerConfig> triggers;
    private int index;

    public interface TriggersCallback {
        void onComplete(ErrorCode error, PropertyWrapper property, TriggerConfig[] triggers);
    }

    /**
     * Instantiates a new GetTriggersAction
     *
     * @param property The property to fetch triggers for
     * @param callback The result callback for this action
     * @throws IllegalArgumentException When null is provided for the property
     */
    public GetTriggersAction(PropertyWrapper property,
                             TriggersCallback callback) throws IllegalArgumentException {
        if (property == null) throw new IllegalArgumentException();
        this.device = property;
        this.callback = callback;
        this.triggers = new ArrayList<>();
    }

    @Override
    protected void execute() {
        // Reset before each run so that the first processNextTrigger call lands on entry 0.
        index = -1;
        device.getProperty().fetchTriggers(new Response.Listener<AylaPropertyTrigger[]>() {
            public void onResponse(AylaPropertyTrigger[] response) {
                for (AylaPropertyTrigger trigger : response) {
                    TriggerConfig config = new TriggerConfig();
                    config.trigger = trigger;
                    triggers.add(config);
                }

                processNextTrigger();
            }
        }, new ErrorListener());
    }

    @Override
    protected void onFinished(ErrorCode error) {
        if (callback != null) {
            // The list is converted as it stands, so the configs gathered so far are passed along
            // whatever the error code is.
            TriggerConfig[] params = triggers.toArray(new TriggerConfig[0]);
            callback.onComplete(error, device, params);
        }
    }

    private void processNextTrigger() {

        // Increment first: with two triggers the index goes 0, 1, then 2, which equals the size
        // and completes; an empty response completes at once, since 0 >= 0.
        index++;
        if (index >= triggers.size()) {
            // Finished
            this.complete(ErrorCode.SUCCESS);
            return;
        }

        final TriggerConfig config = triggers.get(index);
        AylaPropertyTrigger property = (config != null) ? config.trigger : null;
        // Entries without a trigger are skipped by recursing straight to the next index, which
        // leaves their triggerApps unset.
        if (property == null) {
            processNextTrigger();
            return;
        }

        property.fetchApps(new Response.Listener<AylaPropertyTriggerApp[]>() {
            public void onResponse(AylaPropertyTriggerApp[] apps) {
                config.triggerApps = apps;
                processNextTrigger();
            }
        }, new ErrorListener());
    }

    @Override
    public String toString() {
        return "GetTriggersAction";
    }
}
