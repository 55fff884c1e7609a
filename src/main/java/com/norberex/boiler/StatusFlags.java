package com.norberex.boiler;

/**
 * Holds two boolean status flags, space heat and hot water.
 */
public class StatusFlags {

    private final boolean spaceHeat;
    private final boolean hotWater;

    /**
     * Create an object to hold the provided status flags.
     * @param spaceHeat Status of the space-heat flag.
     * @param hotWater Status of the hot-water flag.
     */
    public StatusFlags(boolean spaceHeat, boolean hotWater) {
        this.spaceHeat = spaceHeat;
        this.hotWater = hotWater;
    }

    /**
     * Returns true when either flag or both flags are set.
     */
    public boolean isAnySet() {
        // False only when both flags are clear.
        return spaceHeat || hotWater;
    }

    /**
     * Only the space-heat flag has a getter. The hot-water flag can be observed only through
     * isAnySet and equals.
     */
    public boolean isSpaceHeat() {
        return spaceHeat;
    }

    /**
     * Tells whether another StatusFlags object has the same status flags as this object.
     * @param toCompare Object to compare.
     * @return True if and only if toCompare is a StatusFlags object with the same flags.
     */
    @Override
    public boolean equals(final Object toCompare) {
        if (toCompare == null) {
            return false;
        } else if (toCompare == this) {
            return true;
        } else if (!(toCompare instanceof StatusFlags)) {
            return false;
        } else {
            StatusFlags other = (StatusFlags) toCompare;
            // Two objects are equal exactly when both flags match. Flag order matters, so (true,
            // false) differs from (false, true).
            return other.spaceHeat == spaceHeat && other.hotWater == hotWater;
        }
    }

    @Override
    public int hashCode() {
        return 31 * (spaceHeat ? 1 : 0) + (hotWater ? 1 : 0);
    }
}
