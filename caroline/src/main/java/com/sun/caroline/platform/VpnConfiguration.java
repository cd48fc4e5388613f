package com.sun.caroline.platform;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Configuration for a VPN network.
 *
 * Describes the networks internal's IP addresses and VPN group name.
 *
 * <table border="1">
 * <tr><td><strong>IP type</strong></td><td><strong>IPv6</strong></td></tr>
 * <tr><td><strong>Internal top routing prefix required</strong></td><td>Yes</td></tr>
 * <tr><td><strong>Associated NetworkAddresses reserved</strong></td><td>No</td></tr>
 * </table>
 */
public final class VpnConfiguration extends NetworkConfiguration {

    private static final long serialVersionUID = 2L;

    // internal NetworkAddress IDs
    private Collection<UUID> internalAddresses;
    
    // VPN group name
    private String vpnGroupName;
    

    /**
     * Construct a default VpnConfiguration instance.
     */
    public VpnConfiguration() {
    }


    /**
     * Construct a VpnConfiguration instance with the given internal addresses and VPN group name.
     *
     * @param internalAddresses This VpnNetwork's internal NetworkAddress IDs.
     * @param vpnGroupName The VPN group name.
     */
    public VpnConfiguration(Collection<UUID> internalAddresses, String vpnGroupName) {
	// Addresses are checked and copied before the name is checked, so an invalid address list is
	// reported first.
	this.internalAddresses = checkInternalAddresses(internalAddresses);
	checkVpnGroupName(vpnGroupName);
	this.vpnGroupName = vpnGroupName;
    }
    

    /**
     * Get this VpnNetwork's internal NetworkAddress IDs.
     * 
     * @return This VpnNetwork's internal NetworkAddress IDs.
     */
    public Collection<UUID> getInternalAddresses() {
	// This is null only for an instance made with the default constructor before
	// setInternalAddresses is called. Otherwise a fresh copy is returned.
	return internalAddresses == null ? null : new ArrayList<UUID>(internalAddresses);
    }
    

    /**
     * Get the VPN group name.
     * 
     * @return The VPN group name.
     */ 
    public String getVpnGroupName() {
	return vpnGroupName;
    }
    

    /**
     * Set this VpnNetwork's NetworkAddresses destinations.
     *
     * @param internalAddresses This VpnNetwork's internal NetworkAddresses destinations.
     *
     * @throws NullPointerException Thrown if internalAddresses is null.
     * @throws NullPointerException Thrown if any address in internalAddresses is null.
     * @throws IllegalArgumentException Thrown if internalAddresses is empty or has more than 6 values.
     * @throws IllegalArgumentException Thrown if internalAddresses contains any duplicate value elements.
     */
    public void setInternalAddresses(Collection<UUID> internalAddresses) {
	this.internalAddresses = checkInternalAddresses(internalAddresses);
    }


    /**
     * Set the VPN group name.
     * 
     * @param vpnGroupName The VPN group name.
     *
     * @throws NullPointerException Thrown if vpnGroupName is null.
     * @throws IllegalArgumentException Thrown if vpnGroupName is empty.
     * @throws IllegalArgumentException Thrown if vpnGroupName contains any characters other than alphanumerics and hyphens.
     */  
    public void setVpnGroupName(String vpnGroupName) {
	checkVpnGroupName(vpnGroupName);
	this.vpnGroupName = vpnGroupName;
    }


    private static Collection<UUID> checkInternalAddresses(Collection<UUID> internalAddresses) {
	if (internalAddresses == null) {
	    throw new NullPointerException("internalAddresses can not be null");
	}

	// Copy first so later changes to the caller's collection cannot bypass the checks or alter
	// this configuration. The copy keeps iteration order.
	ArrayList<UUID> tInternalAddresses = new ArrayList<UUID>(internalAddresses);

	// list has from 1 to 6 elements
	if (tInternalAddresses.isEmpty() || (tInternalAddresses.size() > 6)) {
	    throw new IllegalArgumentException("internalAddresses must not be empty and must not have more than 6 values");
	}

	// verify the elements are not null and all distinct
	ArrayList<UUID> addresses = new ArrayList<UUID>();
	// A linear contains is enough, since at most six elements reach this loop. For example, [a, b,
	// a] fails on the third element.
	for (UUID ia : tInternalAddresses) {
	    if (ia == null) {
		throw new NullPointerException("internalAddresses can not contain null elements"); 
	    }

	    // ensure no duplicate values
	    if (addresses.contains(ia)) {
		throw new IllegalArgumentException("internalAddresses can not contain duplicate elements");
	    }
	    addresses.add(ia);
	}

	return tInternalAddresses;
    }


    private static void checkVpnGroupName(String vpnGroupName) {
	if (vpnGroupName == null) {
	    throw new NullPointerException("vpnGroupName cannot be null");
	}

	if (vpnGroupName.length() == 0) {
	    throw new IllegalArgumentException("vpnGroupName cannot be empty");
	}

        // chars allowed are A-Za-z0-9 and hyphen
	Pattern p = Pattern.compile("[^A-Za-z0-9\\-]+");
	// find() fails on any single character outside A-Za-z0-9 and hyphen. For example, "grp-1"
	// passes and "grp_1" fails.
	Matcher m = p.matcher(vpnGroupName);
	if (m.find()) {
	    throw new IllegalArgumentException("vpnGroupName [" + vpnGroupName + "] contains illegal characters");
	}
    }


    /**
     * Called when the stream holds no data for this class. A configuration without addresses and a
     * group name is refused rather than left with null fields.
     */
    private void readObjectNoData() throws InvalidObjectException {
	throw new InvalidObjectException("VpnConfiguration should always have data");
    }


    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException  {
	// Fields come straight from the stream, bypassing the setters, so both checks are repeated.
	// The address list is replaced by its validated copy.
	in.defaultReadObject();

	try {    
	    this.internalAddresses = checkInternalAddresses(internalAddresses);	
	    checkVpnGroupName(vpnGroupName);
	} catch (RuntimeException e) { 
	    InvalidObjectException ioe = new InvalidObjectException("Poorly formed object");
	    ioe.initCause(e);
	    throw ioe;
	}
    }
    

    /**
     * Return a string representation of this VpnConfiguration.
     * 
     * @return a string representation of this VpnConfiguration.
     */
    @Override public String toString() {
	StringBuffer internalAddressesUUIDs = new StringBuffer();
	// internalAddresses is null for a default-constructed instance and prints as "null".
	// vpnGroupName may likewise print as null.
	if (internalAddresses == null) {
	    internalAddressesUUIDs.append("null");
	} else {
	    for (UUID internalAddress : internalAddresses) {
		internalAddressesUUIDs.append(" ");
		internalAddressesUUIDs.append(internalAddress);
	    }
	}
	return super.toString()
	    + " internalAddresses UUIDs:" + internalAddressesUUIDs.toString()
	    + " vpnGroupName: " + vpnGroupName;
    }
}
