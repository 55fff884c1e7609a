package com.norberex.boiler;

/**
 * Holds two boolean status flags, A and B.
 */
public class StatusFlags {

    private final boolean flagA;
    private final boolean flagB;

    /**
     * Create an object to hold the provided status flags.
     * @param a Status of flag 'A'.
     * @param b Status of flag 'B'.
     */
    public StatusFlags(boolean a, boolean b) {
        flagA = a;
        flagB = b;
    }

    /**
     * Returns true when either flag or both flags are set.
     */
    public boolean isAnySet() {
        // False only when both flags are clear.
        return flagA || flagB;
    }

    /**
     * Only flag A has a getter. Flag B can be observed only through isAnySet and equals.
     */
    public boolean getFlagA() {
        return flagA;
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
            return other.flagA == flagA && other.flagB == flagB;
        }
    }
}
