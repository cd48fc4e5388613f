/*
 * Checked exception, with an optional message, declared by HostNameBinding.changeConfiguration for
 * a host name already in use.
 */
package com.sun.caroline.platform;

public class ConflictingHostNameException extends Exception {
    private static final long serialVersionUID = 1L;
    public ConflictingHostNameException() {
        super();
    }

    public ConflictingHostNameException(String msg) {
        super(msg);
    }
}
