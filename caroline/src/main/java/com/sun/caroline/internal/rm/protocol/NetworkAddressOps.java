/*
 * Builds request messages for network address operations. Each factory passes one of the public
 * operation-name constants and its arguments, as alternating key and value, to Op.make, with the
 * Op typed by its declared result. Addresses are named within a network given by UUID, except in
 * createExternal, which takes only a name and a configuration. No state is kept and the class
 * cannot be instantiated.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.NetworkAddressConfiguration;

import java.util.Collection;
import java.util.UUID;

public final class NetworkAddressOps {

    private static final String PREFIX = "NetworkAddressOps.";

    public static final String CHANGE_CONFIGURATION = PREFIX + "changeConfiguration";

    public static final String CREATE = PREFIX + "create";

    public static final String DELETE = PREFIX + "delete";

    public static final String FIND = PREFIX + "find";

    public static final String GET_BY_NAME = PREFIX + "getByName";

    public static final String GET_BY_UUID = PREFIX + "getByUuid";

    public static final String GET_REFERENCES = PREFIX + "getReferences";

    public static final String CREATE_EXTERNAL = PREFIX + "createExternal";

    /**
     * Throws if ever called, even through reflection.
     */
    private NetworkAddressOps() {
        throw new AssertionError();
    }

    public static Op<NetworkAddressState> changeConfiguration(UUID uuid,
            NetworkAddressConfiguration config) {
        return Op.make(CHANGE_CONFIGURATION, "uuid", uuid, "config", config);
    }

    /**
     * The result carries the network's state alongside the new address state.
     */
    public static Op<StateValuePair<NetworkState,NetworkAddressState>> create(String name, UUID networkUuid,
            NetworkAddressConfiguration config) {
        return Op.make(CREATE, "name", name, "networkUuid", networkUuid, "config", config);
    }

    public static Op<NetworkAddressState> delete(UUID uuid) {
        return Op.make(DELETE, "uuid", uuid);
    }

    public static Op<Collection<NetworkAddressState>> find(String owner, UUID networkUuid) {
        return Op.make(FIND, "owner", owner, "networkUuid", networkUuid);
    }

    public static Op<NetworkAddressState> getByName(String name, UUID networkUuid) {
        return Op.make(GET_BY_NAME, "name", name, "networkUuid", networkUuid);
    }

    public static Op<NetworkAddressState> getByUuid(UUID uuid) {
        return Op.make(GET_BY_UUID, "uuid", uuid);
    }

    /**
     * The result is typed as a collection of the base ResourceState, so it may hold states of
     * several resource kinds.
     */
    public static Op<Collection<ResourceState>> getReferences(UUID uuid) {
        return Op.make(GET_REFERENCES, "uuid", uuid);
    }

    public static Op<NetworkAddressState> createExternal(String name, NetworkAddressConfiguration config) {
        return Op.make(CREATE_EXTERNAL, "name", name, "config", config);
    }

}
