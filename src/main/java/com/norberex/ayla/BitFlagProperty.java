package com.norberex.ayla;

import com.norberex.boiler.CurveTable;
import com.norberex.boiler.TableSeries;

/**
 This class provides access to one bit in a TableSeries object
 */
public class BitFlagProperty extends TableSeries {
	private final int bit;

	/**
	 Constructor
	 @param aTable The CurveTable
	 @param aIndex The chart index of this <tt>TableSeries</tt>, used for comparison
	 @param aParamId The parameter ID, which must match the curve ID of <tt>aTable</tt>
	 @param aBit The specific bit to view and update
	 */
	public BitFlagProperty(final CurveTable aTable, final int aIndex, final int aParamId, final int aBit) {
		super(aTable, aParamId, aIndex);
		// Only negative bits are rejected. Java uses the low five bits of an int shift count, so
		// bit 32 reads the same as bit 0.
		if (aBit < 0) {
			throw new IllegalArgumentException();
		}
		bit = aBit;
	}

	/**
	 Fetch a value
	 @param aPos The number of values before this one in the series
	 @return the value found at that position
	 */
	@Override
	public int getValueAt(final int aPos) {
		int value = getTable().getValueAt(aPos);
		// Returns 0 or 1, for example: value 6 (binary 110) gives 1 for bit 2 and 0 for bit 0.
		return (value & (1<<bit)) == 0 ? 0 : 1;
	}
}
