/*
 * Holds a network address's configuration and adds no fields; clone only narrows the inherited
 * copy's return type.
 */
package com.sun.caroline.platform;

/**
 * The configuration of a {@link NetworkAddress}.
 */
public class NetworkAddressConfiguration extends ResourceConfiguration {
    private static final long serialVersionUID = 1L;

    @Override
    public NetworkAddressConfiguration clone() {
        return (NetworkAddressConfiguration) super.clone();
    }
}
