package com.sun.caroline.platform;

import java.net.InetAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;

/**
 * A customer's private network on the grid, on which addresses are allocated.
 */
public interface Network extends Resource {

    /** An address was allocated on or freed from the network. */
    public static final Event.Type NETWORK_ADDRESS_CHANGE =
        new Event.Type("network-address-change-event");

    int getNumberOfAddresses();

    InetAddress getBroadcastAddress();

    /**
     * Besides remote failure, callers must handle NetworkAddressAllocationException and
     * DuplicateNameException, both of which are checked exceptions.
     */
    NetworkAddress allocateAddress(String resourceName, NetworkAddressConfiguration config)
        throws RemoteException, NetworkAddressAllocationException, DuplicateNameException;

    /**
     * @deprecated Use {@link #allocateAddress(String, NetworkAddressConfiguration)} instead
     */
    @Deprecated
    NetworkAddress allocateAddress(String resourceName)
        throws RemoteException, NetworkAddressAllocationException, DuplicateNameException,
               NoSuchObjectException;

    boolean containsAddress(InetAddress address);

    /**
     * ResourceInUseException is checked, so callers must handle it as well as remote failures.
     */
    void delete() throws RemoteException, NoSuchObjectException, ResourceInUseException;

    /**
     * Returns the address of this name on the network, or null.
     */
    NetworkAddress getAddress(String name);

    Collection<NetworkAddress> findAllAddresses();

    CustomerNetworkConfiguration getConfiguration();

    /**
     * NoSuchObjectException is a subclass of RemoteException, so a handler for it has to come
     * before one for RemoteException.
     */
    void changeConfiguration(CustomerNetworkConfiguration config)
        throws RemoteException, NoSuchObjectException;
}
