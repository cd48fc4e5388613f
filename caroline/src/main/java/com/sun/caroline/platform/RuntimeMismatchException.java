package com.sun.caroline.platform;

/**
 * This exception is thrown when a process management operation is
 * attempted upon a Caroline resource that does not have a compatible
 * runtime environment. For example:
 * <ul>
 * <li>An agent process class file is replaced with a non-java file
 * <li>An attempt is made to attach a process to a file system that contains
 *     non-java code
 * </ul>
 */

public class RuntimeMismatchException extends ProcessManagementException {

    /**
     * Create an exception with no message, no detail, and no cause.
     */

    public RuntimeMismatchException() {
	// Signals that the resource's runtime environment does not match what the operation requires.
	super();
    }


    /**
     * Create an exception with a message.
     *
     * @param message A string containing additional information related to
     * this exception.
     */

    public RuntimeMismatchException(String message) {
	super(message);
    }


    /**
     * Create an exception with message and cause information.
     *
     * @param message A string containing additional information related to
     * this exception.
     * @param cause The throwable that is the root cause of this exception.
     */

    public RuntimeMismatchException(String message, Throwable cause) {
	// The cause is chained so that getCause returns the lower-level failure that revealed the
	// mismatch.
	super(message, cause);
    }
}
