package com.sun.caroline.internal.pgnodeagent;

/**
 * Thrown if database is not found.
 *
 */
public class DatabaseNotFoundException extends Exception {

    /**
     * Creates a new instance of <code>DatabaseNotFoundException</code> without
     * detail message.
     */
    public DatabaseNotFoundException() {
    }

    /**
     * Constructs an instance of <code>DatabaseNotFoundException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     */
    public DatabaseNotFoundException(String msg) {
        // Declared by modifyDatabase and destroy in PostgreSQLNodeAgent. It carries only a message
        // and no cause.
        super(msg);
    }
}
