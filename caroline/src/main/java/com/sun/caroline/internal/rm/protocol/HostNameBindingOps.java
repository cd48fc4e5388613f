/*
 * Builds the request messages for host-name binding operations. Each static factory passes one of
 * the public operation-name constants to Op.make, followed by its arguments as alternating key and
 * value, and types the Op by the result the operation is declared to return. The class holds no
 * state and cannot be instantiated, so the factories may be called in any order.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.HostNameBindingConfiguration;

import java.util.Collection;
import java.util.UUID;

public final class HostNameBindingOps {
    
    /**
     * Every operation name starts with this prefix. For example, CREATE is the string
     * HostNameBindingOps.create, which keeps it apart from the create names built with the other
     * Ops prefixes.
     */
    private static final String PREFIX = "HostNameBindingOps.";
    
    public static final String CHANGE_CONFIGURATION = PREFIX + "changeConfiguration";

    public static final String CREATE = PREFIX + "create";

    public static final String DESTROY = PREFIX + "destroy";

    public static final String FIND = PREFIX + "find";

    public static final String GET_BY_NAME = PREFIX + "getByName";

    public static final String GET_BY_UUID = PREFIX + "getByUuid";

    /**
     * Throws on any call, including a reflective one, so no instance ever exists.
     */
    private HostNameBindingOps() {
        throw new AssertionError();
    }

    public static Op<HostNameBindingState> changeConfiguration(UUID uuid, HostNameBindingConfiguration config) {
        return Op.make(CHANGE_CONFIGURATION, "uuid", uuid, "config", config);
    }

    /**
     * The result type of create, like those of getByName and find, carries a zone state alongside
     * the binding state or states.
     */
    public static Op<StateValuePair<HostNameZoneState,HostNameBindingState>> create(
            String name, HostNameBindingConfiguration config, HostNameZoneId zoneId) {
        return Op.make(CREATE, "name", name, "config", config, "zoneId", zoneId);
    }

    public static Op<Void> destroy(UUID uuid) {
        return Op.make(DESTROY, "uuid", uuid);
    }
    
    public static Op<StateValuePair<HostNameZoneState,Collection<HostNameBindingState>>> find(String owner,
            HostNameZoneId zoneId) {
        return Op.make(FIND, "owner", owner, "zoneId", zoneId);
    }

    public static Op<StateValuePair<HostNameZoneState,HostNameBindingState>> getByName(String name, HostNameZoneId zoneId) {
        return Op.make(GET_BY_NAME, "name", name, "zoneId", zoneId);
    }

    public static Op<HostNameBindingState> getByUuid(UUID uuid) {
        return Op.make(GET_BY_UUID, "uuid", uuid);
    }
    
}
