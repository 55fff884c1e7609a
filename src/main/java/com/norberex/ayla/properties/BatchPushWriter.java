package com.norberex.ayla.properties;

import android.util.Base64;
import android.util.SparseIntArray;

import app.log.AppLog;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Collects property values by code for a batch push. The value is sent as a
 * Base64-encoded binary string: a single byte holding the number of entries,
 * followed for each entry by a one-byte property code and a two-byte
 * little-endian property value.
 */
public class BatchPushWriter extends StringProperty {

	private final SparseIntArray values = new SparseIntArray();

	public BatchPushWriter() {
		super(0, "rwPropertyPush");
	}

	public void clear() { values.clear(); }

	/**
	 * @return The internal values as a sparse array
	 */
	public SparseIntArray getValues() { return values; }

	@Override
	public String getValue() {
		final SparseIntArray values = this.values;
		if (values == null) throw new IllegalArgumentException();
		// Build the batch push buffer
		final String dpBatch;
		final int numProperties = values.size();
		if (numProperties == 0) {
			// An empty writer yields null, not "", so callers can tell "nothing to push" apart
			// from the overflow result below.
			dpBatch = null;
		} else {
			// 1024 bytes hold at most 341 entries (1 + 3 × 341 = 1024). More than that overflows,
			// which is logged, and "" is returned.
			ByteBuffer out = ByteBuffer.allocate(1024);
			out.order(ByteOrder.LITTLE_ENDIAN);
			try {
				out.put((byte) numProperties);
				for (int i = 0; i < numProperties; i++) {
					int key = values.keyAt(i);
					// Codes are cut to one byte and values to two. For example, value 0x1234 is
					// written as bytes 34 12.
					out.put((byte)key);
					out.putShort((short)values.get(key));
				}
			} catch(BufferOverflowException e) {
				AppLog.errorAndRecord("BatchPushString", "Buffer overflow creating batch write string");
				return "";
			}
			dpBatch = Base64.encodeToString(out.array(), 0, out.position(), Base64.DEFAULT);
		}
		return dpBatch;
	}

	public void put(int propertyCode, Integer value) {
		// A null value removes the code so that it is not sent at all.
		if (value == null) values.delete(propertyCode);
		else values.put(propertyCode, value);
	}

    public Integer get(int propertyCode) {
        // SparseIntArray.get returns 0 for a missing key, so indexOfKey is what separates "absent"
        // (null) from a stored zero.
        int index = values.indexOfKey(propertyCode);
        if (index < 0) return null;
        else return values.valueAt(index);
    }
}
