package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.IgnitionStatus;

import java.util.Map;

/**
 * Read-only counters under code 456: four total counts and four non-total counts, none ever below
 * zero.
 */
public class CounterProperty extends Property<IgnitionStatus> {
    public CounterProperty() {
        super(456); // Ayla Parameter #456
        }

    @Override
    public boolean setValue(Object v) {
        return updateValue((IgnitionStatus)v);
        }

    /**
     * Left empty, so these counts are never written back.
     */
    @Override
    public void writeTo(Map<String, String> destination, BatchPushWriter writer) {
        }

    @Override
    public boolean parseProperties(PropertyMap properties) {
        Integer avg_all_pon = readNonNegative(properties.get("roCountTotalPowered"));
        Integer avg_all_run = readNonNegative(properties.get("roCountTotalRunning"));
        Integer avg_all_ign = readNonNegative(properties.get("roCountTotalIgnAtt"));
        Integer avg_all_ign_s = readNonNegative(properties.get("roCountTotalIgnSuc"));

        Integer avg_pub_pon = readNonNegative(properties.get("roCountPowered"));
        Integer avg_pub_run = readNonNegative(properties.get("roCountRunning"));
        Integer avg_pub_ign = readNonNegative(properties.get("roCountIgnAtt"));
        Integer avg_pub_ign_s = readNonNegative(properties.get("roCountIgnSuc"));

        // Arguments alternate between the two groups, each pair being (non-total, total).
        return updateValue(new IgnitionStatus(avg_pub_pon, avg_all_pon, avg_pub_run, avg_all_run, avg_pub_ign,
                avg_all_ign,avg_pub_ign_s,avg_all_ign_s));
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

    private static int readNonNegativeAt(byte[] bytes, int offset) {
        Integer v = NumericalPropertyDecoder.readInt32(bytes, offset);
        if (v == null)
            return 0;
        return Math.max(v, 0);
        }

    @Override
    public SetResult parseBytes(byte[] bytes) {
        if (bytes == null)
            return SetResult.InvalidArgument;
        // Fixed byte offsets: the totals are read at 282 to 288 and the others at 343 to 349, in a
        // different order from the named properties.
        Integer avg_all_pon = readNonNegativeAt(bytes,286);
        Integer avg_all_run = readNonNegativeAt(bytes,288);
        Integer avg_all_ign = readNonNegativeAt(bytes,282);
        Integer avg_all_ign_s = readNonNegativeAt(bytes,284);

        Integer avg_pub_pon = readNonNegativeAt(bytes,347);
        Integer avg_pub_run = readNonNegativeAt(bytes,349);
        Integer avg_pub_ign = readNonNegativeAt(bytes,343);
        Integer avg_pub_ign_s = readNonNegativeAt(bytes,345);

        return resultOf(updateValue(new IgnitionStatus(avg_pub_pon, avg_all_pon, avg_pub_run, avg_all_run, avg_pub_ign,
                avg_all_ign,avg_pub_ign_s,avg_all_ign_s)));
        }
    }
