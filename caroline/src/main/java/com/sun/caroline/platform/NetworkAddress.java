package com.sun.caroline.platform;

import java.net.InetAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

/**
 * An address allocated on a customer network or on the grid's external network.
 */
public interface NetworkAddress extends Resource {

    InetAddress getAddress();

    void delete() throws RemoteException, ResourceInUseException;

    /**
     * Returns the UUID of the network of this address, or null for an external address.
     */
    UUID getNetworkUuid();

    /**
     * Returns the resources whose configurations name this address.
     */
    Collection<Resource> getReferences() throws RemoteException;

    NetworkAddressConfiguration getConfiguration();

    /**
     * NoSuchObjectException extends RemoteException, so a catch for it must precede any catch for
     * RemoteException, or it is never reached.
     */
    void changeConfiguration(NetworkAddressConfiguration config)
        throws RemoteException, NoSuchObjectException;
}
