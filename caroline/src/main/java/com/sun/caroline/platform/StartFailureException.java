package com.sun.caroline.platform;

/**
 * This exception is thrown when a process fails to launch into the
 * OS process space during start() normally due to an error in the
 * specified command line. The process will remain in the NONE state.
 * The caller should supply a new correct command line and re-attempt
 * the operation.
 */

public class StartFailureException extends ProcessManagementException {

    /**
     * Create an exception with no message, no detail, and no cause.
     */

    public StartFailureException() {
	super();
    }


    /**
     * Create an exception with a detail.
     *
     * @param nested The nested exception to include as detail.
     */

    public StartFailureException(Throwable nested) {
	// Wraps the lower-level launch error. Per the class contract, the process stays in NONE, so
	// the caller can correct the command line and call start() again.
	super(nested);
    }


    /**
     * Create an exception with a message.
     *
     * @param message A string containing additional information related to
     * this exception.
     */

    public StartFailureException(String message) {
	super(message);
    }


    /**
     * Create an exception with a message and a detail.
     *
     * @param message A string containing additional information related to
     * this exception.
     * @param nested The nested exception to include as detail.
     */

    public StartFailureException(String message, Throwable nested) {
	super(message, nested);
    }
}
