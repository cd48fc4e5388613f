package com.sun.caroline.platform;

/**
 * Thrown when the grid can not allocate a network of the requested size.
 */
public class NetworkAllocationException extends Exception {
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    public NetworkAllocationException(String message) {
        super(message);
    }
}
