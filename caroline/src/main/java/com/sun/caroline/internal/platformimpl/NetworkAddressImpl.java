package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.NetworkAddressOps;
import com.sun.caroline.internal.rm.protocol.NetworkAddressState;
import com.sun.caroline.internal.rm.protocol.NetworkSettingState;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseState;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.platform.NetworkAddress;
import com.sun.caroline.platform.NetworkAddressConfiguration;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.ResourceInUseException;

import java.net.InetAddress;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Implementation of the platform-specific network address.
 */
public class NetworkAddressImpl
        extends ResourceImpl<NetworkAddressState>
        implements NetworkAddress {

    /**
     * Construct a network address for a remote grid.
     *
     * @param state   the state information for a network address
     * @param grid    the grid on which this address is allocated
     */
    public NetworkAddressImpl(NetworkAddressState state,
                              GridImpl grid) {
        super(grid, state);
    }

    //
    // Part of the NetworkAddress API.
    //

    /**
     * Returns the network address of this interface.
     *
     * @return    the network address of this interface
     */
    public InetAddress getAddress() {
        return state.getAddress();
    }

    /**
     * {@inheritDoc}
     */
    public void delete()
            throws RemoteException, ResourceInUseException {
        // Only NoSuchObjectException and ResourceInUseException are passed through as checked
        // failures. The state the server returns is not applied, so this object keeps its last
        // cached state after the delete.
        grid.submit(NetworkAddressOps.delete(getUUID()))
                .getOrThrow(NoSuchObjectException.class,
                            ResourceInUseException.class);
    }

    /**
     * Returns the UUID of the network that this address is allocated on. If the
     * address belongs to the external network, then the returned UUID will
     * be {@code null}.
     *
     * <p> The returned network UUID can be used in
     * {@link Grid#getNetwork(UUID)} to eventually get access the
     * {@code Network} object associated with this address.
     *
     * @return the UUID of the network associated with this interface, or
     *         {@code null} for an address on the external network
     *
     * @see    Network#getUUID()
     */
    public UUID getNetworkUuid() {
        // An exact match on this name marks the external network and yields null. Every other
        // network name returns the UUID held in the cached state. A null network name would throw
        // NullPointerException here.
        return state.getNetworkName().equals("caroline@:/network/external")
               ? null
               : state.getNetworkUuid();
    }

    /**
     * @return {@inheritDoc}
     */
    public Collection<Resource> getReferences()
            throws RemoteException {
        // Convert resource states to resources…
        Collection<Resource> references = new ArrayList<Resource>();
        // The server answers with the state of every resource that refers to this address. Each
        // one is wrapped below in its matching implementation, bound to this grid.
        Collection<ResourceState> states = grid.submit(
                NetworkAddressOps.getReferences(getUUID()))
                .getOrThrow(NoSuchObjectException.class);
        // Only the four state types tested below are turned into resources; any other type is
        // skipped. An address with no references gives an empty, modifiable list.
        for (ResourceState state : states) {
            if (state instanceof NetworkSettingState) {
                final NetworkSettingState nss = (NetworkSettingState) state;
                references.add(new NetworkSettingImpl(nss, grid));
            }
            if (state instanceof ProcessRegistrationState) {
                final ProcessRegistrationState prs =
                        (ProcessRegistrationState) state;
                references.add(new ProcessRegistrationImpl(prs, grid));
            }
            if (state instanceof PostgreSQLDatabaseState) {
                final PostgreSQLDatabaseState pgds =
                        (PostgreSQLDatabaseState) state;
                references.add(new PostgreSQLDatabaseImpl(pgds, grid));
            }
            if (state instanceof HostNameBindingState) {
                final HostNameBindingState hnbs =
                        (HostNameBindingState) state;
                references.add(new HostNameBindingImpl(hnbs, grid));
            }
        }
        return references;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized NetworkAddressConfiguration getConfiguration() {
        // Read under this object's lock, as the other state reads in these classes are. The
        // configuration is returned through clone() rather than handing out the stored object.
        return state.getConfiguration().clone();
    }

    /**
     * {@inheritDoc}
     */
    public void changeConfiguration(NetworkAddressConfiguration config)
    throws RemoteException, NoSuchObjectException {
        // The state returned by the server replaces the cached one, so getConfiguration() shows
        // the change without a refresh().
        updateState(grid.submit(
                NetworkAddressOps.changeConfiguration(getUUID(), config))
                    .getOrThrow(NoSuchObjectException.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
            throws RemoteException {
        // No checked exception type is listed, so getOrThrow() passes none of them through.
        updateState(grid.submit(NetworkAddressOps.getByUuid(getUUID()))
            .getOrThrow());
    }
}
