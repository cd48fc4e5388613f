package com.sun.caroline.platform;

/**
 * The configuration of a {@link NetworkSetting}: the base of the static NAT, dynamic NAT, VPN and
 * HTTP virtual service configurations.
 */
public abstract class NetworkConfiguration extends ResourceConfiguration {
    private static final long serialVersionUID = 1L;

    @Override
    public NetworkConfiguration clone() {
        // The covariant return gives every subclass's clone this type without a cast at callers.
        return (NetworkConfiguration) super.clone();
    }
}
