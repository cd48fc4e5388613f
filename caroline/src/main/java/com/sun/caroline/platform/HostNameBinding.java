package com.sun.caroline.platform;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

/**
 * A host name binding resource is a mapping between a Host Name, which must be unique within the context
 * of its HostNameZone, to a Resource or a NetworkAddress.
 */
public interface HostNameBinding extends Resource {

    /**
     * Changes the configuration of the {@link HostNameBinding}
     * <p>
     * A change in configuration could include the host name itself. An implementation of
     * <code>HostNameBinding</code> should not be configurable with a
     * value that <b>does not</b> match the zones requirements.</p>
     *
     * @throws IllegalArgumentException if the HostName does not match its HostNameZone.
     * @throws ConflictingHostNameException if the HostName is changed to one that is already in use.
     * @throws NoSuchObjectException  if the Resource to which the binding refers does not exist.
     * @throws RemoteException        if some kind of remote error occurred.
     * @throws NullPointerException   if <code>config</code> is <code>null</code>
     */
    public void changeConfiguration(HostNameBindingConfiguration config)
            throws ConflictingHostNameException, NoSuchObjectException, RemoteException;

    /**
     * Returns the HostNameBindingConfiguration for the binding
     *
     * <p>This method returns a clone of the configuration.</p>
     *
     * @return a clone of the current HostNameBindingConfiguration for the binding.
     */
    HostNameBindingConfiguration getConfiguration();

    /**
     * Unbinds a HostName binding and removes it from the HostNameZone
     *
     * @throws NoSuchObjectException if this HostnameBinding does not exist.
     * @throws RemoteException if some kind of remote error occurred.
     */
    public void destroy() throws NoSuchObjectException, RemoteException;

    /**
     * Returns the HostNameZone of this HostNameBinding.
     *
     * @return the HostNameZone for this HostNameBinding
     */
    HostNameZone getZone();

    /**
     * Returns the absolute hostname for the resource bound to this HostNameBinding.
     * @return a String containing the absolute hostname that this HostNameBinding relates to
     */
    String getAbsoluteHostName();

    /**
     * Returns a copy of this HostNameBinding
     * @return a copy of this HostNameBinding
     */
    HostNameBinding clone();
}
