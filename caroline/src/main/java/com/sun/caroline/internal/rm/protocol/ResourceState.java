/*
 * Abstract serializable base for resource state snapshots, holding a name, a UUID and the last
 * sequence number. Construction and deserialization both reject a null name or UUID and a negative
 * sequence number, and there are no setters, so these rules hold for every instance.
 */
package com.sun.caroline.internal.rm.protocol;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.UUID;

public abstract class ResourceState implements Serializable {
    private static final long serialVersionUID = 2L;

    private final String name;

    private final UUID uuid;

    /**
     * The last sequence number reported by the resource.
     */
    private final long sequenceNumber;

    public ResourceState(String name, UUID uuid, long sequenceNumber) {
        if (name == null || uuid == null)
            throw new NullPointerException();
        if (sequenceNumber < 0L)
            throw new IllegalArgumentException();
        this.name = name;
        this.uuid = uuid;
        this.sequenceNumber = sequenceNumber;
    }

    public String getName() {
        return this.name;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public long getSequenceNumber() {
        return this.sequenceNumber;
    }

    /**
     * Rejects serialized forms that violate the constructor's invariants.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        // Same three checks as the constructor, run after the default read has filled the fields.
        if (this.name == null || this.uuid == null || this.sequenceNumber < 0L)
            throw new InvalidObjectException("XXX");
    }

    /**
     * Serialization calls this when a stream carries no ResourceState data for a subclass
     * instance; refusing it keeps name and uuid from being left null.
     */
    private void readObjectNoData() throws InvalidObjectException {
        throw new InvalidObjectException("XXX");
    }

}
