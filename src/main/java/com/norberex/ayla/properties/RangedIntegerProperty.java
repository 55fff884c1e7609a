/*
 * Integer parameter decoded as signed 16-bit whose values outside -140 to 400 are stored as null.
 */
package com.norberex.ayla.properties;

import com.norberex.ayla.NumericalPropertyDecoder;

public class RangedIntegerProperty extends IntegerProperty {
    public RangedIntegerProperty(int code, String propertyName) {
        super(code, propertyName, true);
        }

    @Override
    public boolean updateValue(Integer newValue) {
        // Every update path in IntegerProperty calls this override, so e.g. -150 or 401 becomes
        // null while -140 and 400 are kept.
        return super.updateValue(newValue != null && (newValue < -140 || newValue > 400) ? null : newValue);
        }

    @Override
    public SetResult parseBytes(byte[] bytes) {
        if (bytes == null)
            return SetResult.InvalidArgument;
        return resultOf(updateValue(NumericalPropertyDecoder.readSigned16(bytes, code)));
        }
    }
