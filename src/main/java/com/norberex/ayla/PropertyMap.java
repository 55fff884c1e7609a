/*
 * Keeps AylaProperty objects by name, storing each one inside a PropertyWrapper so the datapoints
 * and triggers gathered for a property can sit beside it. The Map methods unwrap on the way out:
 * get, remove, values and the entries return bare properties, while getEntry hands out the wrapper
 * itself. Only the typed put(String, AylaProperty) carries an existing wrapper's datapoints and
 * triggers over to the new property. putAll and entry setValue start from empty lists.
 */
package com.norberex.ayla;

import com.aylanetworks.aylasdk.AylaProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class PropertyMap implements Map {
    /**
     * Keys are property names, and every value is a non-null wrapper because PropertyWrapper
     * rejects a null property.
     */
    private final Map<String, PropertyWrapper> wrappers;

    public PropertyMap() {
        this.wrappers = new HashMap<String, PropertyWrapper>();
    }

    public PropertyWrapper getEntry(final String name) {
        return wrappers.get(name);
    }

    @Override
    public void clear() {
        wrappers.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return wrappers.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // The match is made against the wrapped properties, not the wrappers, so passing a
        // PropertyWrapper finds nothing.
        if (value == null) return false;

        for (PropertyWrapper wrapper : wrappers.values()) {
            if (value.equals(wrapper.getProperty())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Set<Entry<String, AylaProperty>> entrySet() {
        // A new set is built on each call, but each adapter wraps a live entry of the underlying
        // map. So setValue on a returned entry changes this map, while adding to or removing from
        // the set does not.
        Set<Entry<String, PropertyWrapper>> set = wrappers.entrySet();
        Set<Entry<String, AylaProperty>> ret = new HashSet<Entry<String, AylaProperty>>(set.size());

        for (Entry<String, PropertyWrapper> entry : set) {
            ret.add(new EntryAdapter(entry));
        }
        return ret;
    }

    @Override
    public boolean isEmpty() {
        return wrappers.isEmpty();
    }

    @Override
    public Set<String> keySet() {
        // The HashMap's own key view is returned, so removing a key through it also removes that
        // wrapper.
        return wrappers.keySet();
    }

    @Override
    public Object put(Object key, Object value) {
        // A non-String key or non-AylaProperty value throws ClassCastException here.
        return put((String) key, (AylaProperty) value);
    }

    @Override
    public void putAll(Map map) {
        for (Object key : map.keySet()) {
            wrappers.put((String) key, new PropertyWrapper((AylaProperty)map.get(key), null, null));
        }
    }

    @Override
    public Object remove(final Object key) {
        PropertyWrapper removed = wrappers.remove(key);
        return removed == null ? null : removed.getProperty();
    }

    @Override
    public int size() {
        return wrappers.size();
    }

    @Override
    public Collection<AylaProperty> values() {
        // A fresh list is returned, so changes to it do not reach the map.
        ArrayList<AylaProperty> properties = new ArrayList<AylaProperty>();
        for (PropertyWrapper wrapper : wrappers.values()) {
            properties.add(wrapper.getProperty());
        }
        return properties;
    }

    public AylaProperty put(final String name, final AylaProperty property) {
        // Example: if "temp" already holds a wrapper with 3 datapoints, putting a new property
        // under "temp" builds a wrapper with those 3 datapoints and the old triggers, and returns
        // the old property. A new name gets empty lists and null is returned.
        PropertyWrapper replace = wrappers.get(name);
        if (replace == null) {
            wrappers.put(name, new PropertyWrapper(property, null, null));
            return null;
        } else {
            wrappers.put(name, new PropertyWrapper(property, replace.getDatapoints(), replace.getTriggers()));
            return replace.getProperty();
        }
    }

    @Override
    public AylaProperty get(Object key) {
        PropertyWrapper wrapper = wrappers.get(key);
        if (wrapper == null) {
            return null;
        } else {
            return wrapper.getProperty();
        }
    }

    /**
     * Presents a name-to-wrapper entry as a name-to-property entry for entrySet.
     */
    private static class EntryAdapter implements Entry {
        private final Entry<String, PropertyWrapper> entry;

        EntryAdapter(final Entry<String, PropertyWrapper> entry) {
            this.entry = entry;
        }

        @Override
        public Object getKey() {
            return entry.getKey();
        }

        @Override
        public Object getValue() {
            PropertyWrapper wrapper = entry.getValue();
            return wrapper == null ? null : wrapper.getProperty();
        }

        @Override
        public Object setValue(Object object) {
            AylaProperty property = (AylaProperty) object;
            PropertyWrapper replace = entry.getValue();
            AylaProperty rtn = replace == null ? null : replace.getProperty();
            // The replacement wrapper has empty datapoint and trigger lists, and a null object
            // fails in the PropertyWrapper constructor.
            entry.setValue(new PropertyWrapper(property, null, null));
            return rtn;
        }
    }
}
