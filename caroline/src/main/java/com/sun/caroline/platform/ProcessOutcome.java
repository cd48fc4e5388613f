package com.sun.caroline.platform;

import java.io.Serializable;

/**
 * How the last incarnation of a process ended.
 */
public class ProcessOutcome implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The way a process ended.
     */
    public static enum Type {
        /** The process exited by itself, with an exit value. */
        ORDERLY_EXIT,
        /** The process was killed or failed. */
        UNORDERLY_EXIT
    }

    private final Type type;
    private final int exitValue;
    private final Throwable exception;

    /**
     * Type is required. exitValue and exception are stored as given, and exception may be null.
     */
    public ProcessOutcome(Type type, int exitValue, Throwable exception) {
        if (type == null) {
            throw new NullPointerException("type can not be null");
        }
        this.type = type;
        this.exitValue = exitValue;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public int getExitValue() {
        return exitValue;
    }

    /**
     * Returns what made the process end, or null.
     */
    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        // For example, ORDERLY_EXIT with exit value 0 and no exception gives "ORDERLY_EXIT:0". An
        // exception adds a third colon-separated part.
        return type + ":" + exitValue + (exception == null ? "" : ":" + exception);
    }
}
