package com.sun.caroline.internal.rm.protocol;

import java.util.UUID;

/**
 * Holds the state of an external network:
 * its number of addresses.
 */
public class ExternalNetworkState extends ResourceState {

    private static final long serialVersionUID = 1L;

    /**
     * Counts are stored as passed; nothing checks that available stays between 0 and the total.
     */
    private int totalAddresses;
    private int availableAddresses;

    /**
     * Construct an external network state.
     *
     * @param name             the resource's name.
     * @param uuid             the resource's UUID.
     * @param sequenceNumber   the resource's sequence number.
     * @param totalAddresses   the total number of addresses.
     * @param availableAddress the number of available addresses.
     */
    public ExternalNetworkState(String name, UUID uuid, long sequenceNumber,
                                int totalAddresses, int availableAddress) {
        super(name, uuid, sequenceNumber);
        this.totalAddresses = totalAddresses;
        this.availableAddresses = availableAddress;
    }

    /**
     * The total number of IP addresses on this network. Some may not be available if the
     * getAvailableAddresses method is used.
     * @return the total number of IP addresses on this network
     */
    public int getTotalAddresses() { return totalAddresses; }

    /**
     * The number of currently available IP addresses on this network. This method can be
     * used along with the getTotalAddresses to understand if there are enough addresses available
     * for an external IP address allocation.
     * @return the number of currently available IP addresses on this external network from the pool
     */
    public int getAvailableAddresses() { return availableAddresses; }

    /**
     * Get a string representation of this object.
     * @return a String representing this object
     */
    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer();
        // Each label is left-justified in 20 columns. "Total Addresses:" gets four spaces of
        // padding, while "Available Addresses:" fills all 20, so its value follows directly. Every
        // line but the last ends with the platform line separator.
        buf.append(String.format("%-20s%s%n","Resource name:", getName())).
            append(String.format("%-20s%s%n","Resource id:", getUUID()));
        buf.append(String.format("%-20s%s%n","Total Addresses:",this.totalAddresses));
        buf.append(String.format("%-20s%s","Available Addresses:",this.availableAddresses));

        return buf.toString();
    }

}
