/*
 * ProcessManagementException subtype that carries only an optional message.
 */
package com.sun.caroline.platform;

public class DestroyInProgressException extends ProcessManagementException {

    public DestroyInProgressException() {
        super();
    }

    public DestroyInProgressException(String message) {
        super(message);
    }
}
