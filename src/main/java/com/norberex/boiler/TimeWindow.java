package com.norberex.boiler;

import java.util.Calendar;
import java.util.Locale;

/**
 * Represents a time window. The start and end fields represent minutes since the beginning of the
 * week, which starts on Sunday.
 */
public class TimeWindow implements Comparable {

    private final int start;
    private final int end;
    private final int duration;
    private final boolean skipped;

    /**
     * Initializes the window with the provided parameters.
     * @param start Start minutes.
     * @param end End minutes.
     * @param skipped True if this week's occurrence is skipped.
     */
    public TimeWindow(final int start, final int end, boolean skipped) {
        // Both ends are clamped to 0..10080, the number of minutes in a week (7 × 24 × 60).
        int clampedStart = Math.max(start, 0);
        int clampedEnd = Math.max(end, 0);
        this.start = Math.min(clampedStart, 10080);
        this.end = Math.min(clampedEnd, 10080);
        this.skipped = skipped;
        // Duration uses values clamped only at 0, so a window that wraps counts through the end of
        // the week. Example: start 10000, end 60 gives 10080 − 9940 = 140. Equal ends give 10080.
        this.duration = clampedStart < clampedEnd ? (clampedEnd - clampedStart)
                : (10080 - (clampedStart - clampedEnd));
    }

    /**
     * Tells whether two windows overlap in time. Windows that wrap past the end of the week are
     * split in two before comparing.
     * @param other A TimeWindow reference.
     * @return True if this window and other both span the same moment of time.
     */
    public boolean overlaps(TimeWindow other) {
        boolean overlaps = false;

        // A window with start after end wraps past the end of the week. It is split into
        // start..10080 and 0..end, and each half is compared.
        if (start > end) {
            TimeWindow first = new TimeWindow(start, 10080, false);
            TimeWindow second = new TimeWindow(0, end, false);
            overlaps = first.overlaps(other) || second.overlaps(other);
        } else if (other.start > other.end) {
            TimeWindow first = new TimeWindow(other.start, 10080, false);
            TimeWindow second = new TimeWindow(0, other.end, false);
            overlaps = first.overlaps(this) || second.overlaps(this);
        } else if (start < other.start) {
            if (end > other.start) {
                overlaps = true;
            }
        } else if (other.end > start) {
            overlaps = true;
        }

        return overlaps;
    }

    /**
     * Computes the start of this window within the week of the given moment of time.
     * @param time A Calendar object, which will have named fields cloned from it.
     * @return A Calendar representing the start of this window in the week of the given time.
     */
    public Calendar startOfWeekAt(Calendar time) {
        // Works on a clone so the caller's Calendar is left unchanged.
        Calendar sow = (Calendar) time.clone();
        sow.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // Zeroes the time of day; the start offset in minutes is then added to Sunday midnight.
        sow.set(Calendar.HOUR, 0);
        sow.set(Calendar.HOUR_OF_DAY, 0);
        sow.set(Calendar.MINUTE, 0);
        sow.set(Calendar.SECOND, 0);
        sow.set(Calendar.MILLISECOND, 0);
        sow.add(Calendar.MINUTE, start);
        return sow;
    }

    /**
     * Orders non-empty windows before empty ones, then by start time.
     */
    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException if o is not a TimeWindow.
        TimeWindow other = (TimeWindow) o;
        int compare = 0;
        if (equals(other)) {
            compare = 0;
        } else if (isNonEmpty()) {
            if (!other.isNonEmpty()) {
                compare = -1;
            } else if (start > other.start) {
                compare = 1;
            } else if (start < other.start) {
                compare = -1;
            } else {
                compare = tieBreak(other);
            }
        } else if (other.isNonEmpty()) {
            compare = 1;
        } else if (start > other.start) {
            compare = 1;
        } else if (start < other.start) {
            compare = -1;
        } else {
            compare = tieBreak(other);
        }

        return compare;
    }

    private int tieBreak(TimeWindow other) {
        if (end != other.end) {
            return end > other.end ? 1 : -1;
        }
        return skipped == other.skipped ? 0 : (skipped ? 1 : -1);
    }

    @Override
    public boolean equals(Object o) {
        boolean valid = false;
        if (o == null) {
            valid = false;
        } else if (o == this) {
            valid = true;
        } else if (!(o instanceof TimeWindow)) {
            valid = false;
        } else {
            TimeWindow window = (TimeWindow) o;
            // Duration is derived from start and end, so start, end and skipped fully decide
            // equality.
            valid = start == window.start && end == window.end && skipped == window.skipped;
        }

        return valid;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * start + end) + (skipped ? 1 : 0);
    }

    /**
     * Gets the span of the time window in minutes.
     * @return Minutes between start and end.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Gets the ending time expressed in minutes since Sunday.
     * @return Minutes between Sunday and the end of the window.
     */
    public int getEnd() {
        return end;
    }

    /**
     * Gets the starting time expressed in minutes since Sunday.
     * @return Minutes since Sunday at the start of the window.
     */
    public int getStart() {
        return start;
    }

    /**
     * Tells whether a window is nonempty.
     * @return True if the start and end of the window differ.
     */
    public boolean isNonEmpty() {
        return start != end;
    }

    public boolean isSkipped() {
        return skipped;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%d - %d", start, end);
    }

    /**
     * Computes the next start of this window at or after the given time, one week later still if
     * this week's occurrence is skipped.
     */
    public Calendar nextStart(final Calendar when) {
        // Clears the time fields instead of setting them to zero, then adds start minutes to
        // Sunday of the given week.
        Calendar sow = (Calendar) when.clone();
        sow.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        sow.clear(Calendar.HOUR);
        sow.clear(Calendar.AM_PM);
        sow.clear(Calendar.HOUR_OF_DAY);
        sow.clear(Calendar.MINUTE);
        sow.clear(Calendar.SECOND);
        sow.clear(Calendar.MILLISECOND);
        sow.add(Calendar.MINUTE, start);

        // A start already in the past moves to the next week, so the result is at or after when.
        if (sow.before(when)) {
            sow.add(Calendar.WEEK_OF_MONTH, 1);
        }

        // Skipped windows are pushed one further week on top of that.
        if (skipped) {
            sow.add(Calendar.WEEK_OF_MONTH, 1);
        }

        return sow;
    }
}
