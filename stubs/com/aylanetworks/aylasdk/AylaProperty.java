// Stand-in for the Ayla Networks SDK's AylaProperty: one property of a stand-in cloud device with
// its base type, value, datapoints and triggers. No network; results arrive on the main looper.
package com.aylanetworks.aylasdk;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AylaProperty {
    private final AylaDevice device;
    private final String name;
    private final String baseType;
    private Object value;
    private Date dataUpdatedAt;
    final List<AylaDatapoint> datapoints = new ArrayList<>();
    final List<AylaPropertyTrigger> triggers = new ArrayList<>();

    AylaProperty(AylaDevice device, String name, String baseType) {
        this.device = device;
        this.name = name;
        this.baseType = baseType;
    }

    public String getName() {
        return name;
    }

    /**
     * An Integer for "integer" and "boolean" (0 or 1), a String for "string", a Double for
     * "decimal"; null before the first datapoint.
     */
    public Object getValue() {
        return value;
    }

    public String getBaseType() {
        return baseType;
    }

    public Date getDataUpdatedAt() {
        return dataUpdatedAt;
    }

    /**
     * Checks the value against the base type, then appends the datapoint, sets the value and time,
     * and tells the device's listeners.
     */
    public void createDatapoint(Object value, Map<String, String> metadata,
                                Response.Listener<AylaDatapoint> successListener, ErrorListener errorListener) {
        // metadata is ignored in this stub, whereas the SDK stores it with the new datapoint.
        if (!StandInCloud.fits(baseType, value)) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.InvalidArgument,
                    String.format("Value %s does not fit the %s property %s", value, baseType, name));
            return;
        }
        StandInCloud.deliver(successListener, record(value, new Date()));
    }

    /**
     * The last count datapoints within from..to (each bound may be null), oldest first.
     */
    public void fetchDatapoints(int count, Date from, Date to, Response.Listener<AylaDatapoint[]> successListener,
                                ErrorListener errorListener) {
        List<AylaDatapoint> result = new ArrayList<>();
        for (AylaDatapoint datapoint : datapoints) {
            Date at = datapoint.getCreatedAt();
            if ((from == null || !at.before(from)) && (to == null || !at.after(to))) {
                result.add(datapoint);
            }
        }
        if (count > 0 && result.size() > count) {
            result = result.subList(result.size() - count, result.size());
        }
        StandInCloud.deliver(successListener, result.toArray(new AylaDatapoint[0]));
    }

    public void createTrigger(AylaPropertyTrigger trigger, Response.Listener<AylaPropertyTrigger> successListener,
                              ErrorListener errorListener) {
        trigger.property = this;
        triggers.add(trigger);
        StandInCloud.deliver(successListener, trigger);
    }

    public void fetchTriggers(Response.Listener<AylaPropertyTrigger[]> successListener, ErrorListener errorListener) {
        StandInCloud.deliver(successListener, triggers.toArray(new AylaPropertyTrigger[0]));
    }

    public void deleteTrigger(AylaPropertyTrigger trigger, Response.Listener<Object> successListener,
                              ErrorListener errorListener) {
        if (!triggers.remove(trigger)) {
            StandInCloud.fail(errorListener, AylaError.ErrorType.ServerError, "Unknown trigger on " + name);
            return;
        }
        trigger.property = null;
        StandInCloud.deliver(successListener, null);
    }

    AylaDatapoint record(Object newValue, Date at) {
        Object stored = "decimal".equals(baseType) ? Double.valueOf(((Number) newValue).doubleValue()) : newValue;
        AylaDatapoint datapoint = new AylaDatapoint(stored, at);
        datapoints.add(datapoint);
        value = stored;
        dataUpdatedAt = at;
        device.postPropertyChange(name);
        return datapoint;
    }

    void load(Object loadedValue, Date at) {
        value = loadedValue;
        dataUpdatedAt = loadedValue == null ? null : at;
    }
}
