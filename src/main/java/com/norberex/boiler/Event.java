package com.norberex.boiler;

/**
 * A boiler event, which includes the time and type of the event. Event objects are ordered by
 * timestamp, newest first.
 *
 */
public class Event implements Comparable {

    private final long timestamp;
    private final BlockReason category;
    private final FaultCode code;
    private final int index;
    private final int rawCode;

    /**
     * Constructs an event.
     *
     * @param timestamp the time stamp of when the event occurred
     * @param index the index of the event
     * @param category the reason code for the event
     * @param code the error code associated with the event
     * @param rawCode the raw alert code of the event
     */
    public Event(long timestamp, int index, BlockReason category, FaultCode code, int rawCode) {
        super();
        this.timestamp = timestamp;
        this.category = category;
        this.code = code;
        this.index = index;
        this.rawCode = rawCode;
    }

    /**
     * Newest first: timestamps 2000 and 1000 give -1, so 2000 sorts ahead. Equal timestamps give 0
     * even when the other fields differ. A non-Event argument throws ClassCastException from the
     * cast.
     */
    @Override
    public int compareTo(Object other) {
        Event otherEvent = (Event)other;

        if(this.timestamp == otherEvent.timestamp) {
            return 0;
        }

        return this.timestamp > otherEvent.timestamp ? -1 : 1;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        }

        if(!(other instanceof Event)) {
            return false;
        }

        Event o = (Event)other;
        // rawCode is not compared, so events that differ only in rawCode are equal.
        if(this.timestamp != o.timestamp || this.category != o.category || this.code != o.code || this.index != o.index) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.timestamp, this.category, this.code, this.index);
    }

    /**
     * Retrieves the reason code.
     *
     * @return the block reason for the event
     */
    public BlockReason getCategory() { return this.category; }

    public int getIndex() { return this.index; }

    public FaultCode getCode() { return this.code; }

    public int getRawCode() { return this.rawCode; }

    public long getTimestamp() { return this.timestamp; }

}
