/*
 * Builds Op instances for process-registration operations and for node-agent notifications. Each
 * static method pairs a type string with fixed argument names and passes them to Op.make, which
 * stamps the current protocol version and rejects null or duplicate names but keeps null values.
 * Op exposes arguments only by name, through maybeNullArg and nonNullArg, so a key spelled here is
 * exactly what a reader must ask for. Op's type parameter gives the expected reply: a state, a
 * collection of states, a StateValuePair of a state with a Boolean or Metrics, or Void.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.internal.nodeagent.NodeAgent;
import com.sun.caroline.internal.nodeagent.NodeStatus;
import com.sun.caroline.platform.FileSystemMountParameters;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.ProcessRegistrationFilter;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

public final class ProcessRegistrationOps {
    /**
     * Throwing here means this holder of constants and static factories is never instantiated.
     */
    private ProcessRegistrationOps() {
        throw new AssertionError();
    }

    /**
     * The prefix keeps these type strings apart from other Ops classes' same-named operations,
     * e.g. CREATE here is "ProcessRegistrationOps.create" while the PostgreSQL one is
     * "PostgreSQLDatabaseOps.create".
     */
    private static final String PREFIX = "ProcessRegistrationOps.";
    public static final String CHANGE_CONFIGURATION = PREFIX + "changeConfiguration";
    public static final String CREATE = PREFIX + "create";
    public static final String DESTROY = PREFIX + "destroy";
    public static final String DUMP_THREADS = PREFIX + "dumpThreads";
    public static final String FIND = PREFIX + "find";
    public static final String GET_BY_NAME = PREFIX + "getByName";
    public static final String GET_BY_UUID = PREFIX + "getByUuid";
    public static final String GET_METRICS = PREFIX + "getMetrics";
    public static final String LOAD_AGENT = PREFIX + "loadAgent";
    public static final String SHUTDOWN_FORCEFULLY = PREFIX + "shutdownForcefully";
    public static final String SHUTDOWN_GENTLY = PREFIX + "shutdownGently";
    public static final String START = PREFIX + "start";
    public static final String WAIT_FOR_STATE_CHANGE = PREFIX + "waitForStateChange";
    public static final String MOUNT = PREFIX + "mount";
    public static final String UNMOUNT = PREFIX + "unmount";

    public static final String NOTIFY_NODEAGENT_STATUS = PREFIX + "notifyNodeAgentStatus";
    public static final String NOTIFY_NODEAGENT_OFFLINE = PREFIX + "notifyNodeAgentOffline";

    public static Op<ProcessRegistrationState> changeConfiguration(UUID uuid, ProcessConfiguration config) {
        return Op.make(CHANGE_CONFIGURATION, "uuid", uuid, "config", config);
    }

    public static Op<ProcessRegistrationState> create(String name, ProcessConfiguration config) {
        return Op.make(CREATE, "name", name, "config", config);
    }

    /**
     * The long timeout is autoboxed to a Long when stored in Op's Object-valued map, so it is read
     * back as a Long, not as a primitive.
     */
    public static Op<StateValuePair<ProcessRegistrationState, Boolean>> destroy(UUID uuid, long timeout) {
        return Op.make(DESTROY, "uuid", uuid, "timeout", timeout);
    }

    public static Op<ProcessRegistrationState> dumpThreads(UUID uuid) {
        return Op.make(DUMP_THREADS, "uuid", uuid);
    }

    public static Op<Collection<ProcessRegistrationState>> find(String owner, ProcessRegistrationFilter filter) {
        return Op.make(FIND, "owner", owner, "filter", filter);
    }

    public static Op<ProcessRegistrationState> getByName(String name) {
        return Op.make(GET_BY_NAME, "name", name);
    }

    public static Op<ProcessRegistrationState> getByUuid(UUID uuid) {
        return Op.make(GET_BY_UUID, "uuid", uuid);
    }

    public static Op<StateValuePair<ProcessRegistrationState, ProcessRegistration.Metrics>> getMetrics(UUID uuid, long currentIncarnation) {
        return Op.make(GET_METRICS, "uuid", uuid, "currentIncarnation", currentIncarnation);
    }

    public static Op<ProcessRegistrationState> loadAgent(UUID uuid, long currentIncarnation, String agentPath, String agentOptions) {
        // loadAgent is the only factory with four arguments; they are stored in this order, which
        // is also the order Op.toString lists them in, since Op keeps them in a LinkedHashMap.
        return Op.make(LOAD_AGENT, "uuid", uuid, "currentIncarnation", currentIncarnation, "agentPath", agentPath, "agentOptions", agentOptions);
    }

    public static Op<ProcessRegistrationState> shutdownForcefully(UUID uuid, long currentIncarnation) {
        return Op.make(SHUTDOWN_FORCEFULLY, "uuid", uuid, "currentIncarnation", currentIncarnation);
    }

    public static Op<StateValuePair<ProcessRegistrationState, Boolean>> shutdownGently(UUID uuid, long currentIncarnation, long timeout) {
        return Op.make(SHUTDOWN_GENTLY, "uuid", uuid, "currentIncarnation", currentIncarnation, "timeout", timeout);
    }

    public static Op<ProcessRegistrationState> start(UUID uuid, long currentIncarnation) {
        return Op.make(START, "uuid", uuid, "currentIncarnation", currentIncarnation);
    }

    /**
     * sequenceNumber and timeout travel as separate named Long arguments; the reply pairs a state
     * with a Boolean, as it does for destroy, shutdownGently, mount and unmount.
     */
    public static Op<StateValuePair<ProcessRegistrationState, Boolean>> waitForStateChange(UUID uuid, long sequenceNumber, long timeout) {
        return Op.make(WAIT_FOR_STATE_CHANGE, "uuid", uuid, "sequenceNumber", sequenceNumber, "timeout", timeout);
    }

    public static Op<StateValuePair<ProcessRegistrationState, Boolean>> mount(UUID uuid, long currentIncarnation, FileSystemMountParameters mountParameters) {
        return Op.make(MOUNT, "uuid", uuid, "currentIncarnation", currentIncarnation, "mountParameters", mountParameters);
    }

    public static Op<StateValuePair<ProcessRegistrationState, Boolean>> unmount(UUID uuid, long currentIncarnation, String mountPoint) {
        return Op.make(UNMOUNT, "uuid", uuid, "currentIncarnation", currentIncarnation, "mountPoint", mountPoint);
    }

    /**
     * Op.writeObject writes each argument value with writeObject, so the agent and the status must
     * themselves be serializable for this Op to be sent.
     */
    public static Op<Void> notifyNodeAgentStatus(NodeAgent agent, NodeStatus status) {
        return Op.make(NOTIFY_NODEAGENT_STATUS, "agent", agent, "status", status);
    }

    public static Op<Void> notifyNodeAgentOffline(String hostName) throws RemoteException {
        return Op.make(NOTIFY_NODEAGENT_OFFLINE, "hostName", hostName);
    }
}
