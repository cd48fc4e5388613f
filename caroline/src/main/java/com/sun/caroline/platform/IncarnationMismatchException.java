package com.sun.caroline.platform;

/**
 * Exception thrown when an incarnation Id does not match the current one.
 */
public class IncarnationMismatchException extends ProcessManagementException {

    /**
     * Creates the exception with no detail message.
     */
    public IncarnationMismatchException() {
    }

    public IncarnationMismatchException(String message) {
        super(message);
    }
}
