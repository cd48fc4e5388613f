/*
 * Stand-in for the grid: its resource records (see GridStandIn).
 */
package standin;

import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.ResourceName;
import java.io.File;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * The states of all resources, kept in memory, one Kind per resource type. Every op runs under
 * this object's lock; a change of a state wakes the ops that wait and posts its events.
 */
final class Store {
    private final Properties customers;
    final File dir;
    private long sequence = 0;

    final Processes processes = new Processes(this);
    final HostNames hostNames = new HostNames(this);
    final Networks networks = new Networks(this);
    final FileSystems fileSystems = new FileSystems(this);
    final Databases databases = new Databases(this);
    final Events events = new Events(this);

    Store(Properties customers, File dir) {
        this.customers = customers;
        this.dir = dir;
    }

    boolean authenticate(String customer, String password) {
        String known = customers.getProperty(customer);
        return known != null && known.equals(password);
    }

    String password(String customer) {
        return customers.getProperty(customer);
    }

    /** The next sequence number: it grows with every change of any resource. */
    long next() {
        return ++sequence;
    }

    Object execute(String customer, Op<?> op) throws Exception {
        String prefix = op.type().substring(0, op.type().indexOf('.') + 1);
        synchronized (this) {
            switch (prefix) {
                case "ProcessRegistrationOps.": return processes.execute(customer, op);
                case "HostNameZoneOps.":
                case "HostNameBindingOps.": return hostNames.execute(customer, op);
                case "EventOps.": return events.execute(customer, op);
                case "NetworkOps.":
                case "NetworkAddressOps.":
                case "NetworkSettingOps.": return networks.execute(customer, op);
                case "FileSystemOps.": return fileSystems.execute(customer, op);
                case "PostgreSQLDatabaseOps.": return databases.execute(customer, op);
                default: throw new UnsupportedOperationException(op.type());
            }
        }
    }

    /** Records a changed state, wakes the waiting ops and posts the events of the change. */
    void changed(ResourceState state, Event.Type... types) {
        notifyAll();
        for (Event.Type type : types) {
            events.post(state, type);
        }
    }

    /** Waits for a change of any resource, at most until the given time (millis). */
    void awaitChange(long deadline) throws InterruptedException {
        long left = deadline - System.currentTimeMillis();
        if (left > 0) {
            wait(left);
        }
    }

    /** Finds the state of any kind of resource of the customer, or null. */
    ResourceState lookup(String customer, UUID uuid) {
        for (Kind<?> kind : Kind.all(this)) {
            ResourceState s = kind.get(customer, uuid);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    static String owner(String qualifiedName) {
        return ResourceName.getCustomer(qualifiedName);
    }

    /** The states of one resource type, by UUID and by qualified name. */
    static final class Kind<S extends ResourceState> {
        private final Store store;
        private final Map<UUID, S> byUuid = new LinkedHashMap<UUID, S>();
        private final Map<String, UUID> byName = new HashMap<String, UUID>();

        Kind(Store store) {
            this.store = store;
        }

        static List<Kind<?>> all(Store store) {
            List<Kind<?>> kinds = new ArrayList<Kind<?>>();
            kinds.add(store.processes.registrations);
            kinds.add(store.hostNames.bindings);
            kinds.add(store.networks.networks);
            kinds.add(store.networks.addresses);
            kinds.add(store.networks.settings);
            kinds.add(store.fileSystems.fileSystems);
            kinds.add(store.databases.databases);
            return kinds;
        }

        /** The customer's resource of this UUID, or null. */
        S get(String customer, UUID uuid) {
            S s = byUuid.get(uuid);
            return s != null && owner(s.getName()).equals(customer) ? s : null;
        }

        /** The customer's resource of this UUID; NoSuchObjectException when there is none. */
        S require(String customer, UUID uuid) throws NoSuchObjectException {
            S s = get(customer, uuid);
            if (s == null) {
                throw new NoSuchObjectException("no resource " + uuid);
            }
            return s;
        }

        S get(UUID uuid) {
            return byUuid.get(uuid);
        }

        java.util.Collection<S> all() {
            return byUuid.values();
        }

        S get(String name) {
            UUID uuid = byName.get(name);
            return uuid == null ? null : byUuid.get(uuid);
        }

        /** The customer's resource of this qualified name, or null. */
        S named(String customer, String name) {
            S s = get(name);
            return s != null && owner(s.getName()).equals(customer) ? s : null;
        }

        List<S> owned(String customer) {
            List<S> list = new ArrayList<S>();
            for (S s : byUuid.values()) {
                if (owner(s.getName()).equals(customer)) {
                    list.add(s);
                }
            }
            return list;
        }

        /** Records a new state of a resource and posts the events of the change. */
        <T extends S> T put(T s, Event.Type... types) {
            byUuid.put(s.getUUID(), s);
            byName.put(s.getName(), s.getUUID());
            store.changed(s, types);
            return s;
        }

        /** Forgets a destroyed resource and posts its destruction. */
        void remove(S s) {
            byUuid.remove(s.getUUID());
            byName.remove(s.getName());
            store.changed(s, Resource.DESTRUCTION);
        }
    }

    /** Checks that a new resource's qualified name is the customer's and not taken. */
    static String newName(String customer, Op<?> op, Kind<?> kind)
            throws com.sun.caroline.platform.DuplicateNameException {
        String name = op.qualifiedNameArg("name");
        if (!owner(name).equals(customer)) {
            throw new SecurityException(name + " is not a name of " + customer);
        }
        ResourceState taken = kind.get(name);
        if (taken != null) {
            throw new com.sun.caroline.platform.DuplicateNameException(
                name + " is taken", taken.getUUID());
        }
        return name;
    }
}
