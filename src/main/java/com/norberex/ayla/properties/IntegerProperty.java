/*
 * Holds one integer parameter that is read through CachedProperty from a named Ayla property or
 * decoded as an unsigned 16-bit value at its code in a byte buffer. On write it goes either to the
 * batch writer under its code or into the property map under its name, chosen by passThrough.
 */
package com.norberex.ayla.properties;

import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.ayla.NumericalPropertyDecoder;
import com.norberex.ayla.PropertyUtils;

import java.util.Map;

public class IntegerProperty extends CachedProperty<Integer> {
    /**
     * True for the public constructor; only same-package subclasses can choose map output instead.
     */
    private final boolean passThrough;

    public IntegerProperty(int code, String propertyName) {
        super(code, propertyName);
        passThrough = true;
        }

    IntegerProperty(int code, String propertyName, boolean passThrough) {
        super(code, propertyName);
        this.passThrough = passThrough;
        }

    @Override
    public boolean setValue(Object v) {
        return updateValue((Integer)v);
        }

    @Override
    protected boolean readProperty(AylaProperty property) {
        return updateValue(PropertyUtils.getPropertyInteger(property));
        }

    @Override
    public void writeTo(Map<String, String> destination, BatchPushWriter writer) {
        if (passThrough) {
            if (writer != null) {
                writer.put(code, value);
                }
            }
        else {
            if (value == null) {
                destination.remove(propertyName);
                }
            else {
                // Stored as a decimal string, e.g. 42 becomes "42".
                destination.put(propertyName, "" + value);
                }
            }
        }

    @Override
    public SetResult parseBytes(byte[] bytes) {
        if (bytes == null)
            return SetResult.InvalidArgument;
        return resultOf(updateValue(NumericalPropertyDecoder.readUnsigned16(bytes, code)));
        }
    }
