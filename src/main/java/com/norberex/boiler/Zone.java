package com.norberex.boiler;

/**
 * Representation of a heating zone of the boiler.
 *
 */
public class Zone {

    private final ZoneType type;
    private final boolean active;
    private final boolean override;

    /**
     * Constructs a new {@code Zone}.
     *
     * @param type the type of the zone
     * @param active determines if the zone is enabled
     * @param override whether the boiler enters override in the zone
     */
    public Zone(ZoneType type, boolean active, boolean override) {
        super();
        // A null type throws. Use ZoneType.NONE for a zone that has not been defined.
        if(type == null) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.active = active;
        this.override = override;
    }

    /**
     * Gets the type of the {@code Zone}.
     *
     * @return the type of the zone
     */
    public ZoneType getType() { return this.type; }

    /**
     * Tells if the zone is enabled.
     *
     * @return {@code true} if the zone is enabled, {@code false} otherwise
     */
    public boolean isActive() { return this.active; }

    /**
     * Tells if the boiler enters override or not in the zone.
     *
     * @return {@code true} if the boiler does enter override, {@code false} otherwise
     */
    public boolean isOverride() { return this.override; }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof Zone)) {
            return false;
        }

        Zone otherZone = (Zone)other;
        // Equality needs the same type, enabled state and override setting. Two zones of the same
        // type that differ only in active are not equal.
        return this.type == otherZone.type && this.active == otherZone.active && this.override == otherZone.override;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * type.hashCode() + (active ? 1 : 0)) + (override ? 1 : 0);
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
