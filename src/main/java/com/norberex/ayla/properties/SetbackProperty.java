/*
 * Represents one of fourteen setback time windows, seven in the HW zone and seven in the SH zone,
 * each with a start, an end and a skip flag. Start and end come from a 32-bit value at the
 * window's code, and the skip flag from a mask at parameter 163 shared by all windows, with SH
 * bits 0 to 6 and HW bits 7 to 13. applyValues builds the TimeWindow for both parseProperties and
 * parseBytes, and writeTo reverses it by editing this window's bit in the shared mask and writing
 * start and end to code and code + 1.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyMap;
import com.norberex.ayla.PropertyUtils;
import com.norberex.boiler.TimeWindow;

import java.util.Map;

public class SetbackProperty extends Property<TimeWindow> {
    private final SetbackZone zone;
    private final String propertyName;
    private final int bitIndex;
    /**
     * lastSkip and lastValue cache the raw inputs of the last applied read so applyValues can
     * ignore unchanged ones.
     */
    private Integer lastSkip;
    private Integer lastValue;
    /**
     * When false, writeTo computes the skip mask but leaves parameter 163 unwritten, writing only
     * start and end.
     */
    private boolean writeSkipBits;

    public enum SetbackZone { HW, SH }

    public SetbackProperty(int code, boolean writeSkipBits) {
        super(code);
        this.writeSkipBits = writeSkipBits;
        // Window codes step by two because each window occupies code and code + 1; any other code
        // throws.
        switch (code) {
            case 149: zone = SetbackZone.HW; bitIndex = 0; propertyName = "roSetbackHw1"; break;
            case 151: zone = SetbackZone.HW; bitIndex = 1; propertyName = "roSetbackHw2"; break;
            case 153: zone = SetbackZone.HW; bitIndex = 2; propertyName = "roSetbackHw3"; break;
            case 155: zone = SetbackZone.HW; bitIndex = 3; propertyName = "roSetbackHw4"; break;
            case 157: zone = SetbackZone.HW; bitIndex = 4; propertyName = "roSetbackHw5"; break;
            case 159: zone = SetbackZone.HW; bitIndex = 5; propertyName = "roSetbackHw6"; break;
            case 161: zone = SetbackZone.HW; bitIndex = 6; propertyName = "roSetbackHw7"; break;
            case 166: zone = SetbackZone.SH; bitIndex = 0; propertyName = "roSetbackSh1"; break;
            case 168: zone = SetbackZone.SH; bitIndex = 1; propertyName = "roSetbackSh2"; break;
            case 170: zone = SetbackZone.SH; bitIndex = 2; propertyName = "roSetbackSh3"; break;
            case 172: zone = SetbackZone.SH; bitIndex = 3; propertyName = "roSetbackSh4"; break;
            case 174: zone = SetbackZone.SH; bitIndex = 4; propertyName = "roSetbackSh5"; break;
            case 176: zone = SetbackZone.SH; bitIndex = 5; propertyName = "roSetbackSh6"; break;
            case 178: zone = SetbackZone.SH; bitIndex = 6; propertyName = "roSetbackSh7"; break;
            default:
                throw new IllegalArgumentException(String.format("Parameter ID %d not supported", code));
            }
        }

    @Override
    public void writeTo(Map<String, String> destination, BatchPushWriter writer) {
        if (value != null) {
            // The mask is read back from the writer, so bits already set there for other windows
            // are kept and only this window's bit changes.
            Integer skip = writer.get(163);
            int s = skip == null ? 0 : skip;
            if (value.isSkipped()) {
                switch (zone) {
                    // HW bits sit seven above SH bits, e.g. HW bitIndex 2 sets bit 9 (512) while
                    // SH bitIndex 2 sets bit 2 (4).
                    case HW: s = s | (1 << bitIndex << 7); break;
                    case SH: s = s | (1 << bitIndex); break;
                    }
                }
            else {
                switch (zone) {
                    case HW: s = s & ~(1 << bitIndex << 7); break;
                    case SH: s = s & ~(1 << bitIndex); break;
                    }
                }
            if (writeSkipBits) {
                writer.put(163, s);
                }
            writer.put(code, value.getStart());
            writer.put(code + 1, value.getEnd());
            }
        }

    @Override
    public boolean setValue(Object v) {
        return updateValue((TimeWindow)v);
        }

    @Override
    public boolean parseProperties(PropertyMap properties) {
        AylaProperty codeValue = properties.get(propertyName);
        if (codeValue == null)
            return false;

        Integer v = PropertyUtils.getPropertyInteger(codeValue);
        // The shared mask is read alongside the code value because a skip change alone also
        // changes this window.
        Integer skip = PropertyUtils.getPropertyInteger(properties.get("roSetbackSkip"));
        return applyValues(v, skip);
        }

    private boolean applyValues(Integer codeValue, Integer skip) {
        // A missing code value clears the window and the cached code value.
        if (codeValue == null) {
            lastValue = null;
            return updateValue(null);
            }

        // Only change the value if skip or the code value has changed.
        if ((lastSkip != null || skip != null) && (lastSkip == null || !lastSkip.equals(skip)) || !codeValue.equals(lastValue)) {
            lastSkip = skip;
            lastValue = codeValue;
            int s = skip == null ? 0 : skip;
            if (zone == SetbackZone.HW)
                s = s >> 7; // Shift over the HW skip data as necessary
            s = s & 0x7f; // Keep only the seven day bits
            // The 32-bit code value holds start in the lower 16 bits (code) and end in the upper 16
            // (code + 1), e.g. 1320 + (1800 << 16) gives start 1320 and end 1800.
            int start = codeValue & 0xffff;
            int end = (codeValue >> 16) & 0xffff;
            // E.g. skip 512 in the HW zone: 512 >> 7 = 4 and 4 & 0x7f = 4, so bitIndex 2 is
            // skipped and every other index is not.
            boolean isSkipped = (s & (1 << bitIndex)) != 0;
            return updateValue(new TimeWindow(start, end, isSkipped));
            }
        return false;
        }

    @Override
    public SetResult parseBytes(byte[] bytes) {
        if (bytes == null)
            return SetResult.InvalidArgument;
        Integer codeValue = NumericalPropertyDecoder.readInt32(bytes, code);
        // The mask is read as unsigned 16 bits, wide enough for its fourteen day bits.
        Integer skip = NumericalPropertyDecoder.readUnsigned16(bytes, 163);
        return resultOf(applyValues(codeValue, skip));
        }
    }
