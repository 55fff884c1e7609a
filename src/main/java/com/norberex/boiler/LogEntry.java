/*
 * Holds one timestamped key/value log record. Records order newest first, with null timestamps
 * last, and BoundedLog relies on this order to trim from the end.
 */
package com.norberex.boiler;

import android.text.TextUtils;

public class LogEntry implements Comparable<LogEntry> {

    private final Long timestamp;
    private final String key;
    private final String value;

    public LogEntry(Long timestamp, String key, String value) {
        this.timestamp = timestamp;
        this.key = key;
        this.value = value;
    }

    @Override
    public int compareTo(LogEntry o) {
        if (timestamp == null) {
            if (o.timestamp == null) {
                return 0;
            } else {
                return 1;
            }
        } else if (o.timestamp == null) {
            return -1;
        } else if (timestamp > o.timestamp) {
            return -1;
        } else if (timestamp < o.timestamp) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof LogEntry)) {
            return false;
        }

        LogEntry entry = (LogEntry) o;
        // TextUtils.equals treats two nulls as equal, which matches the null handling in hashCode.
        return (timestamp == null ? entry.timestamp == null : timestamp.equals(entry.timestamp)) &&
                TextUtils.equals(key, entry.key) &&
                TextUtils.equals(value, entry.value);
    }

    @Override
    public int hashCode() {
        int result = timestamp != null ? timestamp.hashCode() : 0;
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    public String getValue() {
        return value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        // The timestamp is left out of the text.
        return String.format("%s: %s", key, value);
    }
}
