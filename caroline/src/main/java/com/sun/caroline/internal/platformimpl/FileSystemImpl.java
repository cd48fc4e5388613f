/*
 * File system resource whose operations are sent to the grid keyed by the resource's UUID; each
 * result's getOrThrow names the checked exception types that the call declares.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.FileSystemOps;
import com.sun.caroline.internal.rm.protocol.FileSystemState;
import com.sun.caroline.platform.FileSystem;
import com.sun.caroline.platform.FileSystemMetrics;
import com.sun.caroline.platform.ResourceInUseException;
import com.sun.caroline.platform.StorageManagementException;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

public class FileSystemImpl<S extends FileSystemState> extends ResourceImpl<S> implements FileSystem {

    protected FileSystemImpl(S state, GridImpl grid) {
        super(grid, state);
    }

    /**
     * Metrics come back from the grid on each call; nothing is cached in this object.
     */
    public FileSystemMetrics getMetrics() throws RemoteException, StorageManagementException {
        return grid.submit(FileSystemOps.getMetrics(getUUID())).
                getOrThrow(NoSuchObjectException.class,
                           StorageManagementException.class);
    }

    /**
     * Throws ResourceInUseException when the grid reports the file system still in use.
     */
    public void destroy() throws RemoteException, NoSuchObjectException, StorageManagementException, SecurityException, ResourceInUseException {
         grid.submit(FileSystemOps.destroy(getUUID()))
                 .getOrThrow(StorageManagementException.class,
                             NoSuchObjectException.class,
                             ResourceInUseException.class);
    }
}
