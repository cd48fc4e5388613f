package com.sun.caroline.internal.networking;

import static org.junit.Assert.*;

import java.net.InetAddress;
import org.junit.Test;

public class SubnetworkTest {

    private static int ip(String s) throws Exception {
        return NetworkUtil.getInt(InetAddress.getByName(s));
    }

    @Test
    public void addressArithmetic() throws Exception {
        Subnetwork net = new Subnetwork(ip("10.1.2.16"), 16);
        assertEquals(16, net.getTotalAddresses());
        assertEquals(InetAddress.getByName("10.1.2.16"), net.getStartAddress());
        // The broadcast address is start + 16 - 1, i.e. .31; the two addresses below it, .30 and
        // .29, are the reserved ones.
        assertEquals(InetAddress.getByName("10.1.2.31"), net.getBroadcastAddress());
        assertEquals(InetAddress.getByName("10.1.2.30"), net.getLargestNonReservedAddress());
        assertEquals(InetAddress.getByName("10.1.2.29"), net.getPenultimateNonReservedAddress());
        assertTrue(net.containsAddress(InetAddress.getByName("10.1.2.20")));
        assertFalse(net.containsAddress(InetAddress.getByName("10.1.2.32")));
        assertFalse(net.containsAddress(InetAddress.getByName("10.1.2.15")));
        // A block of 16 addresses has four trailing zero bits, so the prefix length is 32 - 4 =
        // 28.
        assertTrue(net.toString().endsWith("10.1.2.16/28"));
        // high addresses keep their sign bit right
        assertEquals(InetAddress.getByName("192.168.0.7"), NetworkUtil.getAddress(ip("192.168.0.7")));
    }
}
