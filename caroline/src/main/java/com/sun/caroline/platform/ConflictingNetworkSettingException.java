/*
 * Checked exception, with an optional message, that Grid declares when creating network settings
 * or PostgreSQL databases.
 */
package com.sun.caroline.platform;

public class ConflictingNetworkSettingException extends Exception {

    private static final long serialVersionUID = 2L;

    public ConflictingNetworkSettingException() {
        super();
    }

    public ConflictingNetworkSettingException(String message) {
        super(message);
    }
}
