// Stand-in for the Ayla Networks SDK's AylaShare: a device of the stand-in cloud shared by its
// owner with another user's e-mail, read-only ("read") or not ("write").
package com.aylanetworks.aylasdk;

public class AylaShare {
    /** Set when the cloud stores the share. */
    String id;
    /** E-mail of the user who made the share; set when the cloud stores it. */
    String ownerEmail;
    private final String userEmail;
    private final String resourceId;
    private String operation;

    AylaShare(String userEmail, String operation, String resourceId) {
        this.userEmail = userEmail;
        this.operation = operation;
        this.resourceId = resourceId;
    }

    AylaShare(AylaShare other) {
        this(other.userEmail, other.operation, other.resourceId);
        this.id = other.id;
        this.ownerEmail = other.ownerEmail;
    }

    public String getId() {
        return id;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
