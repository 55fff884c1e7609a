/*
 * Contract for formatting a numeric reading either as a bare number or followed by its unit.
 */
package com.norberex.ui;

public interface ValueFormatter {
    String formatWithUnit(Number value);
    String formatValue(Number value);
}
