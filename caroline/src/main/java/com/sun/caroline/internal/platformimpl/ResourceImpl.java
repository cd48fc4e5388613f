package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.internal.rm.protocol.WrappedException;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.EventStream;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.ResourceName;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

/**
 * A client-side view of one grid resource. Name and UUID come from the state and must match in
 * every later state; only the sequence number decides which state is kept.
 */
public class ResourceImpl<S extends ResourceState> extends GridReferenceImpl
                                                   implements Resource {
    ResourceImpl(GridImpl grid, S state) {
        super(grid);

        // With assertions on, an unqualified name is rejected here, so getName returns a qualified
        // name.
        assert state != null;
        assert ResourceName.isQualified(state.getName());
        this.state = state;
    }

    @Override
    public String getName() {
        return this.state.getName();
    }

    @Override
    public UUID getUUID() {
        return this.state.getUUID();
    }

    @Override
    public void refresh() throws RemoteException, NoSuchObjectException {
    }

    /**
     * Update {@link #state} to the given value, provided it is newer
     * then the current value. If {@code newState} has a larger sequence
     * number then state's current value is replaced by {@code newState};
     * otherwise {@code newState} has no effect.
     *
     * <p>
     * Updates are serialized.
     */
    void updateState(S newState) throws NoSuchObjectException {
        // A null state means the resource has vanished, so it becomes NoSuchObjectException and
        // the field is never cleared.
        if (newState == null) {
            throw new NoSuchObjectException("Resource " + getName() + ":" + getUUID() + " no longer exists");
        }

        assert newState.getUUID().equals(getUUID()) : "id mismatch " + getUUID() + "!=" + newState.getUUID() + "(" + getName() + ")";
        assert newState.getName().equals(getName()) : "name mismatch " + getName() + "!=" + newState.getName() + "(" + getUUID() + ")";

        // The lock makes the compare and the replace one step, while the volatile field lets
        // readers skip it. The identity asserts sit outside because name and UUID never change.
        synchronized (this) {
            // Only strictly newer states are taken. A state at 5 ignores 5 (a repeat) and 4
            // (stale) but takes 6.
            if (state.getSequenceNumber() < newState.getSequenceNumber()) {
                state = newState;
            }
        }
    }


    /**
     * <p>This is a convenience method to safely execute ops which change the
     * state the resource:
     *
     * <ol>
     * <li>The op is submitted to the grid
     * <li>If the operation succeeds, its result is returned.
     * <li>If the operation fails with a wrapped exception, the state carried
     * by that exception is applied through {@link #updateState} and the
     * wrapped cause is rethrown as one of the given exception types.
     * </ol>
     */
    <R, X1 extends Throwable, X2 extends Throwable, X3 extends Throwable,
                      X4 extends Throwable, X5 extends Throwable>
    R submit(Op<R> op, Class<X1> type1, Class<X2> type2, Class<X3> type3,
             Class<X4> type4, Class<X5> type5)
        throws RemoteException, NoSuchObjectException,
               X1, X2, X3, X4, X5 {

        try {
            // NoSuchObjectException passes straight through. Any other failure arrives as
            // WrappedException carrying the resource's changed state.
            return grid.submit(op).getOrThrow(NoSuchObjectException.class,
                                              WrappedException.class);
        } catch (WrappedException e) {
            // The op modified the resource state but the op failed.
            @SuppressWarnings({"unchecked"})   // this cast should work
            S newState = (S)e.getState();
            // The state is applied before rethrowing, so the caller sees the effect of the failed
            // op.
            updateState(newState);
            e.throwCause(type1, type2, type3, type4, type5);
            // This is reached only if throwCause returns. It also gives the method no normal exit
            // after the catch.
            throw new AssertionError();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSequenceNumber() {
        return state.getSequenceNumber();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EventStream openEventStream(Collection<Event.Type> eventTypes)
        throws RemoteException {

        // Types are validated before the handler opens the stream.
        return grid.eventHandler.openEventStream(this, checkEvents(eventTypes));
    }

    // Validates the requested event types; null means all valid types.
    private Collection<Event.Type> checkEvents(Collection<Event.Type> eventTypes) {

        Collection<Event.Type> validTypes = new ArrayList<Event.Type>();
        validEvents(validTypes);

        // Null selects every type this resource supports. An empty collection is rejected below.
        if (eventTypes == null) {
            return validTypes;
        }

        Collection<Event.Type> types = new ArrayList(eventTypes.size());
        for (Event.Type type: eventTypes) {
            if (type == null) {
                throw new IllegalArgumentException("event types can not contain a null element");
            }
            if (!validTypes.contains(type)) {
                throw new IllegalArgumentException("event types contains an invalid event type");
            }
            // Duplicates are rejected, not merged, so [CREATION, CREATION] fails.
            if (types.contains(type)) {
                throw new IllegalArgumentException("event types contains a duplicate element");
            }
            types.add(type);
        }

        if (types.isEmpty()) {
            throw new IllegalArgumentException("event types can not be empty");
        }

        return types;
    }

    /**
     * Generates a list of valid event types that this ResourceImpl can
     * support. Will add to those events, events contained in the passes in
     * list. Implementations will be found in subclasses that will first add
     * their own specific events then call super.validEvents(collection).
     * 
     * @param validTypes - a collection of events
     */
    protected void validEvents(Collection<Event.Type> validTypes) {
        // These are the base types every resource supports. Subclasses add theirs first, then call
        // this.
        Collections.addAll(validTypes,
                           CONFIGURATION_CHANGE,
                           CREATION,
                           DESTRUCTION);
    }

    @Override
    public String toString() {
        return super.toString() + ":" + this.getUUID() + ":" + this.getName();
    }

    /**
     * The current state of the resource.  This field is volatile to ensure that
     * the up to date value is read every time.  For a get, the same state might
     * be retrieved twice (if an update fires just after the first read).  To
     * save locking, we don't worry about that possibility.
     */
    protected volatile S state;
}
