package com.sun.caroline.platform;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;

/**
 * A process registered on the grid: its configuration, its run state and the operations that
 * start, stop and inspect it.
 */
public interface ProcessRegistration extends Resource {

    /** The run state of the process changed. */
    public static final Event.Type RUN_STATE_CHANGE = new Event.Type("run-state-change-event");

    /** The registration is being destroyed. */
    public static final Event.Type DESTROY_PENDING = new Event.Type("destroy-pending-event");

    /** A file system was mounted in the process. */
    public static final Event.Type FILE_SYSTEM_MOUNT = new Event.Type("file-system-mount-event");

    /** A file system was unmounted from the process. */
    public static final Event.Type FILE_SYSTEM_UNMOUNT =
        new Event.Type("file-system-unmount-event");

    /**
     * Resource usage of a process at one moment.
     */
    public interface Metrics {
        /**
         * All values in one Metrics belong to the single moment given by getTimeStamp.
         */
        long getTimeStamp();
        long getResidentSetSize();
        /**
         * The aggregate entry covers all threads together, while getThreadMetrics has one entry
         * per thread.
         */
        ThreadMetrics getAggregateThreadMetrics();
        ThreadMetrics[] getThreadMetrics();
        ProcessorMetrics[] getProcessorMetrics();
    }

    /**
     * Resource usage of one thread, or of all threads together.
     */
    public interface ThreadMetrics {
        int getLwpId();
        float getPercentCpu();
        long getElapsedTime();
        long getMessagesSent();
        long getMessagesReceived();
        long getBlocksIn();
        long getBlocksOut();
        long getCharactersReadWrite();
        long getVoluntaryContextSwitchCount();
        long getInvoluntaryContextSwitchCount();
        long getStoppedTime();
        long getSystemCallCount();
        long getUserTime();
        long getSystemTime();
        long getTrapTime();
        long getTextPageFaultTime();
        long getDataPageFaultTime();
        long getMinorPageFaultCount();
        long getMajorPageFaultCount();
        long getLockWaitTime();
        long getSleepTime();
        long getCpuWaitTime();
    }

    /**
     * Use of one processor.
     */
    public interface ProcessorMetrics {
        long getCpuId();
        long getIdleTime();
    }

    /**
     * Waits up to timeout milliseconds for the registration's state to change.
     *
     * @return true when the state changed
     */
    boolean waitForStateChange(long timeout) throws RemoteException;

    RunState getRunState();

    long getIncarnationNumber();

    ProcessOutcome getProcessOutcome();

    boolean destroyInProgress();

    boolean isStuck();

    ProcessConfiguration getRegistrationConfiguration();

    ProcessConfiguration getIncarnationConfiguration();

    /**
     * Once destroy has begun, callers must expect DestroyInProgressException from this and from
     * every process-facing operation below. Only waitForStateChange, destroy and the plain getters
     * do not declare it.
     */
    void changeConfiguration(ProcessConfiguration config)
        throws DestroyInProgressException, RemoteException;

    void start(boolean currentOnly)
        throws RemoteException, StartFailureException, InterruptedStartException,
               RunStateException, IncarnationMismatchException, DestroyInProgressException;

    boolean shutdownGently(boolean currentOnly, long timeout)
        throws RunStateException, IncarnationMismatchException, DestroyInProgressException,
               RemoteException;

    void shutdownForcefully(boolean currentOnly)
        throws RunStateException, IncarnationMismatchException, DestroyInProgressException,
               RemoteException;

    boolean destroy(long timeout) throws RemoteException;

    /**
     * dumpThreads and loadAgent can throw RuntimeMismatchException. Both depend on the runtime set
     * in ProcessConfiguration, which defaults to JAVA.
     */
    void dumpThreads()
        throws DestroyInProgressException, RuntimeMismatchException, RunStateException,
               RemoteException;

    /**
     * Mount and unmount failures arrive as MountException, separate from the boolean result.
     */
    boolean mountFileSystem(FileSystemMountParameters mountParameters)
        throws DestroyInProgressException, RunStateException, IncarnationMismatchException,
               NoSuchObjectException, MountException, RemoteException;

    boolean unmountFileSystem(String mountPoint)
        throws DestroyInProgressException, RunStateException, IncarnationMismatchException,
               NoSuchObjectException, MountException, RemoteException;

    Collection<FileSystemMountParameters> getMountedFileSystems();

    void loadAgent(String agentPath, String agentOptions)
        throws DestroyInProgressException, IncarnationMismatchException, JVMAgentException,
               RuntimeMismatchException, RunStateException, RemoteException;

    Metrics getMetrics(boolean currentOnly)
        throws RemoteException, IncarnationMismatchException, DestroyInProgressException,
               RunStateException, NoSuchObjectException;

    /**
     * Overrides clone with a covariant return type, so callers need no cast.
     */
    ProcessRegistration clone();
}
