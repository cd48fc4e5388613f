/*
 * Stand-in for the grid: process registrations (see GridStandIn). No process is really run: the
 * records of run state, incarnation, outcome and mounts change as the ops say.
 */
package standin;

import static com.sun.caroline.internal.rm.protocol.ProcessRegistrationOps.*;

import com.sun.caroline.internal.rm.protocol.FileSystemState;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.ProcessMetricsImpl;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.rm.protocol.ProcessorMetricsImpl;
import com.sun.caroline.internal.rm.protocol.StateValuePair;
import com.sun.caroline.internal.rm.protocol.ThreadMetricsImpl;
import com.sun.caroline.internal.rm.protocol.WrappedException;
import com.sun.caroline.platform.DestroyInProgressException;
import com.sun.caroline.platform.FileSystemMountParameters;
import com.sun.caroline.platform.IncarnationMismatchException;
import com.sun.caroline.platform.JVMAgentException;
import com.sun.caroline.platform.MountException;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessExitAction;
import com.sun.caroline.platform.ProcessOutcome;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.RunState;
import com.sun.caroline.platform.RunStateException;
import com.sun.caroline.platform.RuntimeEnvironment;
import com.sun.caroline.platform.RuntimeMismatchException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

final class Processes {
    private final Store store;
    final Store.Kind<ProcessRegistrationState> registrations;

    Processes(Store store) {
        this.store = store;
        registrations = new Store.Kind<ProcessRegistrationState>(store);
    }

    Object execute(String customer, Op<?> op) throws Exception {
        switch (op.type()) {
            case CREATE:
                return create(Store.newName(customer, op, registrations),
                              op.<ProcessConfiguration>nonNullArg("config"));
            case GET_BY_NAME:
                return registrations.named(customer, op.qualifiedNameArg("name"));
            case GET_BY_UUID:
                return registrations.get(customer, op.nonNullArg("uuid"));
            case FIND:
                // The filter has no criteria: every registration of the owner matches.
                return registrations.owned(op.nonNullArg("owner"));
            case WAIT_FOR_STATE_CHANGE: {
                UUID uuid = op.nonNullArg("uuid");
                long seen = op.<Long>nonNullArg("sequenceNumber");
                long deadline = System.currentTimeMillis() + op.<Long>nonNullArg("timeout");
                ProcessRegistrationState s = registrations.require(customer, uuid);
                while (s.getSequenceNumber() <= seen && System.currentTimeMillis() < deadline) {
                    store.awaitChange(deadline);
                    s = registrations.require(customer, uuid);
                }
                return StateValuePair.make(s, s.getSequenceNumber() > seen);
            }
            case DESTROY: {
                ProcessRegistrationState s = registrations.require(customer, op.nonNullArg("uuid"));
                if (s.getRunState() != RunState.NONE) {
                    s = exit(s, new ProcessOutcome(ProcessOutcome.Type.UNORDERLY_EXIT, -1, null),
                             false);
                }
                return StateValuePair.make(destroy(s), true);
            }
            default:
                return change(customer, op);
        }
    }

    ProcessRegistrationState create(String name, ProcessConfiguration config) {
        return registrations.put(new ProcessRegistrationState(name, UUID.randomUUID(), store.next(),
            RunState.NONE, 0, false, false, config, null, null,
            new ArrayList<FileSystemMountParameters>()), Resource.CREATION);
    }

    /** The ops that change a registration: a refused one is sent back with the present state. */
    private Object change(String customer, Op<?> op) throws Exception {
        ProcessRegistrationState s = registrations.require(customer, op.nonNullArg("uuid"));
        try {
            if (s.isDestroyPending()) {
                throw new DestroyInProgressException(s.getName() + " is being destroyed");
            }
            if (!op.isType(CHANGE_CONFIGURATION) && !op.isType(DUMP_THREADS)) {
                long wanted = op.<Long>nonNullArg("currentIncarnation");
                if (wanted != -1 && wanted != s.getIncarnationNumber()) {
                    throw new IncarnationMismatchException("incarnation is "
                                                           + s.getIncarnationNumber());
                }
            }
            switch (op.type()) {
                case CHANGE_CONFIGURATION:
                    return registrations.put(with(s, op.nonNullArg("config")),
                                  Resource.CONFIGURATION_CHANGE);
                case START:
                    if (s.getRunState() != RunState.NONE) {
                        throw new RunStateException(s.getName() + " is " + s.getRunState());
                    }
                    return start(s);
                case SHUTDOWN_GENTLY:
                    return StateValuePair.make(exit(running(s),
                        new ProcessOutcome(ProcessOutcome.Type.ORDERLY_EXIT, 0, null), true), true);
                case SHUTDOWN_FORCEFULLY:
                    return exit(running(s),
                        new ProcessOutcome(ProcessOutcome.Type.UNORDERLY_EXIT, -1, null), true);
                case GET_METRICS:
                    return StateValuePair.make(running(s), metrics(s));
                case DUMP_THREADS:
                    return java(running(s));
                case LOAD_AGENT: {
                    String path = op.maybeNullArg("agentPath");
                    if (path == null || path.trim().isEmpty()) {
                        throw new JVMAgentException("no agent path");
                    }
                    return java(running(s));
                }
                case MOUNT:
                    return StateValuePair.make(mount(customer, running(s),
                        op.<FileSystemMountParameters>nonNullArg("mountParameters")), true);
                case UNMOUNT:
                    return unmount(running(s), op.<String>nonNullArg("mountPoint"));
                default:
                    throw new UnsupportedOperationException(op.type());
            }
        } catch (Exception e) {
            if (e instanceof java.rmi.NoSuchObjectException) {
                throw e;
            }
            throw new WrappedException(e, registrations.require(customer, s.getUUID()));
        }
    }

