package com.sun.caroline.platform;

/**
 * Exception encapuslating a failure to make a state change to a 
 * file system. For example this exception will be thrown if on attempt
 * to destroy a file system on the basis to its instance ID fails. Or if
 * operation to expand file system is applied to a file system that 
 * currently contains no data.
 */

public class StorageManagementException extends Exception {
 
    /**
     * Create an exception with no message, no detail, and no cause.
     */
 
    public StorageManagementException() {
        // This is a checked exception, so callers of storage operations must catch or declare it.
        // The four constructors mirror those of Exception.
        super();
    }
 
    /**
     * Create an exception with a detail.
     *
     * @param nested The nested exception to include as detail.
     */
 
    public StorageManagementException(Throwable nested) {
        // With only a cause, the message becomes the cause's toString(), as Throwable(Throwable)
        // defines.
        super(nested);
    }
 
    /**
     * Create an exception with a message.
     *
     * @param message A string containing additional information related to
     * this exception.
     */
 
    public StorageManagementException(String message) {
        super(message);
    }
 
    /**
     * Create an exception with a message and a detail.
     *
     * @param message A string containing additional information related to
     * this exception.
     * @param nested The nested exception to include as detail.
     */
 
    public StorageManagementException(String message, Throwable nested) {
        super(message, nested);
    }
 
}
