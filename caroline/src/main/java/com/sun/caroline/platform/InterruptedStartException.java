package com.sun.caroline.platform;

/**
 * Exception thrown when a process start is interrupted.
 */
public class InterruptedStartException extends ProcessManagementException {

    /**
     * Creates the exception with no detail message.
     */
    public InterruptedStartException() {
    }

    public InterruptedStartException(String message) {
        super(message);
    }
}
