/*
 * Remote resource interface for a file system whose metrics can be read and which can be
 * destroyed; BaseFileSystem extends it.
 */
package com.sun.caroline.platform;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

public interface FileSystem extends Resource {

    public FileSystemMetrics getMetrics()
        throws RemoteException, NoSuchObjectException, StorageManagementException;

    public void destroy()
        throws RemoteException, NoSuchObjectException,
               StorageManagementException, ResourceInUseException;
}
