package com.sun.caroline.platform;

import java.util.UUID;

/**
 * Configuration of a Dynamic NAT.
 * <p>
 * A dynamic NAT is used to translate a group of
 * internal addresses into a pool of external
 * addresses.
 */
public final class DynamicNatConfiguration extends NetworkConfiguration {
    private static final long serialVersionUID = 2L;

    /**
     * Network UUIDs. Both stay null until a setter or the two-argument constructor sets them.
     */
    private UUID external;
    private UUID internal;

    /**
     * Returns the {@link Network} that represents the external
     * address range.
     *
     * @return the {@link Network} that represents the external
     * address range.
     */
    public UUID getExternalNetworkAddress() {
        return external;
    }

    /**
     * Sets the {@link Network} that represents the external
     * address range.
     *
     * @param  addr the {@link Network} that represents the external
     * address range.
     */
    public void setExternalNetworkAddress(UUID addr) {
        // The setters reject null, but both constructors accept it, so the getters can still
        // return null.
        if (addr == null)
            throw new NullPointerException("addr cannot be null");
        this.external = addr;
    }

    /**
     * Returns the {@link Network} that represents the internal address range.
     *
     * @return the {@link Network} that represents the internal address range.
     */
    public UUID getInternalNetworkAddress() {
        return internal;
    }

    /**
     * Sets the {@link Network} that represents the internal address range.
     *
     * @param  addr the {@link Network} that represents the internal address range.
     */
    public void setInternalNetworkAddress(UUID addr) {
        if (addr == null)
            throw new NullPointerException("addr cannot be null");
        this.internal = addr;
    }

    /**
     *  Construct a new instance.
     */
    public DynamicNatConfiguration() {
        // Leaves both ranges unset. Set them with the setters afterwards.
        this(null, null);
    }

    /**
     * Constructs a new instance with the external and internal address range.
     *
     * @param external the {@link NetworkAddress} that represents the external address range.
     * @param internal the {@link Network} that represents the internal address range.
     */
    public DynamicNatConfiguration(UUID external, UUID internal) {
        this.external = external;
        this.internal = internal;
    }

    /**
     * An unset range prints as "null".
     */
    public String toString() {
        return super.toString() + " externalAddress:" + external +
            " internalAddress:" + internal;
    }
}
