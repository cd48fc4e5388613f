/*
 * Client-side handle on one network in a remote grid, holding a NetworkState snapshot in the
 * inherited state field. Read methods such as getNumberOfAddresses, containsAddress, getAddress
 * and findAllAddresses answer from that snapshot without contacting the grid. Calls that act on
 * the network build a request with NetworkOps or NetworkAddressOps, send it to the grid, and pass
 * the returned NetworkState to updateState. Address lookups wrap each matching NetworkAddressState
 * in a fresh NetworkAddressImpl on every call, so repeated calls never return the same object.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.NetworkAddressOps;
import com.sun.caroline.internal.rm.protocol.NetworkAddressState;
import com.sun.caroline.internal.rm.protocol.NetworkOps;
import com.sun.caroline.internal.rm.protocol.NetworkState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.internal.rm.protocol.StateValuePair;
import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.NetworkAddress;
import com.sun.caroline.platform.NetworkAddressAllocationException;
import com.sun.caroline.platform.NetworkAddressConfiguration;
import com.sun.caroline.platform.ResourceInUseException;

import java.net.InetAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements platform network API.
 */
public class NetworkImpl
    extends ResourceImpl<NetworkState>
    implements Network {

    //
    // Initialization
    //

    /**
     * Constructs a network instance that provides a user with access
     * to a network in a remote grid.
     *
     * @param state   the state of the network
     * @param grid    the grid the network belongs to
     */
    public NetworkImpl(NetworkState state,
                       GridImpl grid) {
        super(grid, state);
    }

    //
    // Part of the Network API.
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
            throws RemoteException {
        // getOrThrow is given no exception classes here, unlike changeConfiguration, which lists
        // NoSuchObjectException.
        updateState(grid.submit(NetworkOps.getByUuid(getUUID()))
            .getOrThrow());
    }

    /**
     * {@inheritDoc}
     */
    public int getNumberOfAddresses() {
        // Taken from the subnetwork in the cached state, so the value reflects the last state
        // received and can be out of date until refresh runs.
        return state.getSubnetwork().getTotalAddresses();
    }

    /**
     * {@inheritDoc}
     */
    public InetAddress getBroadcastAddress() {
        return state.getSubnetwork().getBroadcastAddress();
    }

    /**
     * {@inheritDoc}
     */
    public NetworkAddress allocateAddress(String resourceName,
                                          NetworkAddressConfiguration config)
        throws RemoteException,
               NetworkAddressAllocationException,
               DuplicateNameException
    {
        // Checked before any remote call so that a missing configuration never reaches the grid.
        // The deprecated single-argument overload always supplies a default configuration, so it
        // never takes this branch.
        if (config == null) {
            throw new NullPointerException(
                "Network address configuration must not be null");
        }
        // The qualified form is what gets sent, and getAddress qualifies its argument the same way
        // before comparing, so a name allocated here can later be found there.
        String qname = grid.makeQualified(resourceName);
        // submit takes five exception slots. Only the first two carry real checked exceptions, and
        // Error.class fills the rest. The reply pairs the network's new state with the state of
        // the newly created address.
        StateValuePair<NetworkState, NetworkAddressState> svp =
                submit(NetworkAddressOps.create(qname, getUUID(), config),
                        DuplicateNameException.class,
                        NetworkAddressAllocationException.class,
                        // Remaining exception slots are unused
                        Error.class, Error.class, Error.class);
        // The network half of the reply is applied before the address is wrapped, so this object's
        // cached state matches the grid's view after the allocation.
        updateState(svp.getState());
        return new NetworkAddressImpl(svp.getValue(), grid);
    }

    /**
     * {@inheritDoc}
     */
    public boolean containsAddress(InetAddress address) {
        return state.getSubnetwork().containsAddress(address);
    }

    /**
     * {@inheritDoc}
     */
    public void delete()
            throws RemoteException,
                   NoSuchObjectException,
                   ResourceInUseException {
        // ResourceInUseException is the only checked failure mapped here; the other four slots are
        // filled with Error.class.
        NetworkState newState =
            submit(NetworkOps.delete(getUUID()),
            ResourceInUseException.class,
            Error.class, Error.class, Error.class, Error.class
        );
        // The network state returned by the delete request is applied rather than dropped, so
        // later reads on this object see what the grid reported at deletion.
        updateState(newState);
    }

    /**
     * {@inheritDoc}
     */
    public NetworkAddress getAddress(String name) {
        // The caller's name is qualified first because names in the cached address states are
        // compared in qualified form. Comparing the raw name would not match them.
        String qname = grid.makeQualified(name);
        // Linear scan over the cached customer addresses. The first exact match is returned, and
        // when nothing matches the method returns null instead of querying the grid.
        for (NetworkAddressState nas : state.getCustomerAddresses()) {         
            if (nas.getName().equals(qname)) {
                return new NetworkAddressImpl(nas, grid);
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<NetworkAddress> findAllAddresses() {
        // Sized from the cached address count so that the list never grows while it is filled.
        Collection<NetworkAddress> addresses =
            new ArrayList<NetworkAddress>(state.getCustomerAddresses().size());
        for(NetworkAddressState nas : state.getCustomerAddresses()) {
            addresses.add(new NetworkAddressImpl(nas, grid));
        }
        return addresses;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized CustomerNetworkConfiguration getConfiguration() {
        // Synchronized and cloned, so the caller gets a private copy. Editing it has no effect
        // until it is passed to changeConfiguration.
        return state.getConfiguration().clone();
    }

    /**
     * {@inheritDoc}
     */
    public void changeConfiguration(CustomerNetworkConfiguration config)
    throws RemoteException, NoSuchObjectException {
        updateState(grid.submit(NetworkOps.changeConfiguration(getUUID(), config))
                    .getOrThrow(NoSuchObjectException.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validEvents(Collection<Event.Type> validTypes) {
        // This network's event type is added before the parent's, so validTypes ends up holding
        // both sets.
        validTypes.add(Network.NETWORK_ADDRESS_CHANGE);
        super.validEvents(validTypes);
    }

    /**
     * @deprecated Use
     * {@link Network#allocateAddress(String, NetworkAddressConfiguration)} instead
     */
    @Deprecated public NetworkAddress allocateAddress(
            String resourceName) throws RemoteException,
            NetworkAddressAllocationException, DuplicateNameException,
            NoSuchObjectException {
        // A new default NetworkAddressConfiguration is passed, which keeps this path clear of the
        // null check in the two-argument method.
        return allocateAddress(resourceName, new NetworkAddressConfiguration());
    }
}
