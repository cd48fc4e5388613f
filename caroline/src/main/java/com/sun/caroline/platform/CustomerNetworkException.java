/*
 * Checked exception for customer network failures, offering the public message and cause
 * constructors of Exception.
 */
package com.sun.caroline.platform;

public class CustomerNetworkException extends Exception {

    public CustomerNetworkException() {
        super();
    }

    public CustomerNetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public CustomerNetworkException(String message) {
        super(message);
    }

    public CustomerNetworkException(Throwable cause) {
        super(cause);
    }
}
