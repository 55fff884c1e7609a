package com.norberex.boiler;

import android.util.Base64;
import android.util.SparseIntArray;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import app.log.AppLog;

/**
 * Parses a batch push string. The first 32 characters are base64 for a 16-byte GUID followed by an
 * 8-byte little-endian timestamp in seconds. The rest is base64 for a one-byte entry count followed
 * by entries of a one-byte address and a two-byte little-endian signed value. Where an address
 * repeats, the last value wins.
 */
public class BatchPushString {
    public final byte[] bytes;
    private final SparseIntArray values;

    /**
     * Initializes a batch push string.
     * @param string String encoded according to the format described in the class overview.
     */
    public BatchPushString(String string) {
        // Fewer than 32 characters cannot hold the header, so the input is rejected before any
        // decoding.
        if (string == null || string.length() < 32) {
            throw new NumberFormatException("Base64 string is null or smaller than 32 bytes");
        }

        // 32 base64 characters decode to 24 bytes: 16 GUID bytes plus an 8-byte timestamp.
        String header = string.substring(0, 32);
        byte[] bytes = Base64.decode(header, Base64.DEFAULT);

        if (bytes == null) {
            throw new NumberFormatException(
                    String.format(Locale.getDefault(),
                            "Could not decode base64 string '%s'", string));
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // The timestamp and every value in the body are read little-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        this.bytes = new byte[16];
        buffer.get(this.bytes, 0, 16);

        // The 8-byte timestamp is not used. It is still read, so a header too short to hold it
        // throws BufferUnderflowException.
        buffer.getLong();

        String base64 = string.substring(32);

        // An empty body is rejected. A body that fails to decode is only logged and leaves no
        // values.
        if (base64.length() == 0) {
            throw new NumberFormatException("Missing body in base64 string");
        }

        SparseIntArray newValues = new SparseIntArray();

        ByteBuffer valuesBuffer = null;

        try {
            bytes = Base64.decode(base64, Base64.DEFAULT);
            if (bytes != null) {
                valuesBuffer = ByteBuffer.wrap(bytes);
                valuesBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }
        } catch (Exception ex) {
            AppLog.errorAndRecord("BatchPushString",
                    String.format("Invalid base64 encoding for batch push string (%s)",
                            ex.getMessage()));
        }

        if (valuesBuffer != null) {
            try {
                // Masked to 0..255 so that counts above 127 are not read as negative.
                short entries = (short) (valuesBuffer.get() & 0xff);

                for (int i = 0; i < entries; i++) {
                    // Addresses are masked to 0..255 as well. Values keep their sign from
                    // getShort.
                    int pid = valuesBuffer.get() & 0xff;
                    short value = valuesBuffer.getShort();
                    // put replaces any earlier value for the same address, so the last one wins.
                    newValues.put(pid, value);
                }

            } catch (BufferUnderflowException ex) {
                AppLog.errorAndRecord("BatchPushString",
                        "Buffer underflow parsing batch push string");
                // A body that ends early discards every entry read so far, so no partial result is
                // kept.
                newValues.clear();
            }
        }

        values = newValues;
    }

    /**
     * Gets the value associated with the PID in the string. If no value for the PID was sent in
     * the batch push string, this method returns null.
     * @param pid Parameter ID of the PID to retrieve.
     * @return If a value was included in the batch push string, that value. Otherwise null.
     */
    public Integer getValue(int pid) {
        if (values == null) {
            return null;
        }

        // indexOfKey is negative when the key is absent. Returning null then keeps a missing value
        // distinct from 0.
        int index = values.indexOfKey(pid);

        if (index < 0) {
            return null;
        }

        return values.valueAt(index);
    }
}
