/*
 * Builds request messages for host-name zone operations, one per public name constant, passing the
 * owner and then either the zone id or the new domain to Op.make as key and value pairs.
 */
package com.sun.caroline.internal.rm.protocol;

public final class HostNameZoneOps {

    private static final String PREFIX = "HostNameZoneOps.";

    public static final String GET = PREFIX + "get";

    public static final String CHANGE_DOMAIN = PREFIX + "changeDomain";

    private HostNameZoneOps() {
        throw new AssertionError();
    }

    public static Op<HostNameZoneState> get(String owner, HostNameZoneId id) {
        return Op.make(GET, "owner", owner, "id", id);
    }

    public static Op<Void> changeDomain(String owner, String domain) {
        return Op.make(CHANGE_DOMAIN, "owner", owner, "domain", domain);
    }

}
