// Stand-in for the Ayla Networks SDK's AylaDatapoint: one stored value of a stand-in cloud property
// with the time it was created.
package com.aylanetworks.aylasdk;

import java.util.Date;

public class AylaDatapoint {
    private final Object value;
    private final Date createdAt;

    AylaDatapoint(Object value, Date createdAt) {
        this.value = value;
        this.createdAt = createdAt;
    }

    public Object getValue() {
        return value;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
