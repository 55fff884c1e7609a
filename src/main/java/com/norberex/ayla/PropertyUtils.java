/*
 * Reads typed values out of Ayla properties and datapoints, and turns the datapoints cached for
 * the "rwServiceNotes" property into sorted LogEntry records. getServiceNotes fetches the wrapper
 * through PropertyMap.getEntry, reads each datapoint as a string with getDatapointString, and
 * splits it into a title and a description. The getters return null instead of converting when a
 * value has another type.
 */
package com.norberex.ayla;

import android.util.TimeFormatException;

import com.aylanetworks.aylasdk.AylaDatapoint;
import com.aylanetworks.aylasdk.AylaProperty;
import com.norberex.boiler.LogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class PropertyUtils {
    /**
     * Returns an empty list when the property or its datapoints are absent. A datapoint is dropped
     * if it has a null value, an unparseable creation time, a non-string value or fewer than two
     * parts.
     */
    public static List<LogEntry> getServiceNotes(final PropertyMap properties) {
        final List<LogEntry> ret = new ArrayList<LogEntry>();
        final PropertyWrapper wrapper = properties.getEntry("rwServiceNotes");

        if (wrapper != null && wrapper.getDatapoints() != null) {
            for (AylaDatapoint datapoint : wrapper.getDatapoints()) {
                if (datapoint != null && datapoint.getValue() != null) {
                    LogEntry entry = null;
                    Long timestamp;

                    try {
                        // A datapoint whose creation time cannot be parsed is skipped.
                        timestamp = new DateTime(datapoint.getCreatedAt()).getMillis();
                    } catch (TimeFormatException | IllegalArgumentException e) {
                        continue;
                    }

                    String value = getDatapointString(datapoint);
                    if (value != null) {
                        // This is a regex for the literal three-bar separator. For example, "Pump
                        // check|||Replaced seal" gives the title "Pump check" and the description
                        // "Replaced seal"; any parts after the second are ignored.
                        String sep = "\\|\\|\\|";
                        String[] parts = value.split(sep);
                        if (parts.length >= 2) {
                            String title = parts[0].trim();
                            String description = parts[1].trim();
                            // A title of 51 characters is cut to its first 49, and a description
                            // over 800 characters is cut to 799 the same way.
                            if (title.length() > 50) {
                                title = title.substring(0, 49);
                            }
                            if (description.length() > 800) {
                                description = description.substring(0, 799);
                            }
                            entry = new LogEntry(timestamp, title, description);
                        }
                    }

                    if (entry != null) {
                        ret.add(entry);
                    }
                }
            }

            // Sort the log entries.
            Collections.sort(ret);
        }

        return ret;
    }

    /**
     * The value is cast, not converted, so an Integer value such as 5 yields null here, not "5".
     */
    public static String getPropertyString(final AylaProperty property) {
        String ret = null;
        if (property != null) {
            Object value = property.getValue();
            if (value != null) {
                try {
                    ret = String.class.cast(value);
                } catch (ClassCastException ignored) {
                }
            }
        }
        return ret;
    }

    public static String getDatapointString(final AylaDatapoint datapoint) {
        String ret = null;
        if (datapoint != null) {
            Object value = datapoint.getValue();
            if (value != null) {
                try {
                    ret = String.class.cast(value);
                } catch (ClassCastException ignored) {
                }
            }
        }
        return ret;
    }

    /**
     * Only an Integer value is returned; a String "5" or a Long yields null.
     */
    public static Integer getPropertyInteger(final AylaProperty property) {
        Integer ret = null;
        if (property != null) {
            Object value = property.getValue();
            if (value != null) {
                try {
                    ret = Integer.class.cast(value);
                } catch (ClassCastException ignored) {
                }
            }
        }
        return ret;
    }
}
