/*
 * Keeps log entries newest first by re-sorting the caller's list on every add, then trimming it to
 * a fixed capacity.
 */
package com.norberex.boiler;

import java.util.Collections;
import java.util.List;

public class BoundedLog {
    private final List<LogEntry> entries;
    private final int maxSize;

    /**
     * Keeps the given list itself, so that list is sorted and trimmed in place. With a maxSize of
     * 0, the log is empty again after each add.
     */
    public BoundedLog(List<LogEntry> entries, int maxSize) {
        if (entries == null) {
            throw new IllegalArgumentException();
        }

        if (maxSize < 0) {
            throw new IllegalArgumentException();
        }

        this.maxSize = maxSize;
        this.entries = entries;
    }

    public int size() {
        return entries.size();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BoundedLog)) {
            return false;
        }

        BoundedLog other = (BoundedLog) o;
        // Equality and hash depend only on the entries, so two logs with equal lists but different
        // capacities are equal.
        return entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    public LogEntry getEntry(int index) {
        return entries.get(index);
    }

    public void addEntry(LogEntry entry) {
        entries.add(entry);
        Collections.sort(entries);

        // When over capacity, drops the last entry, which after sorting is the oldest or a
        // null-timestamped one.
        if (entries.size() > maxSize) {
            entries.remove(entries.size() - 1);
        }
    }
}
