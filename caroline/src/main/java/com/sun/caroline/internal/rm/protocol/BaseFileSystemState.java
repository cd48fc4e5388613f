/*
 * Serializable state of a base file system as carried in protocol ops. The superclass holds the
 * name, UUID, sequence number and creation date, and this class adds the origin, the snapshot
 * UUIDs and the configuration. The snapshots and configuration are copied on the way in, on the
 * way out and after deserialization.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.BaseFileSystemConfiguration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

/**
 * Describes a base file system.
 */
public final class BaseFileSystemState extends FileSystemState implements Cloneable {

    private static final long serialVersionUID = 1L;

    private final UUID origin;
    private Collection<UUID> snapshots;
    private BaseFileSystemConfiguration config;

    public BaseFileSystemState(String name,  UUID uuid, long sequenceNumber,
                               Date creationDate, UUID origin,
                               Collection<UUID> snapshots,
                               BaseFileSystemConfiguration config) {

        super(name, uuid, sequenceNumber, creationDate);

        this.origin = origin;
        // Because both arguments are copied here, a null snapshots collection or a null config
        // throws NullPointerException.
        this.snapshots = new HashSet(snapshots);
        this.config = config.clone();
    }

    /**
     * The configuration of this file system.
     */
    public BaseFileSystemConfiguration getConfiguration() {
        return this.config.clone();
    }

    /**
     * The UUID of the snapshot file system off of which this file system is based.
     */
    public  UUID getOrigin() {
        return this.origin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseFileSystemState bumpSequenceNumber() {

        // Builds a new instance whose sequence number is one higher, for example 7 to 8, so
        // ResourceImpl.updateState accepts it over the old one.
        return new BaseFileSystemState
            (getName(), getUUID(), getSequenceNumber() + 1,
             getCreationDate(),getOrigin(), getSnapshots(),
             getConfiguration());
    }

    /**
     * The snapshots of this file system.
     */
    public Collection<UUID> getSnapshots() {
        return new HashSet(this.snapshots);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {

        in.defaultReadObject();
        // Replaces the deserialized snapshots and config with fresh copies, as the constructor
        // does.
        this.snapshots = new HashSet(this.snapshots);
        this.config = this.config.clone();
    }
}
