/*
 * Pairs a delivery channel with an address string. The constructor rejects a null channel with
 * IllegalArgumentException and turns a null address into an empty one, so the getters, equals and
 * hashCode never meet null fields.
 */
package com.norberex.boiler;

/**
 * Represents a notification tied to an email address or phone number.
 *
 */
public class Notification {

    private final NotificationChannel channel;
    private final String address;

    public Notification(NotificationChannel channel, String address) {
        super();

        if(channel == null) {
            throw new IllegalArgumentException();
        } else if(address == null) {
            address = "";
        }

        this.channel = channel;
        this.address = address;
    }

    public NotificationChannel getChannel() {
        return this.channel;
    }

    public String getAddress() {
        return this.address;
    }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof Notification)) {
            return false;
        }

        Notification otherNotification = (Notification)other;
        // Addresses compare ignoring case, so "A" and "a" on the same channel count as one
        // notification.
        return this.channel == otherNotification.channel && this.address.equalsIgnoreCase(otherNotification.address);
    }

    @Override
    public int hashCode() {
        // Lowercasing with the root locale gives "A" and "a" the same hash, as equals requires.
        return 31 * channel.hashCode() + address.toLowerCase(java.util.Locale.ROOT).hashCode();
    }

    /**
     * Represents the way in which notifications are sent.
     *
     */
    public enum NotificationChannel {

        EMAIL,

        SMS

    }

}
