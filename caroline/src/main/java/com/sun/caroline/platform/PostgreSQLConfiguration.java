package com.sun.caroline.platform;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

/**
 * Represents the configuration of a PostgreSQL database.
 */
public class PostgreSQLConfiguration extends ResourceConfiguration
            implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * The {@link NetworkAddress} attached to this DB instance, used
     * for intra-cloud communication.
     */
    private UUID internalAddress = null;
    
    /**
     * An optional list of allowed addresses, used to restrict access to the DB server.
     */
    private ArrayList<UUID> allowedAddresses = null;

    /** Create a default instance. */
    public PostgreSQLConfiguration() {
                super();
    }
        
    /**
     * Creates a configuration with the given internal address and an
     * optional collection of allowed addresses.
     */
    public PostgreSQLConfiguration(UUID internalAddress,
                                   Collection<UUID> allowedAddresses)
    {
        // internalAddress is required, and null throws NullPointerException before any field is
        // set.
        super();
        
        if (internalAddress == null) {
            throw new NullPointerException();
        }

        this.internalAddress = internalAddress;
        
        if (allowedAddresses != null) {
            // Copied so that later changes to the caller's collection do not reach this object. A
            // null element throws NullPointerException.
            this.allowedAddresses = new ArrayList<UUID>(allowedAddresses);
            checkAllowedAddresses(allowedAddresses);
        }
    }

    /**
     * Returns the internal network attached to this DB instance.
     */
    public UUID getInternalNetworkAddress() {
        return internalAddress;
    }

    /**
     * Returns the collection of allowed network addresses.
     */
    public Collection<UUID> getAllowedNetworkAddresses() {
        // Returns null when allowed addresses were never set. Otherwise it returns a fresh copy,
        // so callers cannot alter the stored list.
        if (allowedAddresses == null) {
            return null;
        } else {
            return new ArrayList<UUID>(allowedAddresses);
        }
    }

    /**
     * Sets the collection of allowed external addresses.
     */
    public void setAllowedAddresses(Collection<UUID> allowedAddresses) {
        // A null argument throws NullPointerException from the ArrayList constructor, so once set,
        // the list cannot be reset to null here.
        ArrayList<UUID> addresses = new ArrayList<UUID>(allowedAddresses);
        checkAllowedAddresses(addresses);
        this.allowedAddresses = addresses;
    }
    
    /**
     * Sets the internal network attached to this DB instance.
     *
     * @param internalAddress the internal network attached to this DB instance.
     */
    public void setInternalAddress(UUID internalAddress) {
        if (internalAddress == null) {
            throw new NullPointerException("database address cannot be null");
        }
                
        this.internalAddress = internalAddress;
    }
    
   /**
     * Creates and returns a copy of this object.
     *
     * @return  a clone of this instance.
     */
    @Override public PostgreSQLConfiguration clone() {
        // The stored list is never changed in place, only replaced, so sharing it with a clone
        // leaks no changes between them.
        return (PostgreSQLConfiguration) super.clone();
    }

    /**
     * Runs when the stream has no data for this class, which would leave internalAddress null.
     */
    private void readObjectNoData() throws InvalidObjectException {
        throw new InvalidObjectException("PostgreSQLConfiguration should always have data");
    }

    private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        if (internalAddress == null) {
            throw new InvalidObjectException("Internal DB address must be non-null");
        }
        
        // A null element found while reading is reported as InvalidObjectException rather than
        // NullPointerException.
        try {
            if (allowedAddresses != null) {
                checkAllowedAddresses(allowedAddresses);
            }
        } catch (NullPointerException e) {
            throw new InvalidObjectException(
                "Allowed addresses field contains null elements.");
        }

        // A null metadata map after reading is replaced with an empty one.
        if (getMetadata() == null) {
            setMetadata(new HashMap<String,String>());
        }
    }
    
    /**
     * Returns the string representation of this configuration
     * object's values.
     *
     * @return the string representation of this configuration object
     */
    @Override
    public String toString() {
        return super.toString() +
                ", internal address: " + internalAddress +
                ", allowed addresses: " + allowedAddresses;
    }

    private static void checkAllowedAddresses(Collection<UUID> allowed) {
        for (UUID ia:  allowed) {
            if (ia == null) {
                throw new NullPointerException("Allowed addresses can't have any " +
                        "null elements");
            }
        }
    }

}
