package com.sun.caroline.internal.networking;

import java.io.Serializable;

/**
 * The virtual network settings a node agent applies for a resource; handed on in a
 * PostgreSQLDatabaseConfiguration.
 */
public class VirtualNetworkSettings implements Serializable {
    /**
     * Declares no fields, so an instance serializes with no state of its own.
     */
    private static final long serialVersionUID = 1L;
}
