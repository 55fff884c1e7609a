/*
 * An immutable value holding a boiler's eight runtime counters as ints, set once by the
 * constructor and read through getters. Two instances are equal when all eight counters match, and
 * hashCode hashes those same eight values, so two reads of the same counters compare and hash as
 * equal.
 */
package com.norberex.boiler;

/**
 * Runtime counters of a boiler: powered hours, running hours, ignition attempts and successful
 * ignitions, each since the last reset and in total.
 */
public class IgnitionStatus {

    private final int powerHours;
    private final int totalPowerHours;
    private final int runningHours;
    private final int totalRunningHours;
    private final int ignitionAttempts;
    private final int totalIgnitionAttempts;
    private final int ignitionSuccess;
    private final int totalIgnitionSuccess;

    /**
     * The arguments come in pairs, each since-reset count followed by its total. Swapping any two
     * ints still compiles, so callers must keep this order.
     */
    public IgnitionStatus(int powerHours, int totalPowerHours, int runningHours, int totalRunningHours,
                          int ignitionAttempts, int totalIgnitionAttempts, int ignitionSuccess,
                          int totalIgnitionSuccess) {
        super();
        this.powerHours = powerHours;
        this.totalPowerHours = totalPowerHours;
        this.runningHours = runningHours;
        this.totalRunningHours = totalRunningHours;
        this.ignitionAttempts = ignitionAttempts;
        this.totalIgnitionAttempts = totalIgnitionAttempts;
        this.ignitionSuccess = ignitionSuccess;
        this.totalIgnitionSuccess = totalIgnitionSuccess;
    }

    public int getPowerHours() { return powerHours; }

    public int getTotalPowerHours() { return totalPowerHours; }

    public int getRunningHours() { return runningHours; }

    public int getTotalRunningHours() { return totalRunningHours; }

    public int getIgnitionAttempts() { return ignitionAttempts; }

    public int getTotalIgnitionAttempts() { return totalIgnitionAttempts; }

    public int getIgnitionSuccess() { return ignitionSuccess; }

    public int getTotalIgnitionSuccess() { return totalIgnitionSuccess; }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. An instance of a subclass
        // can still compare as equal.
        if (!(obj instanceof IgnitionStatus)) {
            return false;
        }

        IgnitionStatus o = (IgnitionStatus) obj;
        return powerHours == o.powerHours && totalPowerHours == o.totalPowerHours && runningHours == o.runningHours
                && totalRunningHours == o.totalRunningHours && ignitionAttempts == o.ignitionAttempts
                && totalIgnitionAttempts == o.totalIgnitionAttempts && ignitionSuccess == o.ignitionSuccess
                && totalIgnitionSuccess == o.totalIgnitionSuccess;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode runs over the same eight fields that equals compares, so equal objects
        // always get equal hashes.
        return java.util.Arrays.hashCode(new int[] {powerHours, totalPowerHours, runningHours, totalRunningHours,
                ignitionAttempts, totalIgnitionAttempts, ignitionSuccess, totalIgnitionSuccess});
    }
}
