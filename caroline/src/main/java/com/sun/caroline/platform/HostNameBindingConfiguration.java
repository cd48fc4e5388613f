package com.sun.caroline.platform;

import com.sun.caroline.internal.util.DomainName;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * The parameters needed to create a HostNameBinding. Always specify a host 
 * name, and usually network addresses.
 *
 */
public final class HostNameBindingConfiguration extends ResourceConfiguration 
    implements Serializable, Cloneable
{
  
    // Constants ---------------------------------------------------------------

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Default TTL.
     */
    private static final int DEFAULT_TTL = 60;


    // Attributes --------------------------------------------------------------
    
    /**
     * This binding's host name, relative to the local domain.
     */
    private String hostName = null;


    /**
     * The addresses for the host, specified as UUIDs.
     */
    private Collection<UUID> addresses = null;


    /**
     * Optional real name of the host.
     */
    private String realName = null;


    /**
     * This resource's time to live in seconds. Default to 1 minute.
     */
    private int ttl = DEFAULT_TTL;


    // Public --------------------------------------------------------------------
    
    /**
     * Return the host name.
     *
     * @return the host name, or null if none is set
     */
    public String getHostName() {
	return hostName;
    }


    /**
     * Set the host name.
     *
     * @param hostName a domain name relative to the local domain
     *
     * @throws IllegalArgumentException if hostName isn't valid or it's
     *         fully qualified (was not relative)
     *
     * @throws NullPointerException if hostName is null
     */
    public void setHostName(String hostName) {
	if (hostName == null)
	    throw new NullPointerException("hostName: null");

	checkHostName(hostName);
	this.hostName = hostName;
    }
    

    /**
     * Return the configured collection of addresses.
     *
     * @return the addresses, or null if none is configured
     */
    public Collection<UUID> getAddresses() {
        // A copy is returned so callers cannot change the stored addresses.
        return addresses == null ? null : new ArrayList<UUID>(addresses);
    }


    /**
     * Set the addresses.
     *
     * @param addresses the IDs for a set of NICs, or null for none
     *
     * @throws IllegalArgumentException if addresses is a zero-length Collection
     *         or contains duplicate elements
     *
     * @throws NullPointerException 
     *         if addresses is non-null and it contains null elements
     */
    public void setAddresses(Collection<UUID> addresses) {
        this.addresses = checkAddresses(addresses);
    }

    
    /**
     * Return the real name, or null if none is set.
     */
    public String getRealName() {
	return realName;
    }


    /**
     * Set the real name, or null for none.
     *
     * @param realName the real name
     *
     * @throws IllegalArgumentException if realName is not a valid
     *         domain name
     */
    public void setRealName(String realName) {
	checkRealName(realName);
	this.realName = realName;
    }
	

    /**
     * Return the TTL in seconds. See setTtl() for more information.
     *
     * @return this service's time to live in seconds. The default is 60
     */
    public int getTtl() {
	return ttl;
    }


    /**
     * Set the time to live in seconds.
     *
     * @param ttl this resource's desired time to live in seconds. Must be
     *        greater than or equal to 0.
     *
     * @throws IllegalArgumentException if ttl is negative
     */
    public void setTtl(int ttl) {
	checkTtl(ttl);
	this.ttl = ttl;
    }


    // Private -------------------------------------------------------------------
    
    /**
     * Throw IllegalArgumentException unless hostName is a valid domain
     * name relative to the local zone.
     */
    private static void checkHostName(String hostName) {
        // Null passes here because readObject may see an unset host name. setHostName rejects null
        // itself before calling this.
        if (hostName == null)
            return;

        DomainName dn;
        try {
            dn = DomainName.fromString(hostName);
        }
        catch (IllegalArgumentException e) {
            // The parser's exception is replaced by one that names the bad host name, and it is
            // not kept as the cause.
            throw new IllegalArgumentException
                ("hostName is not a valid domain name: " + hostName);
        }
    
        // A fully qualified name is rejected, since the binding's name must be relative to its
        // zone.
        if (!dn.isRelative()) {
            throw new IllegalArgumentException("hostName is not relative: "
                    + hostName);
        }
    }
    
    
    
    /**
     * Throw IllegalArgumentException if addresses is not null but it is an
     * empty collection or its elements are not distinct, or NullPointerException
     * if it has null elements.
     *
     * @return a defensive copy of addresses, or null if addresses is null
     */
    private static Collection<UUID> checkAddresses(Collection<UUID> addresses) {
        if (addresses == null)
            return null;
    
        // Null means no addresses. An empty collection is rejected, so "none" has only one form.
        if (addresses.isEmpty())
            throw new IllegalArgumentException("addresses is empty");
    
        // This runs before the duplicate test, so a collection holding two nulls fails with
        // NullPointerException rather than as a duplicate.
        for (UUID uuid : addresses) {
            if (uuid == null)
                throw new NullPointerException("addresses contains null elements");
        }
    
        // Duplicates show up as a smaller set. For example, [a, b, a] gives a set of size 2
        // against a collection of size 3.
        if (new HashSet<UUID>(addresses).size() != addresses.size()) {
            throw new IllegalArgumentException("addresses contains duplicate elements");
        }
    
        // Copying means later changes to the caller's collection do not alter this configuration.
        return new ArrayList<UUID>(addresses);
    }    
    

    /**
     * Throw IllegalArgumentException unless realName is null or a
     * valid domain name.
     */
    private static void checkRealName(String realName) {
        // Null clears the real name, so it skips the domain name check.
        if (realName == null) {
            return;
        }

        if (!DomainName.isValid(realName)) {
            throw new IllegalArgumentException
                ("realName is not a valid domain name: " + realName);
        }
    }


    /**
     * Throw IllegalArgumentException unless ttl is nonnegative.
     */
    private static void checkTtl(int ttl) {
	// Zero is accepted, and only negative values fail.
	if (ttl < 0) {
	    throw new IllegalArgumentException
		("ttl is negative: " + ttl);
	}
    }

    @Override
    public String toString() {
        return super.toString()
            + " hostName: " + hostName
            + " addresses: " + addresses
            + " realName: " + realName
            + " ttl: " + ttl;
    }
    
    
    @Override
    public HostNameBindingConfiguration clone() {
        return (HostNameBindingConfiguration) super.clone();
    }


    /**
     * Serialized instances must always carry data.
     *
     * @throws InvalidObjectException always
     */
    private void readObjectNoData() 
        throws InvalidObjectException {
	throw new InvalidObjectException
	    ("HostNameBindingConfiguration should always have data");
    }


    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        
        in.defaultReadObject();

        // defaultReadObject bypasses the setters, so the same checks run again here. Any
        // IllegalArgumentException or NullPointerException becomes an InvalidObjectException, with
        // the original kept as its cause.
        try {
            checkHostName(hostName);
            // The checked copy replaces the deserialized collection, so this instance holds its
            // own ArrayList rather than one that other objects from the stream may also reference.
            addresses = checkAddresses(addresses);
            checkRealName(realName);
            checkTtl(ttl);
        }
        catch (RuntimeException e) {
            InvalidObjectException ioe = 
                new InvalidObjectException("poorly formed object");
            ioe.initCause(e);
            throw ioe;
        }

        // Streams that carry no metadata get an empty map here, so later code sees a map rather
        // than null.
        if (getMetadata() == null) {
            setMetadata(new HashMap<>());
        }
    }
}
