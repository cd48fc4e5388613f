/*
 * Remote interface for managing file systems identified by UUID on a storage agent: create,
 * snapshot, clone, promote, roll back, reconfigure, read metrics and destroy. Creating calls
 * return a FileSystemData describing the new file system, and promote returns an array of them.
 * Every method declares RemoteException, so a call can fail in transport as well as with
 * IOException.
 */
package com.sun.caroline.internal.storageagent;

import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.FileSystemMetrics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.UUID;

public interface StorageAgent
    extends Remote
{
    void destroy(UUID uuid)
        throws RemoteException, IOException, FileNotFoundException;

    FileSystemMetrics getMetrics(UUID uuid)
        throws RemoteException, IOException;

    FileSystemData create(
        String resourceName,
        UUID uuid,
        int quota,
        int reservation,
        BaseFileSystemConfiguration config)
        throws RemoteException, IOException;

    FileSystemData createSnapshot(String resourceName, UUID sourceUUID, UUID snapshotUUID)
        throws RemoteException, IOException;

    FileSystemData[] promote(UUID originUUID, UUID cloneUUID)
        throws RemoteException, IOException;

    void changeConfiguration(UUID uuid, BaseFileSystemConfiguration newConfig)
        throws RemoteException, IOException;

    FileSystemData createClone(
        String resourceName,
        UUID fsUUID,
        UUID cloneUUID,
        int quotaMB,
        BaseFileSystemConfiguration config)
        throws RemoteException, IOException;

    void rollback(UUID fsUUID)
        throws RemoteException, IOException;
}
