package com.sun.caroline.platform;

/**
 * Thrown when the grid can not allocate an address on a network.
 */
public class NetworkAddressAllocationException extends Exception {
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    public NetworkAddressAllocationException(String message) {
        super(message);
    }
}
