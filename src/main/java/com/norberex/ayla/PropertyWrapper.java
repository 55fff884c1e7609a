/*
 * Holds one non-null AylaProperty together with the datapoints and trigger configurations fetched
 * for it. The constructor and setters copy incoming arrays into private lists, and the getters
 * hand back new arrays, so callers never share the internal lists. PropertyMap builds these
 * wrappers and reuses an old wrapper's arrays when a property is replaced.
 */
package com.norberex.ayla;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PropertyWrapper {
    private final AylaProperty property;
    private List<AylaDatapoint> datapoints;
    private List<TriggerConfig> triggers;

    /**
     * Null arrays give empty lists. The constructor is package-private, so only this package
     * creates wrappers.
     */
    PropertyWrapper(final AylaProperty property,
                    final AylaDatapoint[] datapoints,
                    final TriggerConfig[] triggers) {
        if (property == null) throw new IllegalArgumentException();
        this.property = property;

        this.datapoints = new ArrayList<AylaDatapoint>();
        if (datapoints != null) {
            Collections.addAll(this.datapoints, datapoints);
        }

        this.triggers = new ArrayList<TriggerConfig>();
        if (triggers != null) {
            Collections.addAll(this.triggers, triggers);
        }
    }

    public AylaDatapoint[] getDatapoints() {
        AylaDatapoint[] zeroLength = new AylaDatapoint[0];
        if (datapoints == null) return zeroLength;
        return datapoints.toArray(zeroLength);
    }

    public String getPropertyName() {
        return property.getName();
    }

    public AylaProperty getProperty() {
        return property;
    }

    public TriggerConfig[] getTriggers() {
        TriggerConfig[] zeroLength = new TriggerConfig[0];
        if (triggers == null) return zeroLength;
        return triggers.toArray(zeroLength);
    }

    /**
     * Replaces the contents. A null array throws NullPointerException after the list has already
     * been cleared.
     */
    public void setDatapoints(final AylaDatapoint[] datapoints) {
        this.datapoints.clear();
        Collections.addAll(this.datapoints, datapoints);
    }

    public void setTriggers(final TriggerConfig[] triggers) {
        this.triggers.clear();
        Collections.addAll(this.triggers, triggers);
    }
}
