/*
 * Orders log entries by their own compareTo for the auto-refresh merge's TreeSet, which drops
 * entries that compare equal.
 */
package com.norberex.ayla.boiler;

import com.norberex.boiler.LogEntry;

import java.util.Comparator;

class EntryComparator implements Comparator<LogEntry> {
    EntryComparator(AylaDevice2.AutoRefreshListener listener) {}

    @Override
    public int compare(LogEntry a, LogEntry b) {
        return a.compareTo(b);
    }
}
