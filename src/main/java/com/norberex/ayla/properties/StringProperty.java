/*
 * Holds one string parameter read through CachedProperty from its named Ayla property and written
 * back trimmed under the same name.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyUtils;

import java.util.Map;

public class StringProperty extends CachedProperty<String> {
    public StringProperty(int code, String propertyName) {
        super(code, propertyName);
        }

    @Override
    protected boolean readProperty(AylaProperty property) {
        return updateValue(PropertyUtils.getPropertyString(property));
        }

    @Override
    public void writeTo(Map<String, String> destination, BatchPushWriter writer) {
        // A null map or value writes nothing, so a value that becomes null leaves any earlier
        // entry in the map.
        if (destination != null && value != null)
            destination.put(propertyName, value.trim());
        }

    @Override
    public boolean setValue(Object v) {
        return updateValue((String)v);
        }
    }
