package com.sun.caroline.internal.rm.protocol;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Describes a file system.
 */
public abstract class FileSystemState extends ResourceState implements Serializable {

    private static final long serialVersionUID = 2L;

    private final Date creationDate;

    /**
     * Package-private, so only subclasses in this package can extend it.
     */
    FileSystemState(String name, UUID uuid, long sequenceNumber, Date creationDate) {
        super(name, uuid, sequenceNumber);
        this.creationDate = creationDate;
    }

    /**
     * Creates a new clone of this state with an incremented sequence number.
     * @return a new state with an updated sequence number.
     */
    public abstract FileSystemState bumpSequenceNumber();

    /**
     * Get the date this file system was created.
     * @return the date this file system was created.
     */
    public Date getCreationDate() {
        // A copy, so callers cannot move the stored date. A null date throws here.
        return (Date) this.creationDate.clone();
    }
}
