/*
 * An immutable description of one history curve that ties its parameter code to where the curve's
 * data is found. A null or -1 marks a source that the curve doesn't have.
 */
package com.norberex.ayla.properties;

/**
 * One history curve: its parameter code, the roHistoryAlert property that holds it (or null),
 * its key in the roHistoryAverage data (or -1) and its bit in a booleans property (or -1).
 */
public class HistoryConfig {
    public final int curveId;
    public final String propertyName;
    public final int averageIndex;
    public final int bit;

    public HistoryConfig(int curveId, String propertyName, int averageIndex, int bit) {
        this.curveId = curveId;
        this.propertyName = propertyName;
        this.averageIndex = averageIndex;
        this.bit = bit;
    }
}
