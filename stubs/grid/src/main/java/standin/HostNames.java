/*
 * Stand-in for the grid: host name zones and bindings (see GridStandIn). Bookkeeping only: no
 * name server is configured.
 */
package standin;

import com.sun.caroline.internal.rm.protocol.HostNameBindingOps;
import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.HostNameZoneId;
import com.sun.caroline.internal.rm.protocol.HostNameZoneOps;
import com.sun.caroline.internal.rm.protocol.HostNameZoneState;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.StateValuePair;
import com.sun.caroline.internal.rm.protocol.WrappedException;
import com.sun.caroline.platform.ConflictingHostNameException;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.HostNameBindingConfiguration;
import com.sun.caroline.platform.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class HostNames {
    private final Store store;
    final Store.Kind<HostNameBindingState> bindings;
    /** Each customer's zones, made on first use. */
    private final Map<String, HostNameZoneState> zones = new HashMap<String, HostNameZoneState>();

    HostNames(Store store) {
        this.store = store;
        bindings = new Store.Kind<HostNameBindingState>(store);
    }

    Object execute(String customer, Op<?> op) throws Exception {
        switch (op.type()) {
            case HostNameZoneOps.GET:
                return zone(owner(customer, op), op.<HostNameZoneId>nonNullArg("id"));
            case HostNameBindingOps.CREATE: {
                HostNameZoneState zone = zone(customer, op.<HostNameZoneId>nonNullArg("zoneId"));
                HostNameBindingConfiguration config = op.nonNullArg("config");
                try {
                    String name = Store.newName(customer, op, bindings);
                    checkHostName(zone, null, config);
                    zone = bump(zone);
                    return StateValuePair.make(zone, bindings.put(new HostNameBindingState(name,
                        UUID.randomUUID(), store.next(), config, zone), Resource.CREATION));
                } catch (DuplicateNameException | ConflictingHostNameException e) {
                    throw new WrappedException(e, zone);
                }
            }
            case HostNameBindingOps.GET_BY_NAME: {
                HostNameZoneState zone = zone(customer, op.<HostNameZoneId>nonNullArg("zoneId"));
                HostNameBindingState b = bindings.named(customer, op.qualifiedNameArg("name"));
                return StateValuePair.make(zone, b != null && inZone(b, zone) ? b : null);
            }
            case HostNameBindingOps.GET_BY_UUID:
                return bindings.get(customer, op.nonNullArg("uuid"));
            case HostNameBindingOps.FIND: {
                HostNameZoneState zone = zone(owner(customer, op),
                                              op.<HostNameZoneId>nonNullArg("zoneId"));
                List<HostNameBindingState> found = new ArrayList<HostNameBindingState>();
                for (HostNameBindingState b : bindings.owned(customer)) {
                    if (inZone(b, zone)) {
                        found.add(b);
                    }
                }
                return StateValuePair.make(zone, found);
            }
            case HostNameBindingOps.CHANGE_CONFIGURATION: {
                HostNameBindingState b = bindings.require(customer, op.nonNullArg("uuid"));
                HostNameBindingConfiguration config = op.nonNullArg("config");
                HostNameZoneState zone = zone(customer, b.getZoneState().getId());
                try {
                    checkHostName(zone, b, config);
                } catch (ConflictingHostNameException e) {
                    throw new WrappedException(e, b);
                }
                return bindings.put(new HostNameBindingState(b.getName(), b.getUUID(), store.next(),
                    config, bump(zone)), Resource.CONFIGURATION_CHANGE);
            }
            case HostNameBindingOps.DESTROY: {
                HostNameBindingState b = bindings.require(customer, op.nonNullArg("uuid"));
                bump(zone(customer, b.getZoneState().getId()));
                bindings.remove(b);
                return null;
            }
            default:
                throw new UnsupportedOperationException(op.type());
        }
    }

    private static boolean inZone(HostNameBindingState b, HostNameZoneState zone) {
        return b.getZoneState().getId() == zone.getId();
    }

    /** A host name is bound once in a zone. */
    private void checkHostName(HostNameZoneState zone, HostNameBindingState self,
                               HostNameBindingConfiguration config)
            throws ConflictingHostNameException {
        for (HostNameBindingState b : bindings.owned(Store.owner(zone.getName()))) {
            if (inZone(b, zone) && b != self && b.getHostNameBindingConfiguration().getHostName()
                    .equalsIgnoreCase(config.getHostName())) {
                throw new ConflictingHostNameException(config.getHostName() + " is bound by "
                                                       + b.getName());
            }
        }
    }

    /** The zone changes with its bindings. */
    private HostNameZoneState bump(HostNameZoneState zone) {
        String owner = Store.owner(zone.getName());
        zone = new HostNameZoneState(zone.getId(), owner, zone.getDomainName(), store.next());
        zones.put(owner + zone.getId(), zone);
        return zone;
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
