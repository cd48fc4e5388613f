/*
 * Serializable snapshot of one IP address taken from a network. ResourceState holds its name, UUID
 * and sequence number, and this class adds the configuration, the address itself and the name and
 * UUID of the owning network. The constructor stores a clone of the configuration rather than the
 * caller's object. readObject repeats the non-null checks for deserialized copies and also
 * requires the configuration.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.NetworkAddressConfiguration;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.util.UUID;

public class NetworkAddressState extends ResourceState {

    private static final long serialVersionUID = 1L;
    
    private final NetworkAddressConfiguration configuration;

    private final InetAddress address;

    private final String networkName;

    private final UUID networkUuid;

    public NetworkAddressState(String name, UUID uuid, long sequenceNumber, NetworkAddressConfiguration configuration,
            InetAddress address, String networkName, UUID networkUuid) {
        super(name, uuid, sequenceNumber);
        // The configuration is not part of this check; a null one fails at the clone call below
        // with NullPointerException.
        if ((address == null) || (networkName == null) || (networkUuid == null)) {
            throw new NullPointerException();
        }
        this.configuration = configuration.clone();
        this.address = address;
        this.networkName = networkName;
        this.networkUuid = networkUuid;
    }

    public InetAddress getAddress() {
        return address;
    }

    public String getNetworkName() {
        return networkName;
    }

    public UUID getNetworkUuid() {
        return networkUuid;
    }
    
    public NetworkAddressConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Each field goes on its own line with its label padded to 20 columns. For example, "IP
        // address:" has 11 characters and is followed by nine spaces.
        String N = System.getProperty("line.separator");

        buffer.append(String.format("%-20s", "Resource name:")).append(getName()).append(N)
                .append(String.format("%-20s", "Resource id:")).append(getUUID()).append(N)
                .append(String.format("%-20s", "IP address:")).append(getAddress()).append(N)
                .append(String.format("%-20s", "Network name:")).append(getNetworkName());

        return buffer.toString();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if ((address == null) || (networkName == null) || (networkUuid == null) || (configuration == null)) {
            throw new InvalidObjectException("XXX");
        }
    }
}
