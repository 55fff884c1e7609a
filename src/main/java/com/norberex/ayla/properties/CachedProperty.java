/*
 * Base for properties bound to a single named Ayla property. parseProperties looks the name up and
 * ignores an absent entry, a null value, or a value equal to the one cached from the last accepted
 * read. Otherwise it caches the new raw value and hands the property to the subclass's
 * readProperty for conversion.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.PropertyMap;
import com.norberex.boiler.BoilerPropertyParseException;

public abstract class CachedProperty<T> extends Property<T> {
    public final String propertyName;

    /**
     * Set before readProperty runs, so a value whose conversion throws is still treated as already
     * seen on the next call.
     */
    private Object lastValue;

    CachedProperty(int code, String propertyName) {
        super(code);
        if (propertyName == null)
            throw new IllegalArgumentException();
        this.propertyName = propertyName;
        }

    protected abstract boolean readProperty(AylaProperty property) throws BoilerPropertyParseException;

    @Override
    public boolean parseProperties(PropertyMap properties) throws BoilerPropertyParseException {
        AylaProperty aylaProperty = properties.get(propertyName);
        if (aylaProperty == null)
            return false; // Property not present
        Object oldValue = lastValue;
        Object newValue = aylaProperty.getValue();
        if (newValue == null)
            return false; // No value
        if (oldValue != null && oldValue.equals(newValue))
            return false; // No change
        lastValue = newValue;
        return readProperty(aylaProperty);
        }

    @Override
    public String toString() {
        return String.format("%s %s", propertyName, getValue());
        }
    }
