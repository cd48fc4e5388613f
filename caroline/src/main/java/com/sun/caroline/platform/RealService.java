/*
 * Describes one backend of an HTTP virtual service by an address UUID and a port, both fixed at
 * construction, plus a mutable weight. The weight starts at zero until setWeight is called.
 * Address and port together make up its identity in the duplicate check.
 */
package com.sun.caroline.platform;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A server behind an HTTP virtual service: an internal network address, a port and a weight.
 */
public class RealService implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private final UUID address;
    private final int port;
    private int weight;

    public RealService(UUID address, int port) {
        if (address == null) {
            throw new NullPointerException("address can not be null");
        }
        this.address = address;
        this.port = port;
    }

    public UUID getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Throws IllegalArgumentException when two real services name the same address and port.
     */
    static void checkForDuplicates(Collection<RealService> realServices) {
        Set<String> seen = new HashSet<String>();
        for (RealService rs : realServices) {
            // Keys on the text of address and port, e.g. "<uuid>:8080"; weight is left out, so two
            // entries that differ only in weight still count as duplicates.
            if (!seen.add(rs.address + ":" + rs.port)) {
                throw new IllegalArgumentException("duplicate real service " + rs);
            }
        }
    }

    @Override
    public RealService clone() {
        try {
            // A shallow copy is enough because the UUID is immutable and the other fields are
            // primitives.
            return (RealService) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return address + ":" + port + " weight:" + weight;
    }
}
