package com.sun.caroline.platform;

/**
 * The superclass of the exceptions thrown when a process management operation fails.
 */
public class ProcessManagementException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * These constructors mirror those of Exception, so a caller can pass a message, a cause, both
     * or neither.
     */
    public ProcessManagementException() {
        super();
    }

    public ProcessManagementException(String message) {
        super(message);
    }

    public ProcessManagementException(Throwable cause) {
        super(cause);
    }

    public ProcessManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
