/*
 * Client-side view of a base file system resource held in the grid. Each call that changes or
 * reloads the resource builds an operation with FileSystemOps, submits it through the shared grid,
 * and unwraps the result with getOrThrow, which rethrows only the listed exception types; the
 * returned state then replaces the cached one through updateState. Read accessors answer from that
 * cached state without contacting the grid. New snapshots come back as separate
 * SnapshotFileSystemImpl objects bound to the same grid.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.BaseFileSystemState;
import com.sun.caroline.internal.rm.protocol.FileSystemOps;
import com.sun.caroline.internal.rm.protocol.FileSystemState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.internal.rm.protocol.SnapshotFileSystemState;
import com.sun.caroline.platform.BaseFileSystem;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.ResourceInUseException;
import com.sun.caroline.platform.SnapshotFileSystem;
import com.sun.caroline.platform.SnapshotFileSystemConfiguration;
import com.sun.caroline.platform.StorageManagementException;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

public class BaseFileSystemImpl extends FileSystemImpl<BaseFileSystemState>
        implements BaseFileSystem {

    BaseFileSystemImpl(BaseFileSystemState state, GridImpl grid) {
        super(state, grid);
    }

    @Override
    public void refresh() throws RemoteException {
        // The lookup returns the general FileSystemState type, so it is cast back to the base file
        // system state; a resource that no longer exists surfaces as NoSuchObjectException.
        FileSystemState state = grid.submit(
                FileSystemOps.getByUuid(getUUID())
                ).getOrThrow(NoSuchObjectException.class);
        updateState((BaseFileSystemState)state);
    }

    @Override
    public void changeConfiguration(BaseFileSystemConfiguration config)
            throws RemoteException, NoSuchObjectException,
                   StorageManagementException, SecurityException {
        // The grid returns the state after the change, and storing it means getConfiguration()
        // reflects the new settings without a separate refresh.
        updateState(grid.submit(
                FileSystemOps.changeConfiguration(getUUID(), config))
                    .getOrThrow(StorageManagementException.class,
                                NoSuchObjectException.class));
    }

    @Override
    public BaseFileSystemConfiguration getConfiguration() {
        // Comes from the cached state, so it can be stale until refresh() or another
        // state-returning call runs.
        return state.getConfiguration();
    }

    @Override
    public SnapshotFileSystem createSnapshot(String name)
        throws RemoteException, DuplicateNameException,
               NoSuchObjectException, StorageManagementException {
            // Delegates to the two-argument form with a freshly built default snapshot
            // configuration.
            return createSnapshot(name, new SnapshotFileSystemConfiguration());
    }

    @Override
    public Collection<UUID> getSnapshots() {
        // The snapshot UUIDs known as of the last state update.
        return state.getSnapshots();
    }

    @Override
    public UUID getOrigin() {
        return state.getOrigin();
    }

    @Override
    public void promote()
        throws RemoteException, NoSuchObjectException,
               StorageManagementException, SecurityException,
               ResourceInUseException {
        // Besides storage and lookup errors, promotion can be refused with ResourceInUseException;
        // on success the returned state replaces the cached one.
        updateState(grid.submit(
                FileSystemOps.promote(getUUID()))
                    .getOrThrow(StorageManagementException.class,
                                NoSuchObjectException.class,
                                ResourceInUseException.class));
    }

    @Override // internal
    protected void validEvents(Collection<Event.Type> validTypes) {
        // Adds the two event types specific to base file systems, then lets the superclass add its
        // own, so streams opened on this resource accept the union of both sets.
        Collections.addAll(validTypes,
                BaseFileSystem.ORIGIN_CHANGE,
                BaseFileSystem.SNAPSHOT_CHANGE);
        super.validEvents(validTypes);
    }

    public SnapshotFileSystem createSnapshot(String name, SnapshotFileSystemConfiguration config) 
            throws RemoteException, DuplicateNameException, NoSuchObjectException, StorageManagementException {
        
        // The name is qualified through the grid before submitting, which is why the assertion
        // below compares the returned state against the qualified name, not the caller's.
        name = grid.makeQualified(name);
        
        SnapshotFileSystemState state = grid.submit(
                FileSystemOps.createSnapshot(name, getUUID(), config))
                    .getOrThrow(DuplicateNameException.class,
                                StorageManagementException.class,
                                NoSuchObjectException.class);
        
        assert state.getName().equals(name);
        // Only the new snapshot's wrapper is built; this object's cached state is not updated
        // here, so getSnapshots() on it reflects the snapshot only after a later state update.
        return new SnapshotFileSystemImpl(state, grid);
    }

}
