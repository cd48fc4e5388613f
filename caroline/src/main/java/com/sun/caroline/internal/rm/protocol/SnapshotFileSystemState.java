/*
 * State of a snapshot file system, adding a parent UUID, clone UUIDs and a configuration to
 * FileSystemState. clone() is called on the configuration when it comes in and when it goes out,
 * and the clones are copied into a new set on every read.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.SnapshotFileSystemConfiguration;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public final class SnapshotFileSystemState extends FileSystemState {
    private static final long serialVersionUID = 1L;

    private final UUID parent;

    private final Collection<UUID> clones;

    private final SnapshotFileSystemConfiguration config;

    public SnapshotFileSystemState(String name, UUID uuid, long sequenceNumber,
            Date creationDate, UUID parent, Collection<UUID> clones,
            SnapshotFileSystemConfiguration config) {
        super(name, uuid, sequenceNumber, creationDate);
        this.parent = parent;
        this.clones = clones;
        // config must be non-null, since clone is called on it directly.
        this.config = config.clone();
    }

    public UUID getParent() {
        return this.parent;
    }

    /**
     * @hidden Bumps the expected sequence number of this resource state.
     */
    @Override
    public SnapshotFileSystemState bumpSequenceNumber() {
        // Returns a new state whose sequence number is one higher, with every other field carried
        // over. The configuration is cloned twice: once by getConfiguration and once by the
        // constructor.
        return new SnapshotFileSystemState(getName(), getUUID(),
                getSequenceNumber() + 1, getCreationDate(), getParent(),
                getClones(), getConfiguration());
    }

    public SnapshotFileSystemConfiguration getConfiguration() {
        return this.config.clone();
    }

    public Collection<UUID> getClones() {
        // A fresh HashSet on each call, so changes to it never reach the stored collection;
        // duplicates collapse and order is not kept.
        return new HashSet<UUID>(this.clones);
    }

}
