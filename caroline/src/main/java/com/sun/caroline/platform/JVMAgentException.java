package com.sun.caroline.platform;

/**
 * Exception thrown by a JVMAgent when the underlying implementation fails.
 */
public class JVMAgentException extends ProcessManagementException {

    /**
     * Creates a new instance of
     * <code>JVMAgentException</code> without detail message.
     */
    public JVMAgentException() {
    }

    /**
     * Constructs an instance of
     * <code>JVMAgentException</code> with a detailed message.
     *
     * @param message the detail message.
     */
    public JVMAgentException(String message) {
        super(message);
    }

    /**
     * Constructs an instance of
     * <code>JVMAgentException</code> with a detailed message and a cause.
     *
     * @param message the detail message.
     * @param cause the cause.
     */
    public JVMAgentException(String message, Throwable cause) {
        // The cause keeps the underlying failure in the stack trace, so callers can see why the
        // agent implementation failed.
        super(message, cause);
    }
}
