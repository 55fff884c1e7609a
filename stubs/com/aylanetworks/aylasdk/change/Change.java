// Stand-in for the Ayla Networks SDK's Change: the base of the change notices that the stand-in
// cloud posts to device and device-manager listeners.
package com.aylanetworks.aylasdk.change;

public class Change {
    /**
     * The project maps these by ordinal (0 = Field, 2 = Property), so the order must not change.
     */
    public enum ChangeType {
        Field,
        List,
        Property
    }

    private final ChangeType type;

    protected Change(ChangeType type) {
        this.type = type;
    }

    public ChangeType getType() {
        return type;
    }
}