    private static ProcessRegistrationState running(ProcessRegistrationState s)
            throws RunStateException {
        if (s.getRunState() != RunState.RUNNING) {
            throw new RunStateException(s.getName() + " is not running");
        }
        return s;
    }

    private static ProcessRegistrationState java(ProcessRegistrationState s)
            throws RuntimeMismatchException {
        if (s.getIncarnationConfiguration().getRuntimeEnvironment() != RuntimeEnvironment.JAVA) {
            throw new RuntimeMismatchException(s.getName() + " does not run Java");
        }
        return s;
    }

    /** A new incarnation of the registration's configuration: STARTING, then RUNNING. */
    ProcessRegistrationState start(ProcessRegistrationState s) {
        ProcessConfiguration config = s.getRegistrationConfiguration();
        s = registrations.put(new ProcessRegistrationState(s.getName(), s.getUUID(), store.next(),
            RunState.STARTING, s.getIncarnationNumber() + 1, false, false, config,
            config.clone(), s.getProcessOutcome(), config.getFileSystems()),
            ProcessRegistration.RUN_STATE_CHANGE);
        return registrations.put(new ProcessRegistrationState(s.getName(), s.getUUID(), store.next(),
            RunState.RUNNING, s.getIncarnationNumber(), false, false, config,
            s.getIncarnationConfiguration(), s.getProcessOutcome(), s.getMountedFileSystems()),
            ProcessRegistration.RUN_STATE_CHANGE);
    }

    /**
     * The process ends with the outcome; when asked, the incarnation's exit action follows:
     * RESTART starts it again, DESTROY destroys the registration, PARK leaves it at NONE.
     */
    private ProcessRegistrationState exit(ProcessRegistrationState s, ProcessOutcome outcome,
                                          boolean exitAction) {
        s = registrations.put(new ProcessRegistrationState(s.getName(), s.getUUID(), store.next(),
            RunState.NONE, s.getIncarnationNumber(), false, false,
            s.getRegistrationConfiguration(), s.getIncarnationConfiguration(), outcome,
            new ArrayList<FileSystemMountParameters>()), ProcessRegistration.RUN_STATE_CHANGE);
        ProcessExitAction action = s.getIncarnationConfiguration().getProcessExitAction();
        if (exitAction && action == ProcessExitAction.RESTART) {
            return start(s);
        } else if (exitAction && action == ProcessExitAction.DESTROY) {
            return destroy(s);
        }
        return s;
    }

    private ProcessRegistrationState destroy(ProcessRegistrationState s) {
        s = registrations.put(new ProcessRegistrationState(s.getName(), s.getUUID(), store.next(),
            s.getRunState(), s.getIncarnationNumber(), true, false,
            s.getRegistrationConfiguration(), s.getIncarnationConfiguration(),
            s.getProcessOutcome(), s.getMountedFileSystems()), ProcessRegistration.DESTROY_PENDING);
        registrations.remove(s);
        return s;
    }

    private ProcessRegistrationState mount(String customer, ProcessRegistrationState s,
                                           FileSystemMountParameters mount)
            throws MountException {
        if (!(store.lookup(customer, mount.getUUID()) instanceof FileSystemState)) {
            throw new MountException("no file system " + mount.getUUID());
        }
        Collection<FileSystemMountParameters> mounted = s.getMountedFileSystems();
        for (FileSystemMountParameters m : mounted) {
            if (m.getMountPoint().equals(mount.getMountPoint())) {
                throw new MountException(mount.getMountPoint() + " is already mounted");
            }
        }
        mounted.add(mount);
        return registrations.put(withMounts(s, mounted), ProcessRegistration.FILE_SYSTEM_MOUNT);
    }

    private StateValuePair<ProcessRegistrationState, Boolean> unmount(
            ProcessRegistrationState s, String mountPoint) {
        Collection<FileSystemMountParameters> mounted = s.getMountedFileSystems();
        for (FileSystemMountParameters m : mounted) {
            if (m.getMountPoint().equals(mountPoint)) {
                mounted.remove(m);
                return StateValuePair.make(
                    registrations.put(withMounts(s, mounted), ProcessRegistration.FILE_SYSTEM_UNMOUNT), true);
            }
        }
        return StateValuePair.make(s, false);
    }

    private ProcessRegistrationState with(ProcessRegistrationState s, ProcessConfiguration config) {
        return new ProcessRegistrationState(s.getName(), s.getUUID(), store.next(), s.getRunState(),
            s.getIncarnationNumber(), s.isDestroyPending(), s.isStuck(), config,
            s.getIncarnationConfiguration(), s.getProcessOutcome(), s.getMountedFileSystems());
    }

    private ProcessRegistrationState withMounts(ProcessRegistrationState s,
                                                Collection<FileSystemMountParameters> mounted) {
        return new ProcessRegistrationState(s.getName(), s.getUUID(), store.next(),
            s.getRunState(), s.getIncarnationNumber(), s.isDestroyPending(), s.isStuck(),
            s.getRegistrationConfiguration(), s.getIncarnationConfiguration(),
            s.getProcessOutcome(), mounted);
    }

    /** Metrics of a process that is not really run: one idle thread on one processor. */
    private static ProcessRegistration.Metrics metrics(ProcessRegistrationState s) {
        long now = System.nanoTime();
        ThreadMetricsImpl thread = new ThreadMetricsImpl(1, 0f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        return new ProcessMetricsImpl(now, 0, thread, new ProcessRegistration.ThreadMetrics[] {thread},
            new ProcessRegistration.ProcessorMetrics[] {new ProcessorMetricsImpl(0, 0)});
    }
}
