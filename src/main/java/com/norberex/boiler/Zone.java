package com.norberex.boiler;

/**
 * Representation of a heating zone of the boiler.
 *
 */
public class Zone {

    private final ZoneType type;
    private final boolean lockedOut;
    private final boolean on;

    /**
     * Constructs a new {@code Zone}.
     *
     * @param type the type of the zone
     * @param lockedOut whether the zone is locked out
     * @param on whether the zone is on
     */
    public Zone(ZoneType type, boolean lockedOut, boolean on) {
        super();
        // A null type throws. Use ZoneType.NONE for a zone that has not been defined.
        if(type == null) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.lockedOut = lockedOut;
        this.on = on;
    }

    /**
     * Gets the type of the {@code Zone}.
     *
     * @return the type of the zone
     */
    public ZoneType getType() { return this.type; }

    /**
     * Tells if the zone is locked out.
     *
     * @return {@code true} if the zone is locked out, {@code false} otherwise
     */
    public boolean isLockedOut() { return this.lockedOut; }

    /**
     * Tells if the zone is on.
     *
     * @return {@code true} if the zone is on, {@code false} otherwise
     */
    public boolean isOn() { return this.on; }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof Zone)) {
            return false;
        }

        Zone otherZone = (Zone)other;
        // Equality needs the same type, lockout state and on state. Two zones of the same
        // type that differ only in lockedOut are not equal.
        return this.type == otherZone.type && this.lockedOut == otherZone.lockedOut && this.on == otherZone.on;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * type.hashCode() + (lockedOut ? 1 : 0)) + (on ? 1 : 0);
    }

    /**
     * Stores the types of the {@code Zone}
     */
    public enum ZoneType {

        /**
         * A space heat zone.
         */
        SPACE_HEAT,

        /**
         * A hot water zone.
         */
        HOT_WATER,

        /**
         * The frost protection zone.
         */
        FROST_PROTECTION,

        /**
         * A zone that hasn't been defined.
         */
        NONE

    }

}
