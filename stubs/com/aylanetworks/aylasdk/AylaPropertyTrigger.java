// Stand-in for the Ayla Networks SDK's AylaPropertyTrigger: a trigger stored on a stand-in cloud
// property, with the notification apps created on it. No network; results arrive on the main
// looper.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.List;

public class AylaPropertyTrigger {
    private String triggerType;
    private String compareType;
    private String value;
    private Boolean active;
    private final List<AylaPropertyTriggerApp> apps = new ArrayList<>();
    /** The property that holds this trigger, or null before createTrigger and after deleteTrigger. */
    AylaProperty property;

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Stores the app on this trigger; the trigger must have been created on a property first.
     */
    public void createApp(AylaPropertyTriggerApp app, Response.Listener<AylaPropertyTriggerApp> successListener,
                          ErrorListener errorListener) {
        if (property == null) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.Precondition, "Trigger is not stored on a property");
            return;
        }
        apps.add(app);
        StandInCloud.deliver(successListener, app);
    }

    /**
     * Ignores errorListener and always delivers the stored apps, even for a trigger that is on no
     * property; the SDK's fetch goes to the cloud and can report a failure through that listener.
     */
    public void fetchApps(Response.Listener<AylaPropertyTriggerApp[]> successListener, ErrorListener errorListener) {
        StandInCloud.deliver(successListener, apps.toArray(new AylaPropertyTriggerApp[0]));
    }
}
