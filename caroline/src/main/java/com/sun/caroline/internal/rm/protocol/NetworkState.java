/*
 * Serializable snapshot of one customer network: its subnetwork, a bit set marking which host
 * offsets are in use, its configuration, the virtual switch it is configured on and its customer
 * address states. The bit set is cloned on the way in and on the way out. The allocated address
 * list is derived lazily from the bit set and the subnetwork and cached in a transient field, so
 * after deserialization it is rebuilt on first use. toString prints a report with one line per
 * allocated address.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.internal.networking.NetworkUtil;
import com.sun.caroline.internal.networking.Subnetwork;
import com.sun.caroline.platform.CustomerNetworkConfiguration;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class NetworkState extends ResourceState {

    private static final long serialVersionUID = 2L;
    
    /**
     * If bit i is set, the address at subnetwork.getStart() + i is allocated.
     */
    private final BitSet hostBitSet;
    
    private final Subnetwork subnetwork;

    /* List of List of String IDs */
    private List<List<String>> identifiers;
    
    private final CustomerNetworkConfiguration configuration;
    
    /**
     * Not serialized, and null until getAllocatedAddresses first runs. Because the field is
     * volatile, a list written by one thread is seen whole by others; two threads may both build
     * it, and they produce equal lists.
     */
    private transient volatile List<InetAddress> allocated;

    private final String vswitchName;
    
    private final Collection<NetworkAddressState> customerAddresses;

    public NetworkState(String name, UUID uuid, long sequenceNumber, BitSet hostBitSet, Subnetwork subnetwork,
            CustomerNetworkConfiguration config, String vswitchName, Collection<NetworkAddressState> customerAddresses) {
        super(name, uuid, sequenceNumber);
        if ((hostBitSet == null) || (subnetwork == null)) {
            throw new NullPointerException();
        }
        this.hostBitSet = (BitSet) hostBitSet.clone();
        this.subnetwork = subnetwork;
        // The configuration is cloned without a null check, so a null one fails here with
        // NullPointerException. vswitchName and customerAddresses are stored as given.
        this.configuration = config.clone();
        this.vswitchName = vswitchName;
        this.customerAddresses = customerAddresses;
        this.identifiers = null;
    }
    
    private List<InetAddress> getAllocatedAddresses() {
        if (allocated == null) {
            List<InetAddress> list = new ArrayList<InetAddress>();
            // The loop visits only the set bits, since nextSetBit returns -1 after the last one.
            // For a start of 100 with bits 0 and 2 set, the list holds the addresses for 100 and
            // 102.
            for (int i = hostBitSet.nextSetBit(0); i != -1; i = hostBitSet.nextSetBit(i + 1)) {
                int address = subnetwork.getStart() + i;
                InetAddress addr = NetworkUtil.getAddress(address);
                list.add(addr);
            }
            allocated = list;
        }
        return new ArrayList<InetAddress>(allocated);
    }

    public Subnetwork getSubnetwork() {
        return subnetwork;
    }
    
    public List<List<String>> getIdentifiers() {
        return identifiers;
    }
    
    /**
     * Only the outer list is copied, so the inner lists stay shared with the caller. A null
     * argument throws NullPointerException from the ArrayList constructor.
     */
    public void setIdentifiers(List<List<String>> identifiers) {
        this.identifiers = new ArrayList<List<String>>(identifiers);
    }
    
    public BitSet getHostBitSet() {
        return (BitSet) hostBitSet.clone();
    }

    public CustomerNetworkConfiguration getConfiguration() {
        return configuration;
    }
    
    public Collection<NetworkAddressState> getCustomerAddresses() {
        return customerAddresses;
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        String N = System.getProperty("line.separator");

        buffer.append(String.format("%-20s", "Network name:")).append(getName()).append(N)
        .append(String.format("%-20s", "Resource id:")).append(getUUID()).append(N)
        .append(String.format("%-20s", "Configured on:")).append(vswitchName).append(N)
        .append(subnetwork.toString()).append(N);

        List<InetAddress> allocated = getAllocatedAddresses();
        
        // Available is the subnetwork's total minus the allocated count; for example, 256 total
        // with 10 set bits prints 246. Used prints the same set-bit count.
        buffer.append(String.format("%-20s", "Available:")).append((subnetwork.getTotalAddresses() - allocated.size())).append(N);
        buffer.append(String.format("%-20s", "Used:")).append(hostBitSet.cardinality()).append(N);

        if (allocated.size() > 0) {
            buffer.append(
                    String.format("%-20s%s", " ", "(+)registration  (#)network setting"));
        }
        
        int offset = 0;
        for (InetAddress address : allocated) {
            
            // The start and broadcast addresses are tagged reserved, the largest non-reserved
            // address is tagged as the switch and the second-largest as the asa.
            boolean reserved = address.equals(subnetwork.getBroadcastAddress())
            || address.equals(subnetwork.getStartAddress());
            
            boolean vlan = address.equals(subnetwork.getLargestNonReservedAddress());
            boolean vpn = address.equals(subnetwork.getPenultimateNonReservedAddress());
            
            buffer.append(N).append(
                    String.format("%-20s %-17s", " ", address.toString().substring(1)));
            
            if (reserved) {
                buffer.append("(reserved)");
            }
            
            if (vlan) {
                buffer.append("(switch)");
            }
            
            if (vpn) {
                buffer.append("(asa)");
            }
            
            // Identifiers are printed only for addresses that are neither reserved nor the switch,
            // so the asa address can still get them. The list used is chosen by the address's
            // position in allocated order, less one, and its entries are joined with commas inside
            // parentheses, for example (a,b).
            if (!reserved && !vlan) {
                if (identifiers != null && identifiers.size() > 0) {
                    int idx = offset - 1;
                    List<String> ids = identifiers.get(idx);
                    if (ids.size() > 0) {
                        buffer.append("(");
                        int counter = 0;
                        for (String id : ids) {
                            buffer.append(id);
                            if (counter < ids.size() - 1) {
                                // Not the last one.
                                buffer.append(",");
                            }
                            counter++;
                        }
                        buffer.append(")");
                    } 
                }
            }

            offset++;
        }
        return buffer.toString();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if ((this.hostBitSet == null) || (this.subnetwork == null)) {
            throw new InvalidObjectException("Host bitset and subnetwork must be non-null");
        }
    }
}
