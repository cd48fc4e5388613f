/*
 * Client-side handle on a process registration in a remote grid, caching a
 * ProcessRegistrationState in the inherited state field. Each lifecycle operation sends a
 * ProcessRegistrationOps request through submit or grid.submit and then passes the returned state
 * to updateState. Operations that also yield a result, such as a boolean outcome or Metrics,
 * receive a StateValuePair and return its value only after the state has been applied. Getters
 * read the cached state while synchronized on this. Operations that can be limited to one
 * incarnation obtain the incarnation argument from incarnationNumber, which gives either the
 * current number or -1.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.ProcessRegistrationOps;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.internal.rm.protocol.StateValuePair;
import com.sun.caroline.platform.DestroyInProgressException;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.FileSystemMountParameters;
import com.sun.caroline.platform.IncarnationMismatchException;
import com.sun.caroline.platform.InterruptedStartException;
import com.sun.caroline.platform.JVMAgentException;
import com.sun.caroline.platform.MountException;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessOutcome;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.RunState;
import com.sun.caroline.platform.RunStateException;
import com.sun.caroline.platform.RuntimeMismatchException;
import com.sun.caroline.platform.StartFailureException;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;

/**
 * Implementation of the platform process registration API.
 * The {@link RunState} of a process registration represents both the run state
 * of the process registration resource itself and the state of the current
 * incarnation of the process, if there is one.
 */
