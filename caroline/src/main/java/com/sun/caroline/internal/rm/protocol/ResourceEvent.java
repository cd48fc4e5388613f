/*
 * Immutable serializable record of one event on a resource stream: the stream id, the event type,
 * two sequence numbers and an optional snapshot of the resource's state. The constructor and
 * readObject apply the same checks. So an instance built either way has a non-null type and
 * sequence numbers of zero or more. The getters only return the stored fields.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.Event;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class ResourceEvent implements Serializable {
    private static final long serialVersionUID = 3L;

    /**
     * Shared event type constant labelled eof-event, created once when the class is loaded.
     */
    public static final Event.Type EOF = new Event.Type("eof-event");

    private final long streamID;

    private final Event.Type eventType;

    private final long eventSequenceNumber;

    private final long queueSequenceNumber;

    /**
     * May be null; toString then prints the text null instead of calling getName.
     */
    private final ResourceState state;

    public ResourceEvent(long streamID, Event.Type eventType,
            long eventSequenceNumber, long queueSequenceNumber,
            ResourceState state) {
        if (eventType == null)
            throw new NullPointerException("eventType can not be null");
        // Zero is accepted. The stream id has no range check at all, so any long, negative
        // included, is stored.
        if (eventSequenceNumber < 0 || queueSequenceNumber < 0)
            throw new IllegalArgumentException(
                    "sequence numbers can not be negative");
        this.streamID = streamID;
        this.eventType = eventType;
        this.eventSequenceNumber = eventSequenceNumber;
        this.queueSequenceNumber = queueSequenceNumber;
        this.state = state;
    }

    public long getStreamID() {
        return this.streamID;
    }

    public Event.Type getType() {
        return this.eventType;
    }

    public long getEventSequenceNumber() {
        return this.eventSequenceNumber;
    }

    public ResourceState getState() {
        return this.state;
    }

    public long getQueueSequenceNumber() {
        return this.queueSequenceNumber;
    }

    @Override
    public String toString() {
        // Arguments run type, state name, then stream id. For example, type T on a state named
        // disk1 with stream 7, es 3 and qs 5 gives "T event on disk1 to 7 [es# 3, qs# 5]".
        return String.format("%s event on %s to %s [es# %s, qs# %s]", //
                this.eventType, //
                this.state == null ? "null" : this.state.getName(), //
                getStreamID(), //
                getEventSequenceNumber(), //
                getQueueSequenceNumber());
    }

    /**
     * Rejects serialized forms that violate the constructor's invariants.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // The default read fills the final fields first, so the checks below see the deserialized
        // values rather than the constructor's.
        in.defaultReadObject();
        if (this.eventType == null)
            throw new InvalidObjectException("eventType can not be null");
        if (this.eventSequenceNumber < 0 || this.queueSequenceNumber < 0)
            throw new InvalidObjectException(
                    "sequence numbers can not be negative");
    }

}
