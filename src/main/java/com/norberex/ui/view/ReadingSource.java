/*
 * Describes readings by unit index: a label, a ReadingUnit kind and a Boolean enabled flag.
 */
package com.norberex.ui.view;

public interface ReadingSource {

  String getLabel(int unitIndex);

  ReadingUnit getUnit(int unitIndex);

  Boolean isEnabled(int unitIndex);

  enum ReadingUnit {
    TEMPERATURE,
    RPM,
    VOLTS,
    PERCENT,
    ON_OFF,
    COUNTER,
  }

}
