/*
 * Immutable, serializable snapshot of one host-name binding. ResourceState holds its name, UUID
 * and sequence number, and this class adds its configuration and the state of the zone it belongs
 * to. The zone id is taken from the zone state at construction, and readObject repeats the
 * non-null checks so a deserialized instance keeps the same rules.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.HostNameBindingConfiguration;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.UUID;

public final class HostNameBindingState extends ResourceState {

    private static final long serialVersionUID = 1L;

    private final HostNameBindingConfiguration config;

    private final HostNameZoneId zoneId;

    private final HostNameZoneState zoneState;

    public HostNameBindingState(String name, UUID uuid, long sequenceNumber, HostNameBindingConfiguration config,
            HostNameZoneState zoneState) {
        super(name, uuid, sequenceNumber);
        if ((config == null) || (zoneState == null)) {
            throw new NullPointerException();
        }
        this.config = config;
        this.zoneState = zoneState;
        // zoneId is derived here and never passed in, so for instances built by this constructor
        // it always equals zoneState.getId().
        this.zoneId = zoneState.getId();
    }

    public HostNameBindingConfiguration getHostNameBindingConfiguration() {
        return config;
    }

    public final HostNameZoneState getZoneState() {
        return zoneState;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if ((config == null) || (zoneId == null) || (zoneState == null)) {
            throw new InvalidObjectException("XXX");
        }
    }
}
