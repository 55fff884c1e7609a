/*
 * Holds one immutable sensor reading: an integer value plus valid and flagged booleans. Equality
 * and hashing use all three fields, so readings match only when value, validity and flag all
 * agree.
 */
package com.norberex.boiler;

/**
 * Represents a sensor measurement: the raw reading, whether the reading is valid and
 * whether it has been flagged.
 *
 */
public class Measurement {

    private final int value;
    private final boolean valid;
    private final boolean flagged;

    public Measurement(int value, boolean valid, boolean flagged) {
        super();
        this.valid = valid;
        this.value = value;
        this.flagged = flagged;
    }

    public int getValue() { return this.value; }

    public boolean isValid() { return this.valid; }

    public boolean isFlagged() { return this.flagged; }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof Measurement)) {
            return false;
        }

        Measurement o = (Measurement)other;
        return this.value == o.value && this.valid == o.valid && this.flagged == o.flagged;
    }

    @Override
    public int hashCode() {
        // Folds each boolean in as 0 or 1 with multiplier 31; for example, value 5, valid and not
        // flagged gives (5*31+1)*31+0 = 4836.
        int result = this.value;
        result = 31 * result + (this.valid ? 1 : 0);
        result = 31 * result + (this.flagged ? 1 : 0);
        return result;
    }

}
