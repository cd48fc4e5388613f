package com.sun.caroline.platform;

import java.util.UUID;

/**
 * Configuration for a StaticNAT network (static network address translation).
 * 
 * A StaticNAT network contains an external network address acting as a proxy for an internal network address.
 * <ul>
 * <li>As a pre-requisite, two network addresses must be created on the server
 * <li>Traffic sent to the external network address will be delivered to the internal network address.
 * <li>Traffic leaving the internal network address will be translated to appear as if it came from the external network address when it leaves the server.
 * <li>Traffic on other ports will operate normally.
 * <li>Both network addresses must be on a network zone that is external to the server.
 * <li>The UUID of both network addresses must be unique
 * </ul>
 */

public final class StaticNatConfiguration extends NetworkConfiguration {

    /**
     * Streams written with a different value fail to deserialize into this class. Changing the
     * serialized fields calls for a new value.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Both fields can be null: the no-argument constructor sets them to null, and the two-argument
     * constructor does not check. Only the setters refuse null, so readers must allow for it.
     */
    private UUID external;
    private UUID internal;


    /**
     * Get the UUID for the external network address on the StaticNAT network.  
     * @return The UUID for the external network address on this StaticNAT network.
     */
    public UUID getExternalNetworkAddress() {
	return external;
    }
    

    /**
     * Set the external network address on this StaticNAT network.  
     * 
     * @param addr The external network address on this StaticNAT network.  Cannot be null.
     * @throws NullPointerException Thrown if addr is null.
     */
    public void setExternalNetworkAddress(UUID addr) {
	// Null is rejected here even though the constructors accept it. After a setter call, this
	// address is never null.
	if (addr == null) {
	    throw new NullPointerException("addr cannot be null");
	}
	this.external = addr;
    }
    

    /**
     * Get the UUID for the internal network address on the StaticNAT network.  
     * @return The UUID for the internal network address on this StaticNAT network.
     */
    public UUID getInternalNetworkAddress() {
	return internal;
    }


    /**
     * Set the internal network address on this StaticNAT network.  
     * 
     * @param addr The internal network address on this StaticNAT network.  Cannot be null.
     * @throws NullPointerException Thrown if addr is null.
     */
    public void setInternalNetworkAddress(UUID addr) {
	if (addr == null) {
	    throw new NullPointerException("addr cannot be null");
	}
	this.internal = addr;
    }


    /**
     * Construct a new StaticNatConfiguration instance with a <tt>null</tt> value for external network address and internal network address.
     */
    public StaticNatConfiguration() {
	// Starts with both addresses null. They stay null until the setters are called.
	this(null, null);
    }


    /**
     * Construct a new StaticNatConfiguration instance with a specified network address configuration.
     * 
     * @param external The UUID for the external network address.
     * @param internal The UUID for the internal network address.
     */
    public StaticNatConfiguration(UUID external, UUID internal) {
	// Unlike the setters, no null check is made here.
	this.external = external;
	this.internal = internal;
    }


    /**
     * Return a String representation of this StaticNatConfiguration.  
     * 
     * @return A String representation of this StaticNatConfiguration.
     */
    @Override public String toString() {
	// Appends both UUIDs to the parent's text. A null field prints as "null", so a fresh instance
	// ends with " externalAddress:null internalAddress:null".
	return super.toString() 
	    + " externalAddress:" + external
	    + " internalAddress:" + internal;
    }

}
