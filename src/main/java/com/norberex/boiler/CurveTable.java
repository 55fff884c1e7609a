package com.norberex.boiler;

import java.util.Arrays;

/**
 * Represents a parameter curve table.
 *
 */
public class CurveTable {

    private final long baseMs;
    private final int[] xValues;
    private final int[] yValues;
    private final int curveId;

    /**
     * Constructs a {@code CurveTable} with a parameter ID and all points in the series.
     *
     */
    public CurveTable(int curveId, long baseMs, int[] xValues, int[] yValues) {
        super();
        // Both arrays are required and must have equal length. Empty arrays are accepted and give
        // a table with zero points.
        if(xValues == null || yValues == null || xValues.length != yValues.length) {
            throw new IllegalArgumentException();
        }

        // The base is stored multiplied by 1000, so 3 becomes 3000. The copy constructor takes the
        // stored value and does not scale it again.
        this.baseMs = baseMs * 1000;
        // The arrays are kept by reference, not copied, so the sort below reorders the caller's
        // arrays. Later changes the caller makes to them also show through.
        this.xValues = xValues;
        this.yValues = yValues;
        this.curveId = curveId;

        // sort the series in ascending X-value order using an insertion sort
        int size = xValues.length;
        // Each y moves with its x. x {30,10,20} with y {3,1,2} becomes x {10,20,30} with y
        // {1,2,3}. The sort is stable, so points with equal x keep their input order.
        for(int i = 1; i < size; ++i) {
            int x = this.xValues[i];
            int y = this.yValues[i];

            int j = i - 1;
            while(j > -1 && this.xValues[j] > x) {
                this.xValues[j + 1] = this.xValues[j];
                this.yValues[j + 1] = this.yValues[j];
                --j;
            }

            this.xValues[j + 1] = x;
            this.yValues[j + 1] = y;
        }
    }

    public int getCurveId() { return this.curveId; }

    public int getPointCount() { return this.xValues.length; }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof CurveTable)) {
            return false;
        }

        CurveTable otherSeries = (CurveTable)other;
        if(this.curveId != otherSeries.curveId || this.baseMs != otherSeries.baseMs) {
            return false;
        }

        boolean xEqual = Arrays.equals(this.xValues, otherSeries.xValues);
        boolean yEqual = Arrays.equals(this.yValues, otherSeries.yValues);

        return xEqual & yEqual;
    }

    @Override
    public int hashCode() {
        int result = 31 * curveId + (int) (baseMs ^ (baseMs >>> 32));
        result = 31 * result + Arrays.hashCode(xValues);
        return 31 * result + Arrays.hashCode(yValues);
    }

    public long getTimeAt(int i) {
        // For x = 5 and a stored base of 2000, this returns 500 + 2000 = 2500.
        return (this.xValues[i] * 100) + this.baseMs;
    }
    public int getValueAt(int i) {
        return this.yValues[i];
    }

    /**
     * Constructs a new {@code CurveTable} with the same data as another, but with
     * a different parameter ID.
     *
     * @param curveId the ID of the parameter curve
     * @param other the other parameter series which this series will copy point data from
     */
    public CurveTable(int curveId, CurveTable other) {
        super();
        if(other == null) {
            throw new IllegalArgumentException();
        }
        this.baseMs = other.baseMs;
        // Shares the other table's already-sorted arrays, so no sort is needed here.
        this.xValues = other.xValues;
        this.yValues = other.yValues;
        this.curveId = curveId;
    }

}
