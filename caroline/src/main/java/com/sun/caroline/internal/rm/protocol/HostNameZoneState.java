/*
 * Serializable snapshot of one owner's internal or external host-name zone and its domain name.
 * The zone id fixes both the resource name, which ResourceName.constructName builds from the owner
 * and a per-zone constant, and the UUID, which is one constant per zone shared by every owner. The
 * owner is checked inside the superclass call because it is used only to compute the name.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.ResourceName;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.UUID;

public final class HostNameZoneState extends ResourceState {

    private static final long serialVersionUID = 1L;

    private static final String INTERNAL_NAME = "internal_host_name_zone";

    private static final String EXTERNAL_NAME = "external_host_name_zone";

    /**
     * Fixed UUIDs, so two states with the same zone id always carry the same UUID whatever their
     * owner.
     */
    private static final UUID INTERNAL_UUID = UUID.fromString("b81050d8-85c3-4b2b-9c6d-c912eb6088a1");

    private static final UUID EXTERNAL_UUID = UUID.fromString("8c8a8ae0-322d-4921-8724-bcdaacf7c94c");

    private final HostNameZoneId id;

    private final String domainName;

    public HostNameZoneState(HostNameZoneId id, String owner, String domainName, long sequenceNumber) {
        // A null id reaches the helpers first and is treated as external; the check below then
        // throws NullPointerException.
        super(constructResourceName(id, checkOwner(owner)), constructUuid(id), sequenceNumber);
        if ((id == null) || (domainName == null)) {
            throw new NullPointerException();
        }
        this.id = id;
        this.domainName = domainName;
    }

    private static String checkOwner(String owner) {
        if (owner == null) {
            throw new NullPointerException();
        }
        // A blank owner such as "  " is rejected with IllegalArgumentException, and a null owner
        // with NullPointerException.
        if (owner.trim().length() == 0) {
            throw new IllegalArgumentException();
        }
        return owner;
    }

    private static String constructResourceName(HostNameZoneId id, String owner) {
        return ResourceName.constructName(owner, id == HostNameZoneId.INTERNAL ? INTERNAL_NAME : EXTERNAL_NAME);
    }

    private static UUID constructUuid(HostNameZoneId id) {
        return id == HostNameZoneId.INTERNAL ? INTERNAL_UUID : EXTERNAL_UUID;
    }

    public HostNameZoneId getId() {
        return id;
    }

    public String getDomainName() {
        return domainName;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if ((id == null) || (domainName == null)) {
            throw new InvalidObjectException("XXX");
        }
    }
}
