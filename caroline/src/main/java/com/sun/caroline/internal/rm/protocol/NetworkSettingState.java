package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.NetworkConfiguration;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.UUID;

public final class NetworkSettingState extends ResourceState {

    /**
     * Streams written with a different value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    private final NetworkConfiguration config;

    public NetworkSettingState(String name, UUID uuid, long sequenceNumber, NetworkConfiguration config) {
        super(name, uuid, sequenceNumber);
        if (config == null) {
            throw new NullPointerException();
        }
        this.config = config;
    }
    
    public NetworkConfiguration getNetworkConfiguration() {
        return config;
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Rechecked because deserialization bypasses the constructor's null test.
        if (config == null) {
            throw new InvalidObjectException("XXX");
        }
    }
}
