package com.sun.caroline.internal.networking;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * A block of IPv4 addresses: a start address aligned to the block's size, which is a power of two
 * of at least four. The first address names the network and the last is its broadcast address;
 * the two below the broadcast address are kept for the network's switch and VPN gateway.
 */
public final class Subnetwork implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int start;
    private final int totalAddresses;

    /**
     * @param start          the first address of the block, as an int
     * @param totalAddresses the size of the block
     */
    public Subnetwork(int start, int totalAddresses) {
        this.start = start;
        this.totalAddresses = totalAddresses;
    }

    public int getStart() {
        return start;
    }

    public int getTotalAddresses() {
        return totalAddresses;
    }

    public int getPrefixLength() {
        // The size is a power of two, so its trailing zeros count the host bits. For example, 256
        // addresses give 8, which is /24.
        return 32 - Integer.numberOfTrailingZeros(totalAddresses);
    }

    public InetAddress getStartAddress() {
        return NetworkUtil.getAddress(start);
    }

    public InetAddress getBroadcastAddress() {
        return NetworkUtil.getAddress(start + totalAddresses - 1);
    }

    public InetAddress getLargestNonReservedAddress() {
        return NetworkUtil.getAddress(start + totalAddresses - 2);
    }

    public InetAddress getPenultimateNonReservedAddress() {
        return NetworkUtil.getAddress(start + totalAddresses - 3);
    }

    /**
     * Tells whether the address lies in this block; an address that is not IPv4 never does.
     */
    public boolean containsAddress(InetAddress address) {
        // Checked first because getInt throws for an address that is not IPv4.
        if (address.getAddress().length != 4) {
            return false;
        }
        // -totalAddresses keeps only the network bits (16 gives 0xFFFFFFF0), so this equals start
        // only if start is aligned and the address is inside.
        return (NetworkUtil.getInt(address) & -totalAddresses) == start;
    }

    @Override
    public String toString() {
        return String.format("%-20s%s/%d", "Subnetwork:",
                             getStartAddress().getHostAddress(), getPrefixLength());
    }
}