public class ProcessRegistrationImpl
extends ResourceImpl<ProcessRegistrationState>
implements ProcessRegistration {
    
    //
    // Initialization
    //
    
    /**
     * Constructs an instance that gives customers access to
     * a remote registration of a process.
     *
     * @param state       the state for the registered process
     * @param grid        the grid on which the process was registered
     */
    public ProcessRegistrationImpl(ProcessRegistrationState state,
                                   GridImpl grid) {
        super(grid, state);
    }
    
    //
    // Part of the ProcessRegistration API
    //
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    throws RemoteException {
        // getOrThrow is called with no exception classes, so only the grid's default failure
        // handling applies.
        updateState(grid.submit(ProcessRegistrationOps.getByUuid(getUUID()))
            .getOrThrow());
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean waitForStateChange(long timeout)
    throws RemoteException {
        // The sequence number is read under the object's lock so that it is taken from a single
        // state snapshot. It is then sent to the grid as the baseline for the wait.
        long currentSequenceNumber;
        synchronized (this) {
            currentSequenceNumber = state.getSequenceNumber();
        }
        // Only NoSuchObjectException is mapped. The boolean in the reply becomes this method's
        // result.
        StateValuePair<ProcessRegistrationState, Boolean> svp =
                grid.submit(ProcessRegistrationOps.waitForStateChange(
                        getUUID(), currentSequenceNumber, timeout))
                .getOrThrow(NoSuchObjectException.class);
        // The returned state is applied whether the value is true or false, so a wait that ends
        // with false still updates the cached state.
        updateState(svp.getState());
        return svp.getValue();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized RunState getRunState() {
        // Synchronized on this, the same lock that waitForStateChange and incarnationNumber take
        // when they read the state.
        return state.getRunState();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized long getIncarnationNumber() {
        return state.getIncarnationNumber();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized ProcessOutcome getProcessOutcome() {
        return state.getProcessOutcome();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized boolean destroyInProgress() {
        return state.isDestroyPending();
    }
    
    /**
     * Answers from the cached state without a remote call, like the other synchronized getters.
     */
    public synchronized boolean isStuck() {
        return state.isStuck();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized ProcessConfiguration getRegistrationConfiguration() {
        // The configuration is returned as the state supplies it, without cloning.
        return state.getRegistrationConfiguration();
    }
    
    /**
     * {@inheritDoc}
     */
    public void changeConfiguration(ProcessConfiguration config)
    throws DestroyInProgressException, RemoteException {
        // DestroyInProgressException is the only checked failure mapped; the remaining four slots
        // are filled with Error.class.
        ProcessRegistrationState newState =
                submit(ProcessRegistrationOps.changeConfiguration(
                        getUUID(), config), DestroyInProgressException.class,
                        Error.class, Error.class, Error.class, Error.class);
        updateState(newState);
    }
    
    /**
     * {@inheritDoc}
     */
    public void start(boolean currentOnly)
    throws RemoteException,
            StartFailureException, InterruptedStartException,
            RunStateException, IncarnationMismatchException,
            DestroyInProgressException {
        // All five exception slots carry real start failures. With currentOnly true, the request
        // names the cached incarnation number; otherwise it sends -1.
        ProcessRegistrationState newState =
                submit(ProcessRegistrationOps.start(getUUID(),
                        incarnationNumber(currentOnly)),
                        StartFailureException.class,
                        InterruptedStartException.class, RunStateException.class,
                        IncarnationMismatchException.class,
                        DestroyInProgressException.class);
        updateState(newState);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean shutdownGently(boolean currentOnly, long timeout)
    throws RunStateException, IncarnationMismatchException,
            DestroyInProgressException, RemoteException {
        // Three slots are used and two are filled with Error.class. The boolean result is taken
        // from the reply only after its state has been applied.
        StateValuePair<ProcessRegistrationState, Boolean> svp =
                submit(ProcessRegistrationOps.shutdownGently(getUUID(),
                        incarnationNumber(currentOnly), timeout),
                        RunStateException.class,
                        IncarnationMismatchException.class,
                        DestroyInProgressException.class, Error.class, Error.class);
        updateState(svp.getState());
        return svp.getValue();
    }
    
    /**
     * {@inheritDoc}
     */
    public void shutdownForcefully(boolean currentOnly)
    throws RunStateException, IncarnationMismatchException,
            DestroyInProgressException, RemoteException {
        // Uses the same exception mapping and incarnation choice as shutdownGently, but the reply
        // carries only a state.
        ProcessRegistrationState newState =
                submit(ProcessRegistrationOps.shutdownForcefully(getUUID(),
                        incarnationNumber(currentOnly)),
                        RunStateException.class,
                        IncarnationMismatchException.class,
                        DestroyInProgressException.class, Error.class, Error.class);
        updateState(newState);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean destroy(long timeout)
    throws RemoteException {
        // Goes through grid.submit instead of submit, mapping only NoSuchObjectException. The
        // returned boolean is passed back once the state has been applied.
        StateValuePair<ProcessRegistrationState, Boolean> svp =
                grid.submit(ProcessRegistrationOps.destroy(getUUID(), timeout))
                .getOrThrow(NoSuchObjectException.class);
        updateState(svp.getState());
        return svp.getValue();
    }
    
    /**
     * {@inheritDoc}
     */
    public void dumpThreads()
    throws DestroyInProgressException, RuntimeMismatchException,
            RunStateException, RemoteException {
        // No incarnation number is sent. RuntimeMismatchException, RunStateException and
        // DestroyInProgressException are the mapped failures.
        ProcessRegistrationState newState =
                submit(ProcessRegistrationOps.dumpThreads(getUUID()),
                        RuntimeMismatchException.class, RunStateException.class,
                        DestroyInProgressException.class, Error.class, Error.class);
        updateState(newState);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean mountFileSystem(FileSystemMountParameters mountParameters)
    throws DestroyInProgressException, RunStateException,
            IncarnationMismatchException, NoSuchObjectException,
            MountException, RemoteException {
        // Always sends the current cached incarnation number through getIncarnationNumber. There
        // is no currentOnly choice here, so -1 is never sent.
        StateValuePair<ProcessRegistrationState, Boolean> svp =
                submit(ProcessRegistrationOps.mount(getUUID(), getIncarnationNumber(),
                        mountParameters),
                        RunStateException.class, DestroyInProgressException.class,
                        IncarnationMismatchException.class,
                        MountException.class, Error.class);
        updateState(svp.getState());
        return svp.getValue();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean unmountFileSystem(String mountPoint)
    throws DestroyInProgressException, RunStateException,
            IncarnationMismatchException, NoSuchObjectException, MountException,
            RemoteException {
        // Mirrors mountFileSystem: the request carries the current incarnation number and uses the
        // same four mapped exceptions.
        StateValuePair<ProcessRegistrationState, Boolean> svp =
                submit(ProcessRegistrationOps.unmount(getUUID(),
                        getIncarnationNumber(), mountPoint),
                        RunStateException.class, DestroyInProgressException.class,
                        IncarnationMismatchException.class,
                        MountException.class, Error.class);
        updateState(svp.getState());
        return svp.getValue();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized Collection<FileSystemMountParameters> getMountedFileSystems() {
        // Returns the collection obtained from the cached state, read under the object's lock.
        return state.getMountedFileSystems();
    }
    
    /**
     * {@inheritDoc}
     */
    public void loadAgent(String agentPath, String agentOptions)
    throws DestroyInProgressException, IncarnationMismatchException,
            JVMAgentException, RuntimeMismatchException, RunStateException,
            RemoteException {
        // Sends the current incarnation number. All five slots carry real exceptions, with
        // JVMAgentException for a failed agent load.
        ProcessRegistrationState newState =
                submit(ProcessRegistrationOps.loadAgent(getUUID(), getIncarnationNumber(),
                        agentPath, agentOptions),
                        RuntimeMismatchException.class,
                        RunStateException.class,
                        IncarnationMismatchException.class,
                        DestroyInProgressException.class,
                        JVMAgentException.class);
        updateState(newState);
    }

    /** {@inheritDoc} */
    public ProcessConfiguration getIncarnationConfiguration() {
        // Unlike the neighbouring getters, this read is not synchronized.
        return state.getIncarnationConfiguration();
    }

    /**
     * Gets the currentIncarnationNumber, or -1 if currentOnly is false.
     *
     * @param currentOnly true if and only current incarnation is required
     */
    private long incarnationNumber(boolean currentOnly) {
        // Example: when currentOnly is false the method returns -1, and that is sent to the grid
        // as the incarnation argument. When it is true, the cached number is read under the lock.
        if (currentOnly) {
            synchronized (this) {
                // getIncarnationNumber is itself synchronized on this, so taking the lock again
                // here is re-entrant and does not block.
                return getIncarnationNumber();
            }
        } else {
            return -1L;
        }
    }

    /**
     * {@inheritDoc}
     */
    public Metrics getMetrics(boolean currentOnly)
    throws RemoteException,
            IncarnationMismatchException, DestroyInProgressException,
            RunStateException, NoSuchObjectException {
        // The incarnation argument follows currentOnly, as in start. The Metrics value is returned
        // only after the state from the same reply has been applied.
        StateValuePair<ProcessRegistrationState, Metrics> svp =
                submit(ProcessRegistrationOps.getMetrics(getUUID(), incarnationNumber(currentOnly)),
                        RunStateException.class, IncarnationMismatchException.class,
                        DestroyInProgressException.class, Error.class, Error.class);
        updateState(svp.getState());
        return svp.getValue();
    }
    
    //
    // Overrides of Object methods.
    //
    
    /**
     * {@inheritDoc}
     * <p> This implementation creates a new {@code ProcessRegistration}
     * with the same state as {@code this}.
     */
    @Override
    public ProcessRegistration clone() {
        // The copy is built from the same state object and grid, not a snapshot of either.
        return new ProcessRegistrationImpl(state, grid);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void validEvents(Collection<Event.Type> validTypes) {
        // Registers the four process registration event types, then lets the parent add its own.
        Collections.addAll(validTypes,
                new Event.Type[] {
                    ProcessRegistration.RUN_STATE_CHANGE,
                    ProcessRegistration.DESTROY_PENDING,
                    ProcessRegistration.FILE_SYSTEM_MOUNT,
                    ProcessRegistration.FILE_SYSTEM_UNMOUNT,
                });
        super.validEvents(validTypes);
    }
}
