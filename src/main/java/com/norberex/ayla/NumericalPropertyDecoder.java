package com.norberex.ayla;

import android.util.Base64;

import app.log.AppLog;
import com.aylanetworks.aylasdk.AylaProperty;

/**
 * Decodes the base64 "roNumericalProperties" blob and reads its 2-byte records by batch push ID.
 */
public class NumericalPropertyDecoder {
	/**
	 Get the numerical values blob. Must have already been fetched
	 @param aMap The AylaPropertyMap for this device
	 @return the data, or null if it's not available
	 */
	public static byte[] loadNumericalProperties(final PropertyMap aMap) {
		if (aMap == null) {
			return null;
		}

		// Returns null both when the property is absent and when its string is empty or not valid
		// base64.
		final AylaProperty numericalProp = aMap.get("roNumericalProperties");
		if (numericalProp == null) {
			return null;
		}

		final String base64 = PropertyUtils.getPropertyString(numericalProp);

		return decodeBase64(base64);
	}

	/**
	 Read the next 4 bytes as an int
	 @param aBatchId The batch push ID of the property
	 @return the data, or null if the index doesn't exist or there aren't enough characters after it
	 */
	@SuppressWarnings("unused")
	public static Integer readInt32(final byte[] aBuffer, final int aBatchId) {
		// Two consecutive IDs form one value, and the lower ID holds the low half. For example,
		// 0x1234 and 0x0001 give 0x00011234 = 70196.
		final Integer lower = readUnsigned16(aBuffer, aBatchId);
		final Integer upper = readUnsigned16(aBuffer, aBatchId + 1);

		if ((lower == null) || (upper == null)) {
			return null;
		}

		return lower + (upper << 16);
	}

	/**
	 Read the next 2 bytes as an unsigned 16 bit int
	 @param aBatchId The batch push ID of the property
	 @return the data, or null if the index doesn't exist
	 */
	public static Integer readUnsigned16(final byte[] aBuffer, final int aBatchId) {
		final Integer offset = batchIdToOffset(aBuffer, aBatchId);
		if (offset == null) {
			return null;
		}

		// Little-endian: the first byte is the low byte. Masking with 0xFF stops sign extension,
		// so bytes 0x34, 0x12 give 4660.
		final int lower = aBuffer[offset] & 0xFF;
		final int upper = (aBuffer[offset + 1]) & 0xFF;

		return lower + (upper << 8);
	}

	/**
	 Read the next 2 bytes as a signed 16 bit int
	 @param aBatchId The batch push ID of the property
	 @return the data, or null if the index doesn't exist
	 */
	@SuppressWarnings("unused")
	public static Integer readSigned16(final byte[] aBuffer, final int aBatchId) {
		final Integer offset = batchIdToOffset(aBuffer, aBatchId);
		if (offset == null) {
			return null;
		}

		final int lower = aBuffer[offset] & 0xFF;
		// The high byte is left signed, so the result sign-extends. Bytes 0xFE, 0xFF give 254 +
		// (-256) = -2.
		final int upper = aBuffer[offset + 1];

		return lower + (upper << 8);
	}

	/**
	 * Maps a 1-based ID to a 0-based byte offset: ID 1 gives 8, ID 2 gives 10, ID 380 gives 766.
	 */
	private static Integer batchIdToOffset(final byte[] aBuffer, final int aBatchId) {
		// The first batch push ID starts at byte position 8 (1-indexed), and each
		// record is 2 bytes.
		final int offset = 8 + ((aBatchId - 1)*2);

		// Sanity check - the maximum batch push ID is 380
		if ((aBatchId < 1) || (aBatchId > 380)) {
			AppLog.errorAndRecord("com.norberex.ayla.o", "Invalid batch push ID: " + aBatchId);
			return null;
		}

		// Both bytes of the record must exist. For example, ID 1 needs a buffer of at least 10
		// bytes.
		if (((offset + 1) >= aBuffer.length)) {
			AppLog.warnMessage("com.norberex.ayla.o", "Batch push ID " + aBatchId + " is out of range");
			return null;
		}
		return offset;
	}

	public static byte[] decodeBase64(final String aEncodedString) {
		if ((aEncodedString == null) || aEncodedString.isEmpty()) {
			return null;
		}

		try {
			// Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which is
			// turned into null.
			return Base64.decode(aEncodedString, 0);
		} catch (IllegalArgumentException e) {
			AppLog.warnMessage("com.norberex.ayla.o", "Could not decode roNumericalProperties!");
			return null;
		}
	}
}
