/*
 * Holds seven TimeWindow slots and answers which window contains a given moment and which window
 * starts soonest after it. Slots are set by index and stay null until filled. Both lookups skip
 * null and empty windows, and only getActiveWindow also skips windows marked as skipped.
 */
package com.norberex.boiler;

import java.util.Calendar;

/**
 * Represents a one-week schedule via a seven-element array of times.
 */
public class WeekSchedule {

    private final TimeWindow[] windows = new TimeWindow[7];

    public TimeWindow getActiveWindow(Calendar time) {
        TimeWindow active = null;
        if (time == null) {
            active = null;
        } else {
            // One minute in milliseconds, used to turn the window's duration into an end time.
            long minute = 60 * 1000;
            long msTime = time.getTime().getTime();

            for (TimeWindow window : windows) {
                if (window == null) {
                    continue;
                } else if (!window.isNonEmpty() || window.isSkipped()) {
                    continue;
                }

                Calendar start = window.startOfWeekAt(time);
                long msStart = start.getTimeInMillis();
                // The end is start plus duration, not getEnd. For start 10000 and end 60, the
                // duration is 10080 - (10000 - 60) = 140, so the end lands 140 minutes after the
                // start, past the end of the week.
                long msEnd = msStart + (window.getDuration() * minute);

                // Both bounds are strict, so a moment exactly at a window's start or end does not
                // count as inside it.
                if (msStart < msTime && msEnd > msTime) {
                    active = window;
                    break;
                }
            }
        }

        return active;
    }

    public TimeWindow getNearestWindow(Calendar time) {
        TimeWindow nearest = null;
        if (time == null) {
            nearest = null;
        } else {
            long msTime = time.getTime().getTime();
            long delta = Long.MAX_VALUE;
            for (TimeWindow window : windows) {
                if (window == null) {
                    continue;
                } else if (!window.isNonEmpty()) {
                    continue;
                }

                Calendar start = window.nextStart(time);
                long msStart = start.getTimeInMillis();

                // nextStart pushes past starts into the next week, so test is never negative here.
                // A skipped window is still a candidate, just one week later.
                long test = msStart - msTime;

                // The strict comparison keeps the lower-index slot when two windows start at the
                // same moment.
                if (test < delta) {
                    delta = test;
                    nearest = window;
                }
            }
        }

        return nearest;
    }

    public int indexOf(final TimeWindow window) {
        int index = -1;
        if (window == null) {
            throw new IllegalArgumentException();
        } else {
            for (int i = 0; i < windows.length; i++) {
                // Matches by reference rather than equals, so an equal but separate TimeWindow
                // object gives -1.
                if (window == windows[i]) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    public void setWindow(TimeWindow window, int index) {
        if (index < 0 || index >= windows.length) {
            throw new IllegalArgumentException();
        } else {
            // A null window is accepted and empties the slot.
            windows[index] = window;
        }
    }

}
