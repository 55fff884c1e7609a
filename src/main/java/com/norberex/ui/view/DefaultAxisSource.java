/*
 * Fallback ReadingSource that LineGraphView uses when no other source is set: it reports every
 * curve as an enabled temperature reading labelled "unknown" and ignores the graph passed in.
 */
package com.norberex.ui.view;

class DefaultAxisSource implements ReadingSource {
    DefaultAxisSource(LineGraphView lineGraphView) {    }

    @Override
    public ReadingUnit getUnit(int curveId) {
        return ReadingUnit.TEMPERATURE;
    }

    @Override
    public Boolean isEnabled(int curveId) {
        return true;
    }

    @Override
    public String getLabel(int curveId) {
        return "unknown";
    }
}
