/*
 * Holds one event's type, sequence number and the resource state it carries, with the state held
 * through a soft reference so memory pressure may reclaim it while the event waits to be read.
 * Before getResource is used, makeHard must turn the state into a resource object of the matching
 * class; it returns false if the state was already reclaimed. EOF events carry no state and never
 * get a resource.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.BaseFileSystemState;
import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.NetworkAddressState;
import com.sun.caroline.internal.rm.protocol.NetworkSettingState;
import com.sun.caroline.internal.rm.protocol.NetworkState;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseState;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.internal.rm.protocol.SnapshotFileSystemState;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.Resource;

import java.lang.ref.SoftReference;

class EventImpl implements Event {

    /**
     * Null for events created without state, such as the EOF event posted when a stream cannot be
     * reopened.
     */
    private final SoftReference<ResourceState> stateRef;
    private Resource resource = null;
    private final Type type;
    /**
     * Package-visible so stream code can read it directly.
     */
    final long sequenceNumber;

    EventImpl(ResourceState state, Type type, long sequenceNumber) {
        this.stateRef = (state == null ? null : new SoftReference<ResourceState>(state));
        this.type = type;
        this.sequenceNumber = sequenceNumber;
    }

    // Wraps the softly held state into a resource; returns false if the
    // state has already been collected.
    boolean makeHard(GridImpl grid) {
        // no state on EOF
        if (stateRef == null)
            return true;

        ResourceState state = stateRef.get();
        if (state == null)
            return false;

        resource = wrapResourceState(grid, state);
        return true;
    }

    @Override
    public Resource getResource() {
        // Set only when makeHard returned true for an event that had state; EOF events never get a
        // resource.
        assert resource != null;
        return resource;
    }

    @Override
    public Type getType() {
        return type;
    }

    /**
     * The first matching instanceof check decides the wrapper class, and each wrapper is built
     * over the same grid.
     */
    private static Resource wrapResourceState(GridImpl grid, ResourceState state) {
        if (state instanceof ProcessRegistrationState)
            return new ProcessRegistrationImpl((ProcessRegistrationState)state, grid);
        if (state instanceof NetworkState)
            return new NetworkImpl((NetworkState)state, grid);
        if (state instanceof NetworkAddressState)
            return new NetworkAddressImpl((NetworkAddressState) state, grid);
        if (state instanceof NetworkSettingState)
            return new NetworkSettingImpl((NetworkSettingState) state, grid);
        if (state instanceof BaseFileSystemState)
            return new BaseFileSystemImpl((BaseFileSystemState)state, grid);
        if (state instanceof SnapshotFileSystemState)
            return new SnapshotFileSystemImpl((SnapshotFileSystemState)state, grid);
        if (state instanceof PostgreSQLDatabaseState)
            return new PostgreSQLDatabaseImpl((PostgreSQLDatabaseState)state, grid);
        if (state instanceof HostNameBindingState)
            return new HostNameBindingImpl((HostNameBindingState)state, grid);

        // A state of any type not listed here ends in this Error rather than a checked exception.
        throw new AssertionError("unknown resource state type");
    }
}
