package com.sun.caroline.platform;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * 
 * A {@code HostNameZone} represents a DNS zone in the Grid Service. You will
 * need one {@code HostNameZone} for each domain name you are hosting in the
 * cloud.
 * <p>
 * A {@code HostNameZone} contains zero or more {@link HostNameBinding}
 * resources, each of which associates a host name with some data.
 * 
 * 
 */
public interface HostNameZone extends GridReference {
    /**
     * The name of the zone.
     * 
     * @return The domain name of the zone
     */
    public String getDomainName();

    /**
     * Create a hostname binding with the given configuration.
     * 
     * @param hostName
     *            The name for the binding, relative to the zone. The same as
     *            the {@code hostName} property.
     * @param config
     *            The configuration for the binding
     * @return The host name binding
     * @throws DuplicateNameException
     *             if a binding with this host name already exists.
     * @throws ConflictingHostNameException
     *             if the zone conflicts with an existing zone that uses a
     *             different name which belongs to the same domain.
     * @throws RemoteException
     *             if there is a communication failure
     * @see HostNameBinding#getName
     * @see HostNameBindingConfiguration#getHostName
     * @see HostNameBinding#getConfiguration
     */
    public HostNameBinding createBinding(String hostName,
            HostNameBindingConfiguration config) throws DuplicateNameException,
            ConflictingHostNameException, RemoteException;

    /**
     * Get all the bindings in the zone, at the time they are created
     * (i.e. they may be out of date by the time they are accessed)
     * 
     * @return all bindings in the zone
     * @throws RemoteException
     *             if there is a communication failure
     */
    public Collection<HostNameBinding> findAllBindings() throws RemoteException;

    /**
     * Get the binding with the given host name in the zone, at the time of
     * getting (i.e. it may be out of date by the time it is accessed)
     * 
     * @param hostName
     *            The name for the binding, relative to the zone
     * @return The binding with the requested host name, or null if no binding
     *         exists
     * @throws RemoteException
     *             if there is a communication failure
     */
    public HostNameBinding getBinding(String hostName) throws RemoteException;

    /**
     * @return true iff this zone is local to this cloud
     */
    public boolean isInternal();

    /**
     * Return a copy of this zone.
     */
    public HostNameZone clone();

    /**
     * Refresh the maps of host names within this zone.
     * 
     * @throws RemoteException
     *             if there is a communication failure
     */
    public void refresh() throws RemoteException;
}
