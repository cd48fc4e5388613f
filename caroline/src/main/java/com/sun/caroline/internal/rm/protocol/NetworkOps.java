package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.CustomerNetworkConfiguration;

import java.util.Collection;
import java.util.UUID;

/**
 * Factory for network operations. Arguments follow the operation name as key/value pairs, and the
 * type parameter names the expected result.
 */
public final class NetworkOps {
    
    private static final String PREFIX = "NetworkOps.";
    
    public static final String CHANGE_CONFIGURATION = PREFIX + "changeConfiguration";
    
    public static final String CREATE = PREFIX + "create";
    
    public static final String DELETE = PREFIX + "delete";

    public static final String FIND = PREFIX + "find";
    
    public static final String GET_BY_NAME = PREFIX + "getByName";

    public static final String GET_BY_UUID = PREFIX + "getByUuid";

    public static final String GET_EXTERNAL = PREFIX + "getExternal";
    
    /**
     * Static-only holder; throwing also blocks reflective creation.
     */
    private NetworkOps() {
        throw new AssertionError();
    }

    public static Op<NetworkState> changeConfiguration(UUID uuid, CustomerNetworkConfiguration config) {
        return Op.make(CHANGE_CONFIGURATION, "uuid", uuid, "config", config);
    }
    
    public static Op<NetworkState> create(String name, int numberOfHosts, CustomerNetworkConfiguration config) {
        // numberOfHosts is boxed to an Integer when passed as a value.
        return Op.make(CREATE, "name", name, "numberOfHosts", numberOfHosts, "config", config);
    }
    
    public static Op<NetworkState> delete(UUID uuid) {
        return Op.make(DELETE, "uuid", uuid);
    }

    public static Op<Collection<NetworkState>> find(String owner) {
        return Op.make(FIND, "owner", owner);
    }
    
    public static Op<NetworkState> getByName(String name) {
        return Op.make(GET_BY_NAME, "name", name);
    }
    
    public static Op<NetworkState> getByUuid(UUID uuid) {
        return Op.make(GET_BY_UUID, "uuid", uuid);
    }

    /**
     * Takes no arguments, so the op carries only its name.
     */
    public static Op<ExternalNetworkState> getExternal() {
        return Op.make(GET_EXTERNAL);
    }

}
