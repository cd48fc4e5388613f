package com.sun.caroline.platform;

import java.io.IOException;

/**
 * This interface defines the inner workings of event streams.
 */
public interface EventStream extends GridReference {
    /**
     * Reads the next event on the stream.
     *
     * <p>If no event is available immediately, the thread will wait for a time equal to the given timeout to see
     * if any event is generated. Events generated before or after this method is called are guaranteed to be returned
     * in the order that they were generated. In order to ensure that no events are missed, <b>only</b> the thread that
     * obtained <code>this</code> should message it in any fashion; doing otherwise may cause events to be lost.</p>
     *
     * <p>Normally, this will return an event object, containing information about an event that just occurred. If the
     * behaviour of the stream changes (e.g. if it was closed while waiting on it) <code>null</code> will be returned.
     * <code>null</code> may also be returned if the thread is set to wait for a finite amount of time
     * ({@code (timeMillis > 0)}), and no events have occurred before that time has elapsed.
     *
     * @param timeMillis the time to wait for.
     * @return an <code>Event</code> just generated from the stream or <code>null</code> if nothing could be read
     * @throws IOException thrown because some change occurred to the event stream or some other communication error
     *                     occurred
     * @throws InterruptedException if the waiting thread is interrupted
     */
    Event read(long timeMillis)
            throws IOException, InterruptedException;

    /**
     * Closes the stream, stopping any listening that is occurring.
     *
     * <p>This method should always prompt any threads listening on the stream (inside the <code>read</code> method) to
     * immediately return <code>null</code> (whether or not the timeout has actually elapsed).</p>
     */
    void close();

    /**
     * Sets an attachment on the stream.
     *
     * <p>If there is already an attachment, it should be returned, and it should simply be replaced with
     * <code>attachment</code>.</p>
     *
     * @param attachment the object to attach to the stream.
     * @return the previously attached object, or <code>null</code> if it has not been set.
     */
    Object setAttachment(Object attachment);

    /**
     * Retrieves the attachment on the stream.
     *
     * <p>The object will be the most recent one set by the <code>setAttachment</code> method
     * (or <code>null</code> if no object has been set yet).</p>
     *
     * @return the attachment on the stream.
     */
    Object getAttachment();

    /**
     * Retrieve an object that represents the "origin" of the events in this stream.
     *
     * <p>The object will be serializable, and will allow to match events from a specific
     * source.</p>
     *
     * <p>The value may be null if no origin can be specified.</p>
     *
     * @return an object value that represents the event origin; may be null
     */
    Object getEventOrigin();
}
