// Stand-in for the Ayla Networks SDK's PropertyChange: names the device property whose value
// changed in the stand-in cloud.
package com.aylanetworks.aylasdk.change;

public class PropertyChange extends Change {
    private final String propertyName;

    public PropertyChange(String propertyName) {
        super(ChangeType.Property);
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
