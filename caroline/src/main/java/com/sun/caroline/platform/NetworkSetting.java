package com.sun.caroline.platform;

import java.rmi.RemoteException;

/**
 * A network service of the grid configured by a {@link NetworkConfiguration}: static or dynamic
 * NAT, an HTTP virtual service or a VPN.
 */
public interface NetworkSetting extends Resource {

    /**
     * Changes the configuration; the new one must be of the same class as the present one.
     */
    void changeConfiguration(NetworkConfiguration config)
        throws ConflictingNetworkSettingException, RemoteException;

    void delete() throws RemoteException;

    /**
     * Any configuration passed to changeConfiguration must have the same class as the one returned
     * here.
     */
    NetworkConfiguration getConfiguration();

    NetworkSetting clone();
}
