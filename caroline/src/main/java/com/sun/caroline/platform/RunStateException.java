package com.sun.caroline.platform;

/**
 * This exception is thrown when a process management operation is
 * attempted that is incompatible with the current state of the
 * process.
 */

public class RunStateException extends ProcessManagementException {

    /**
     * Create an exception with no message, no detail, and no cause.
     */

    public RunStateException() {
	// Signals that the requested operation does not fit the process's current RunState. This form
	// carries no message.
	super();
    }

    /**
     * Create an exception with a message.
     *
     * @param message A String containing additional information related to this
     * exception.
     */

    public RunStateException(String message) {
	super(message);
    }
}
