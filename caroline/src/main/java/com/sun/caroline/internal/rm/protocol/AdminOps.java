package com.sun.caroline.internal.rm.protocol;

import java.util.Collection;

/**
 * This final class has static helper methods to create {@linkplain Op ops} of
 * node types.
 */
public final class AdminOps {

    private static final String PREFIX = "AdminOps.";

    /**
     * Never instantiated; the constructor throws even when reached by reflection.
     */
    private AdminOps() { throw new AssertionError(); }

    /**
     * Return an operation to get all node states.
     * @return a {@link Op} which will return a Collection of all the node states.
     */
    public static Op<Collection<NodeState>> getAllNodes() {
        // The op carries only its name and no arguments.
        return Op.make(GET_ALL_NODES);
    }

    // Operation name constants
    public static final String GET_ALL_NODES = PREFIX + "getAllNodes";
}
