package com.sun.caroline.platform;

import java.io.IOException;

/**
 * The <code>EventStreamDisruptedException</code> is thrown when the event stream
 * has been interrupted in some way. If this is thrown, the stream should be closed,
 * and another created.
 */
public class EventStreamDisruptedException extends IOException {

    /**
     * Constructs an instance of this class
     */
    public EventStreamDisruptedException() {
    }

    /**
     * Constructs an instance of this class with the given reason
     * @param reason the reason for the exception
     */
    public EventStreamDisruptedException(String reason) {
        super(reason);
    }

    /**
     * Constructs an instance of this class with a reason and an initial cause
     * @param reason the reason for the exception
     * @param cause the initial cause for the exception
     */
    public EventStreamDisruptedException(String reason, Throwable cause) {
        // IOException has no (String, Throwable) constructor here, so initCause is used. A second
        // initCause call on this instance would throw IllegalStateException.
        super(reason);
        this.initCause(cause);
    }
}
