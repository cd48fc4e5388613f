package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.NetworkConfiguration;

import java.util.Collection;
import java.util.UUID;

/**
 * Factory for network-setting operations. Arguments follow the operation name as key/value pairs,
 * and the type parameter names the expected result.
 */
public final class NetworkSettingOps {
    
    private static final String PREFIX = "NetworkSettingOps.";

    public static final String CHANGE_CONFIGURATION = PREFIX + "changeConfiguration";

    public static final String CREATE = PREFIX + "create";
    
    public static final String DELETE = PREFIX + "delete";

    public static final String FIND = PREFIX + "find";
    
    public static final String GET_BY_NAME = PREFIX + "getByName";

    public static final String GET_BY_UUID = PREFIX + "getByUuid";
    
    /**
     * Static-only holder; throwing also blocks reflective creation.
     */
    private NetworkSettingOps() {
        throw new AssertionError();
    }
    
    public static Op<NetworkSettingState> changeConfiguration(UUID uuid, NetworkConfiguration config) {
        return Op.make(CHANGE_CONFIGURATION, "uuid", uuid, "config", config);
    }

    public static Op<NetworkSettingState> create(String name, NetworkConfiguration config) {
        return Op.make(CREATE, "name", name, "config", config);
    }
    
    /**
     * Unlike NetworkOps.delete, this yields no state.
     */
    public static Op<Void> delete(UUID uuid) {
        return Op.make(DELETE, "uuid", uuid);
    }
    
    public static Op<Collection<NetworkSettingState>> find(String owner) {
        return Op.make(FIND, "owner", owner);
    }
    
    public static Op<NetworkSettingState> getByName(String name) {
        return Op.make(GET_BY_NAME, "name", name);
    }

    public static Op<NetworkSettingState> getByUuid(UUID uuid) {
        return Op.make(GET_BY_UUID, "uuid", uuid);
    }
    
}
