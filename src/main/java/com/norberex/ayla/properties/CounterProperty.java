/*
 * Holds the boiler's ignition and runtime counters as one IgnitionStatus, filled either from eight
 * named Ayla properties or from a raw parameter byte buffer. Both paths read four lifetime totals
 * and four current counts, clamp each to a non-negative int, and pass them to the same
 * IgnitionStatus constructor through updateValue. writeTo writes nothing, so these counters only
 * flow in.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.IgnitionStatus;

import java.util.Map;

public class CounterProperty extends Property<IgnitionStatus> {
    public CounterProperty() {
        super(456); // Ayla Parameter #456
        }

    @Override
    public boolean setValue(Object v) {
        return updateValue((IgnitionStatus)v);
        }

    @Override
    public void writeTo(Map<String, String> destination, BatchPushWriter writer) {
        }

    @Override
    public boolean parseProperties(PropertyMap properties) {
        // Each counter is read on its own; one that reads as null becomes 0 instead of failing the
        // whole status.
        Integer totalPowerHours = readNonNegative(properties.get("roCountTotalPowered"));
        Integer totalRunningHours = readNonNegative(properties.get("roCountTotalRunning"));
        Integer totalIgnitionAttempts = readNonNegative(properties.get("roCountTotalIgnAtt"));
        Integer totalIgnitionSuccess = readNonNegative(properties.get("roCountTotalIgnSuc"));

        Integer powerHours = readNonNegative(properties.get("roCountPowered"));
        Integer runningHours = readNonNegative(properties.get("roCountRunning"));
        Integer ignitionAttempts = readNonNegative(properties.get("roCountIgnAtt"));
        Integer ignitionSuccess = readNonNegative(properties.get("roCountIgnSuc"));

        // The constructor takes each current count just before its total, pairing them differently
        // from the order they are read above.
        return updateValue(new IgnitionStatus(powerHours, totalPowerHours, runningHours, totalRunningHours, ignitionAttempts,
                totalIgnitionAttempts,ignitionSuccess,totalIgnitionSuccess));
        }

    /**
     * A null reading becomes 0 and negatives are clamped to 0, so IgnitionStatus never gets a null
     * or negative count.
     */
    private static int readNonNegative(AylaProperty i) {
        Integer v = PropertyUtils.getPropertyInteger(i);
        if (v == null)
            return 0;
        return Math.max(v, 0);
        }

    /**
     * Same clamping as readNonNegative, applied to a 32-bit value decoded from the byte buffer at
     * the given batch id.
     */
    private static int readNonNegativeAt(byte[] bytes, int batchId) {
        Integer v = NumericalPropertyDecoder.readInt32(bytes, batchId);
        if (v == null)
            return 0;
        return Math.max(v, 0);
        }

    @Override
    public SetResult parseBytes(byte[] bytes) {
        // A null buffer is rejected before any decoding and leaves the stored status untouched.
        if (bytes == null)
            return SetResult.InvalidArgument;
        // Fixed batch ids: the totals are read at 282 to 288 and the others at 343 to 349, in a
        // different order from the named properties.
        Integer totalPowerHours = readNonNegativeAt(bytes,286);
        Integer totalRunningHours = readNonNegativeAt(bytes,288);
        Integer totalIgnitionAttempts = readNonNegativeAt(bytes,282);
        Integer totalIgnitionSuccess = readNonNegativeAt(bytes,284);

        Integer powerHours = readNonNegativeAt(bytes,347);
        Integer runningHours = readNonNegativeAt(bytes,349);
        Integer ignitionAttempts = readNonNegativeAt(bytes,343);
        Integer ignitionSuccess = readNonNegativeAt(bytes,345);

        // resultOf turns updateValue's boolean into the SetResult returned to the caller.
        return resultOf(updateValue(new IgnitionStatus(powerHours, totalPowerHours, runningHours, totalRunningHours, ignitionAttempts,
                totalIgnitionAttempts,ignitionSuccess,totalIgnitionSuccess)));
        }
    }
