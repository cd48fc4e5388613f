package com.sun.caroline.internal.pgnodeagent;

/**
 * Thrown when database already exists.
 *
 */
public class DatabaseExistsException extends Exception {

    /**
     * Creates a new instance of <code>DatabaseExistsException</code> without
     * detail message.
     */
    public DatabaseExistsException() {
    }

    /**
     * Constructs an instance of <code>DatabaseExistsException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public DatabaseExistsException(String msg) {
        // Carries only a message and no cause, so any underlying failure has to be described in
        // the text.
        super(msg);
    }
}
