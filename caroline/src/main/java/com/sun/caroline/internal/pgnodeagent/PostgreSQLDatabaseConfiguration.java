/*
 * Holds one PostgreSQL database's settings as a serializable value: its UUID, registration name,
 * network settings, internal address, allowed client addresses, and a customer name derived from
 * the registration name. The constructor stores each argument as given, derives the customer once,
 * and throws AssertionError when no customer can be obtained from the name. Every getter returns
 * the stored reference without copying or further checks.
 */
package com.sun.caroline.internal.pgnodeagent;

import com.sun.caroline.internal.networking.VirtualNetworkSettings;
import com.sun.caroline.platform.ResourceName;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Collection;
import java.util.UUID;

/**
 * Class for storing postgreSQL database configuration.
 */
public class PostgreSQLDatabaseConfiguration implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private UUID uuid;
    private String customer;
    private String registrationName;
    private VirtualNetworkSettings virtualNetworkSettings;
    private InetAddress internalAddress;
    private Collection<InetAddress> allowedAddresses;
    
    public PostgreSQLDatabaseConfiguration(UUID id, String name, InetAddress internalAddress,
            VirtualNetworkSettings vns, Collection<InetAddress> allowedAddresses) throws AssertionError {
        
        virtualNetworkSettings = vns;
        this.internalAddress = internalAddress;
        this.allowedAddresses = allowedAddresses;
        uuid = id;
        registrationName = name;
        // The customer is computed once here from the registration name, so getCustomer() always
        // matches the name held at construction.
        customer = getCustomer(registrationName);
        if (customer == null) {
            // AssertionError is an Error, not an Exception, so it passes through ordinary catch
            // (Exception) blocks in callers.
            throw new AssertionError("Illegal registration name.");
        }
    }

    /**
     * Folds both ways ResourceName can fail, an IllegalArgumentException or a null or empty
     * result, into a single null, so the constructor needs only one check.
     */
    private static String getCustomer(String resourceName) {
        try {
            String customer = ResourceName.getCustomer(resourceName);
            // An empty customer string is treated the same as no customer at all.
            if (customer == null || customer.length() == 0) {
                return null;
            }
            return customer;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns database internal address.
     * 
     * @return
     */
    public InetAddress getInternalNetworkAddress() {
        return internalAddress;
    }
    
    /**
     * Get allowed addresses.
     * @return
     */
    public Collection<InetAddress> getAllowedAddresses() {
        // This is the collection handed to the constructor; it is not copied here, so changes made
        // to it by the caller show up through this getter.
        return allowedAddresses;
    }

    /**
     * Return database UUID.
     * 
     * @return
     */
    public UUID getUUID() {
        return uuid;
    }

    /**
     * Returns customer name.
     * 
     * @return
     */
    public String getCustomer() {
        return customer;
    }
    
    /**
     * Returns database name.
     * @return
     */
    public String getRegistrationName() {
        return registrationName;
    }
    
    /**
     * Get virtual network settings.
     * @return
     */
    public VirtualNetworkSettings getVirtualNetworkSettings() {
        return virtualNetworkSettings;
    }

}
