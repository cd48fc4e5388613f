package com.sun.caroline.platform;

import java.util.UUID;

/**
 * An exception thrown in the case when a {@link Resource} is created with the same name as an existing
 * {@link Resource} of the same {@link Resource.Type}.
 */
public class DuplicateNameException extends Exception {
    /**
     * UUID of the existing resource, not of the one being created. Neither constructor checks it
     * for null.
     */
    private final UUID uuid;

    /**
     * Constructs an instance of this exception with the specified {@link Resource#getUUID UUID}.
     *
     * @param uuid the UUID of the <i>existing</i> {@link Resource}
     */
    public DuplicateNameException(UUID uuid) {
        // With no message, getMessage returns null.
        this.uuid = uuid;
    }

    /**
     * Constructs an instance of this exception with the specified detail message and
     * the specified {@link Resource#getUUID UUID}.
     *
     * <p> The detail message may be retrieved later by invoking the {@link #getMessage} method of this
     * object.
     *
     * @param msg the detail message
     * @param uuid the UUID of the <i>existing</i> {@link Resource}
     */
    public DuplicateNameException(String msg, UUID uuid) {
        super(msg);
        this.uuid = uuid;
    }


    /**
     * Returns the UUID of the <i>existing</i> conflicting {@link Resource}.
     *
     * @return the UUID of the <i>existing</i> conflicting {@link Resource}.
     */
    public UUID getConflictingResourceUUID() {
        return uuid;
    }
}
