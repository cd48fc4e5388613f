/*
 * Builds Op instances for PostgreSQL database operations: each static method pairs one of the type
 * strings below with a fixed set of named arguments and hands them to Op.make, which stamps the
 * current protocol version. The Op's type parameter names the reply the operation expects, such as
 * a state, a collection of states, or Void; Op itself stores no reply.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.internal.pgnodeagent.PostgreSQLDBAgentStatus;
import com.sun.caroline.internal.pgnodeagent.PostgreSQLNodeAgent;
import com.sun.caroline.platform.PostgreSQLConfiguration;

import java.util.Collection;
import java.util.UUID;

/**
 * Static factory methods for {@link PostgreSQLDatabaseState} operations.
 */
public final class PostgreSQLDatabaseOps {
    /**
     * Throwing here means the class is never instantiated, even through reflection; it only holds
     * constants and static factories.
     */
    private PostgreSQLDatabaseOps() {
        throw new AssertionError();
    }

    /**
     * Every type string starts with this prefix, which keeps these operations apart from other Ops
     * classes' same-named ones, e.g. CREATE here is "PostgreSQLDatabaseOps.create".
     */
    private static final String PREFIX = "PostgreSQLDatabaseOps.";
    public static final String CHANGE_CONFIGURATION = PREFIX + "changeConfiguration";
    public static final String CREATE = PREFIX + "create";
    public static final String DESTROY = PREFIX + "destroy";
    public static final String FIND = PREFIX + "find";
    public static final String GET_BY_NAME = PREFIX + "getByName";
    public static final String GET_BY_UUID = PREFIX + "getByUuid";
    public static final String NOTIFY_DATABASEAGENT_STATUS = PREFIX + "notifyDatabaseAgentStatus";

    public static Op<PostgreSQLDatabaseState> changeConfiguration(UUID uuid, PostgreSQLConfiguration config) {
        return Op.make(CHANGE_CONFIGURATION, "uuid", uuid, "config", config);
    }

    public static Op<PostgreSQLDatabaseState> create(String name, PostgreSQLConfiguration config) {
        return Op.make(CREATE, "name", name, "config", config);
    }

    public static Op<Void> destroy(UUID uuid) {
        return Op.make(DESTROY, "uuid", uuid);
    }

    public static Op<Collection<PostgreSQLDatabaseState>> find(String owner) {
        return Op.make(FIND, "owner", owner);
    }

    public static Op<PostgreSQLDatabaseState> getByName(String name) {
        return Op.make(GET_BY_NAME, "name", name);
    }

    public static Op<PostgreSQLDatabaseState> getByUuid(UUID uuid) {
        return Op.make(GET_BY_UUID, "uuid", uuid);
    }

    public static Op<Void> notifyDatabaseAgentStatus(PostgreSQLNodeAgent agent, PostgreSQLDBAgentStatus status) {
        return Op.make(NOTIFY_DATABASEAGENT_STATUS, "agent", agent, "status", status);
    }
}
