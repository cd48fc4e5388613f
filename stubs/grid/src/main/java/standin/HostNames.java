/*
 * Stand-in for the grid: host name zones and bindings (see GridStandIn). Bookkeeping only: no
 * name server is configured.
 */
package standin;

import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.HostNameZoneId;
import com.sun.caroline.internal.rm.protocol.HostNameZoneOps;
import com.sun.caroline.internal.rm.protocol.HostNameZoneState;
import com.sun.caroline.internal.rm.protocol.Op;
import java.util.HashMap;
import java.util.Map;

final class HostNames {
    private final Store store;
    final Store.Kind<HostNameBindingState> bindings = new Store.Kind<HostNameBindingState>();
    /** Each customer's zones, made on first use. */
    private final Map<String, HostNameZoneState> zones = new HashMap<String, HostNameZoneState>();

    HostNames(Store store) {
        this.store = store;
    }

    Object execute(String customer, Op<?> op) throws Exception {
        switch (op.type()) {
            case HostNameZoneOps.GET:
                return zone(owner(customer, op), op.<HostNameZoneId>nonNullArg("id"));
            case HostNameZoneOps.CHANGE_DOMAIN: {
                String owner = owner(customer, op);
                String domain = op.nonNullArg("domain");
                for (HostNameZoneId id : HostNameZoneId.values()) {
                    zones.put(owner + id, new HostNameZoneState(id, owner,
                        id == HostNameZoneId.INTERNAL ? "internal." + domain : domain,
                        store.next()));
                }
                store.changed(null);
                return null;
            }
            default:
                throw new UnsupportedOperationException(op.type());
        }
    }

    private static String owner(String customer, Op<?> op) {
        String owner = op.nonNullArg("owner");
        if (!owner.equals(customer)) {
            throw new SecurityException(customer + " can not act for " + owner);
        }
        return owner;
    }

    HostNameZoneState zone(String owner, HostNameZoneId id) {
        HostNameZoneState zone = zones.get(owner + id);
        if (zone == null) {
            String domain = owner.toLowerCase() + ".grid.test";
            zone = new HostNameZoneState(id, owner,
                id == HostNameZoneId.INTERNAL ? "internal." + domain : domain, store.next());
            zones.put(owner + id, zone);
        }
        return zone;
    }
}
