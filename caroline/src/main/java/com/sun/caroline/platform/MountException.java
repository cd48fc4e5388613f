package com.sun.caroline.platform;

/**
 * Thrown when a file system can not be mounted in or unmounted from a process.
 */
public class MountException extends ProcessManagementException {
    /**
     * Changing this value makes previously serialized instances unreadable by this class.
     */
    private static final long serialVersionUID = 1L;

    public MountException(String message) {
        super(message);
    }
}
