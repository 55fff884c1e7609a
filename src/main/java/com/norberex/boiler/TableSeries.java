package com.norberex.boiler;

import com.norberex.ui.views.LineGraphPlot;

/**
 * Represents a plotted series backed by a parameter curve table.
 *
 */
public class TableSeries implements LineGraphPlot.DataSeries {

    private final CurveTable table;
    private final int index;
    private final int curveId;

    private Integer limit;

    public float scale;

    /**
     * Constructs a table series. The table series does not "own" the curve table, that is,
     * the table series does not take ownership of the table&mdash;this distinction is
     * made in {@link #equals(Object)} to judge for equivalency between series.
     *
     * @param table the table which this series represents
     * @param paramId the parameter ID, used for comparison
     * @param index the chart index, used for comparison
     */
    public TableSeries(CurveTable table, int paramId, int index) {
        super();

        // The table must be non-null and carry the same curve ID as paramId, otherwise
        // construction throws.
        if(table == null) {
            throw new IllegalArgumentException();
        } else if(table.getCurveId() != paramId) {
            throw new IllegalArgumentException("parameter IDs do not match");
        }

        // The table is kept by reference, so changes to it show up in this series.
        this.table = table;
        this.index = index;
        this.curveId = paramId;
        // A new series starts with scale 1 and no cap.
        this.scale = 1;
        this.limit = null;
    }

    /**
     * Gets the {@code CurveTable} which this table series represents. Do not modify.
     *
     * @return the table represented by this table series
     */
    public CurveTable getTable() { return this.table; }

    /**
     * Returns the ID of the parameter.
     *
     * @return the ID of the parameter
     */
    public int getCurveId() { return this.curveId; }

    public int getPointCount() { return this.table.getPointCount(); }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof TableSeries)) {
            return false;
        }

        TableSeries o = (TableSeries)other;
        // Tables are compared by content through CurveTable.equals, so two distinct but equal
        // tables still match.
        return o.curveId == this.curveId && o.index == this.index && o.table.equals(this.table);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * curveId + index) + table.hashCode();
    }

    // scaled value, capped at the limit when one is set
    @Override
    public int getValueAt(int i) {
        // The float product is truncated toward zero. A raw value of 150 at scale 0.5 gives 75,
        // and with a limit of 70 the result is 70. Only an upper cap applies; there is no lower
        // bound.
        int value = (int)(this.table.getValueAt(i) * this.scale);
        return this.limit == null ? value : (value > this.limit ? this.limit : value);
    }

    public long getTimeAt(int i) { return this.table.getTimeAt(i); }

    /**
     * Passing null removes the cap.
     */
    public void setLimit(Integer limit) { this.limit = limit; }

}
