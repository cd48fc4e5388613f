package com.sun.caroline.internal.networking;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Conversions between IPv4 addresses and the ints that network arithmetic works on.
 */
public final class NetworkUtil {

    private NetworkUtil() {
        throw new AssertionError();
    }

    /**
     * Returns the IPv4 address whose four bytes are those of the int, most significant first.
     */
    public static InetAddress getAddress(int address) {
        // Most significant byte first, so 0xC0A80001 gives 192.168.0.1.
        byte[] bytes = {
            (byte) (address >>> 24), (byte) (address >>> 16),
            (byte) (address >>> 8), (byte) address
        };
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // getByAddress throws this only for an illegal length, and this array always has four
            // bytes.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the int of an IPv4 address.
     *
     * @throws IllegalArgumentException if the address is not an IPv4 address
     */
    public static int getInt(InetAddress address) {
        byte[] bytes = address.getAddress();
        if (bytes.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + address);
        }
        // Masking with 0xff stops sign extension, so a byte such as 0x80 adds 128 instead of
        // setting every higher bit.
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
            | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }
}
