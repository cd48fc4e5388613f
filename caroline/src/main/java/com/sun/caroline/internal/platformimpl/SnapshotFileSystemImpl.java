/*
 * Client-side handle for a snapshot file system. Each call builds a FileSystemOps op and submits
 * it to the grid, then either applies the returned state through updateState or wraps it in a new
 * handle. Reads such as getClones, getParent and getConfiguration come from the cached state, so
 * they show the last update that was accepted.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.BaseFileSystemState;
import com.sun.caroline.internal.rm.protocol.FileSystemOps;
import com.sun.caroline.internal.rm.protocol.FileSystemState;
import com.sun.caroline.internal.rm.protocol.SnapshotFileSystemState;
import com.sun.caroline.platform.BaseFileSystem;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.SnapshotFileSystem;
import com.sun.caroline.platform.SnapshotFileSystemConfiguration;
import com.sun.caroline.platform.StorageManagementException;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class SnapshotFileSystemImpl extends FileSystemImpl<SnapshotFileSystemState>
                                    implements SnapshotFileSystem {

    SnapshotFileSystemImpl(SnapshotFileSystemState state, GridImpl grid) {
        super(state, grid);
    }

    @Override
    public void refresh() throws RemoteException {
        // Reloads the state by UUID, and a missing file system surfaces as NoSuchObjectException.
        // updateState replaces the cached state only when the sequence number is higher: a cached
        // 5 and a fetched 5 leaves it unchanged.
        FileSystemState state = grid.submit(FileSystemOps.getByUuid(getUUID())).
            getOrThrow(NoSuchObjectException.class);
        updateState((SnapshotFileSystemState)state);
    }

    @Override
    public BaseFileSystem createClone(String name, BaseFileSystemConfiguration config)
            throws RemoteException, DuplicateNameException,
                   NoSuchObjectException, StorageManagementException {

        // The name is qualified before it goes into the op, so the assertion compares the server's
        // name with that same qualified form.
        name = grid.makeQualified(name);
        BaseFileSystemState state =
            grid.submit(FileSystemOps.createClone(name, getUUID(), config)).
                getOrThrow(DuplicateNameException.class, StorageManagementException.class,
                        NoSuchObjectException.class);
        assert state.getName().equals(name);
        
        // The clone gets its own handle. This snapshot's cached state, including its clone list,
        // stays as it was until a refresh.
        return new BaseFileSystemImpl(state, this.grid);
    }

    @Override
    public Collection<UUID> getClones() {
        return this.state.getClones();
    }
    
    @Override
    public UUID getParent() {
       return this.state.getParent();
    }

    @Override
    public void rollbackParent() throws RemoteException, NoSuchObjectException,
            StorageManagementException, SecurityException {
        
        // The rollback op's returned state is not applied, so cached reads keep their old values
        // until refresh.
        grid.submit(FileSystemOps.rollback(this.getUUID())).
            getOrThrow(StorageManagementException.class,
                       NoSuchObjectException.class);
    }

    @Override
    protected void validEvents(Collection<Event.Type> validTypes) {
        // The snapshot-specific types are added first, and the superclass chain then appends its
        // own.
        Collections.addAll(validTypes,
                           CLONE_CHANGE,
                           PARENT_CHANGE);

        super.validEvents(validTypes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SnapshotFileSystemConfiguration getConfiguration() {
        // Returns a copy, so callers cannot change the cached configuration.
        return state.getConfiguration().clone();
    }        

    public void changeConfiguration(SnapshotFileSystemConfiguration config)
        throws RemoteException, NoSuchObjectException {

        // The new state replaces the cached one only if its sequence number is higher.
        updateState(grid.submit(FileSystemOps.changeSnapshotConfiguration(getUUID(), config)).
                        getOrThrow(NoSuchObjectException.class));
    }
}
