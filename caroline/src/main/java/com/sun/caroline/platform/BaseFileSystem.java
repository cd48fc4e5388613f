/*
 * Remote interface for a base file system that adds configuration changes, named snapshots, origin
 * and snapshot tracking by UUID, and promotion to the FileSystem operations. It also declares the
 * event types for origin and snapshot changes.
 */
package com.sun.caroline.platform;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

public interface BaseFileSystem extends FileSystem {

    public static final Event.Type
        ORIGIN_CHANGE = new Event.Type("origin-change-event");

    public static final Event.Type
        SNAPSHOT_CHANGE = new Event.Type("snapshot-change-event");

    public void changeConfiguration(BaseFileSystemConfiguration config)
        throws RemoteException, NoSuchObjectException,
               StorageManagementException;

    public BaseFileSystemConfiguration getConfiguration();

    /**
     * The one-argument form takes no snapshot configuration; both forms declare
     * DuplicateNameException for a name already in use.
     */
    public SnapshotFileSystem createSnapshot(String name)
        throws RemoteException, DuplicateNameException,
               NoSuchObjectException, StorageManagementException;

    public SnapshotFileSystem createSnapshot(String name,
                                             SnapshotFileSystemConfiguration config)
        throws RemoteException, DuplicateNameException,
               NoSuchObjectException, StorageManagementException;

    public UUID getOrigin();

    public Collection<UUID> getSnapshots();

    public void promote()
        throws RemoteException, NoSuchObjectException, StorageManagementException,
               ResourceInUseException;
}
