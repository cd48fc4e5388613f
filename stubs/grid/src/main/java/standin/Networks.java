/*
 * Stand-in for the grid: customer networks, network addresses and network settings (see
 * GridStandIn). The addresses are bookkeeping only: nothing is configured on this machine's
 * network and no address handed out here is ever contacted.
 */
package standin;

import com.sun.caroline.internal.networking.NetworkUtil;
import com.sun.caroline.internal.networking.Subnetwork;
import com.sun.caroline.internal.rm.protocol.ExternalNetworkState;
import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.NetworkAddressOps;
import com.sun.caroline.internal.rm.protocol.NetworkAddressState;
import com.sun.caroline.internal.rm.protocol.NetworkOps;
import com.sun.caroline.internal.rm.protocol.NetworkSettingOps;
import com.sun.caroline.internal.rm.protocol.NetworkSettingState;
import com.sun.caroline.internal.rm.protocol.NetworkState;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseState;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.internal.rm.protocol.StateValuePair;
import com.sun.caroline.internal.rm.protocol.WrappedException;
import com.sun.caroline.platform.ConflictingNetworkSettingException;
import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.DynamicNatConfiguration;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.NetworkAddressAllocationException;
import com.sun.caroline.platform.NetworkAddressConfiguration;
import com.sun.caroline.platform.NetworkAllocationException;
import com.sun.caroline.platform.NetworkConfiguration;
import com.sun.caroline.platform.RealService;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.ResourceInUseException;
import com.sun.caroline.platform.StaticNatConfiguration;
import com.sun.caroline.platform.VpnConfiguration;
import java.rmi.NoSuchObjectException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class Networks {
    static final String EXTERNAL_NAME = "caroline@:/network/external";
    static final UUID EXTERNAL_UUID = UUID.fromString("0d7c5a44-3f4e-4b4e-9a57-2f1f6c9c0e01");
    /** The private range customer networks are carved from: 10.0.0.0/8. */
    private static final Subnetwork PRIVATE = new Subnetwork(10 << 24, 1 << 24);
    /** The largest network the stand-in hands out. */
    private static final int MAX_NETWORK = 1 << 16;
    /** The external addresses: 198.51.100.0/24 less its first and last. */
    private static final Subnetwork EXTERNAL = new Subnetwork((198 << 24) | (51 << 16) | (100 << 8), 256);

    private final Store store;
    final Store.Kind<NetworkState> networks;
    final Store.Kind<NetworkAddressState> addresses;
    final Store.Kind<NetworkSettingState> settings;
    private final BitSet externalUsed = new BitSet();
    private long externalSequence = 0;

    Networks(Store store) {
        this.store = store;
        networks = new Store.Kind<NetworkState>(store);
        addresses = new Store.Kind<NetworkAddressState>(store);
        settings = new Store.Kind<NetworkSettingState>(store);
        externalUsed.set(0);
        externalUsed.set(EXTERNAL.getTotalAddresses() - 1);
    }

    Object execute(String customer, Op<?> op) throws Exception {
        switch (op.type()) {
            case NetworkOps.CREATE:
                return createNetwork(Store.newName(customer, op, networks),
                    op.<Integer>nonNullArg("numberOfHosts"),
                    op.<CustomerNetworkConfiguration>nonNullArg("config"));
            case NetworkOps.GET_BY_NAME:
                return networks.named(customer, op.qualifiedNameArg("name"));
            case NetworkOps.GET_BY_UUID:
                return networks.get(customer, op.nonNullArg("uuid"));
            case NetworkOps.FIND:
                return networks.owned(op.nonNullArg("owner"));
            case NetworkOps.CHANGE_CONFIGURATION: {
                NetworkState n = networks.require(customer, op.nonNullArg("uuid"));
                return network(n, n.getHostBitSet(), op.nonNullArg("config"),
                               Resource.CONFIGURATION_CHANGE);
            }
            case NetworkOps.DELETE: {
                NetworkState n = networks.require(customer, op.nonNullArg("uuid"));
                if (!n.getCustomerAddresses().isEmpty()) {
                    throw new WrappedException(new ResourceInUseException(
                        n.getName() + " has addresses",
                        n.getCustomerAddresses().iterator().next().getUUID()), n);
                }
                networks.remove(n);
                return n;
            }
            case NetworkOps.GET_EXTERNAL:
                return external();
            case NetworkAddressOps.CREATE:
                return createAddress(customer, op);
            case NetworkAddressOps.CREATE_EXTERNAL: {
                String name = Store.newName(customer, op, addresses);
                int host = externalUsed.nextClearBit(0);
                if (host >= EXTERNAL.getTotalAddresses()) {
                    throw new NetworkAddressAllocationException("no external address left");
                }
                externalUsed.set(host);
                externalSequence = store.next();
                return addresses.put(new NetworkAddressState(name, UUID.randomUUID(), store.next(),
                    op.<NetworkAddressConfiguration>nonNullArg("config"),
                    NetworkUtil.getAddress(EXTERNAL.getStart() + host), EXTERNAL_NAME,
                    EXTERNAL_UUID), Resource.CREATION);
            }
            case NetworkAddressOps.GET_BY_NAME: {
                UUID network = knownNetwork(customer, op.nonNullArg("networkUuid"));
                NetworkAddressState a = addresses.named(customer, op.qualifiedNameArg("name"));
                return a != null && a.getNetworkUuid().equals(network) ? a : null;
            }
            case NetworkAddressOps.GET_BY_UUID:
                return addresses.get(customer, op.nonNullArg("uuid"));
            case NetworkAddressOps.FIND: {
                UUID network = knownNetwork(customer, op.nonNullArg("networkUuid"));
                List<NetworkAddressState> found = new ArrayList<NetworkAddressState>();
                for (NetworkAddressState a : addresses.owned(op.nonNullArg("owner"))) {
                    if (a.getNetworkUuid().equals(network)) {
                        found.add(a);
                    }
                }
                return found;
            }
            case NetworkAddressOps.CHANGE_CONFIGURATION: {
                NetworkAddressState a = addresses.require(customer, op.nonNullArg("uuid"));
                a = addresses.put(new NetworkAddressState(a.getName(), a.getUUID(), store.next(),
                    op.<NetworkAddressConfiguration>nonNullArg("config"), a.getAddress(),
                    a.getNetworkName(), a.getNetworkUuid()), Resource.CONFIGURATION_CHANGE);
                refreshNetwork(a.getNetworkUuid(), null);
                return a;
            }
            case NetworkAddressOps.DELETE: {
                NetworkAddressState a = addresses.require(customer, op.nonNullArg("uuid"));
                if (!references(a.getUUID()).isEmpty()) {
                    throw new ResourceInUseException(a.getName() + " is in use", a.getUUID());
                }
                addresses.remove(a);
                int host = NetworkUtil.getInt(a.getAddress());
                if (a.getNetworkUuid().equals(EXTERNAL_UUID)) {
                    externalUsed.clear(host - EXTERNAL.getStart());
                    externalSequence = store.next();
                } else {
                    refreshNetwork(a.getNetworkUuid(), host);
                }
                return a;
            }
            case NetworkAddressOps.GET_REFERENCES:
                return references(addresses.require(customer, op.nonNullArg("uuid")).getUUID());
            case NetworkSettingOps.CREATE: {
                String name = Store.newName(customer, op, settings);
                NetworkConfiguration config = op.nonNullArg("config");
                checkConflicts(customer, null, config);
                return settings.put(new NetworkSettingState(name, UUID.randomUUID(), store.next(),
                                                       config), Resource.CREATION);
            }
            case NetworkSettingOps.GET_BY_NAME:
                return settings.named(customer, op.qualifiedNameArg("name"));
            case NetworkSettingOps.GET_BY_UUID:
                return settings.get(customer, op.nonNullArg("uuid"));
            case NetworkSettingOps.FIND:
                return settings.owned(op.nonNullArg("owner"));
            case NetworkSettingOps.CHANGE_CONFIGURATION: {
                NetworkSettingState s = settings.require(customer, op.nonNullArg("uuid"));
                NetworkConfiguration config = op.nonNullArg("config");
                try {
                    checkConflicts(customer, s.getUUID(), config);
                } catch (ConflictingNetworkSettingException e) {
                    throw new WrappedException(e, s);
                }
                return settings.put(new NetworkSettingState(s.getName(), s.getUUID(), store.next(),
                                                       config), Resource.CONFIGURATION_CHANGE);
            }
            case NetworkSettingOps.DELETE: {
                NetworkSettingState s = settings.require(customer, op.nonNullArg("uuid"));
                settings.remove(s);
                return null;
            }
            default:
                throw new UnsupportedOperationException(op.type());
        }
    }

    private UUID knownNetwork(String customer, UUID network) throws NoSuchObjectException {
        return network.equals(EXTERNAL_UUID) ? network : networks.require(customer, network).getUUID();
    }

    ExternalNetworkState external() {
        int total = EXTERNAL.getTotalAddresses() - 2;
        return new ExternalNetworkState(EXTERNAL_NAME, EXTERNAL_UUID, externalSequence, total,
            EXTERNAL.getTotalAddresses() - externalUsed.cardinality());
    }

    /**
     * A block of the private range large enough for the hosts and the four reserved addresses
     * (network, broadcast, switch, VPN gateway), at the first aligned place no network uses.
     */
    private NetworkState createNetwork(String name, int numberOfHosts,
                                       CustomerNetworkConfiguration config)
            throws NetworkAllocationException {
        if (numberOfHosts < 1 || numberOfHosts > MAX_NETWORK - 4) {
            throw new NetworkAllocationException("can not allocate " + numberOfHosts + " hosts");
        }
        int size = Integer.highestOneBit(numberOfHosts + 4 - 1) << 1;
        int end = PRIVATE.getStart() + PRIVATE.getTotalAddresses();
        for (int start = PRIVATE.getStart(); start < end; start += size) {
            Subnetwork candidate = new Subnetwork(start, size);
            if (free(candidate)) {
                BitSet hosts = new BitSet(size);
                hosts.set(0);
                hosts.set(size - 3, size);
                NetworkState n = new NetworkState(name, UUID.randomUUID(), store.next(), hosts,
                    candidate, config, vswitch(candidate),
                    new ArrayList<NetworkAddressState>());
                return networks.put(n, Resource.CREATION);
            }
        }
        throw new NetworkAllocationException("the private range is full");
    }

    private static String vswitch(Subnetwork subnetwork) {
        return "vswitch-" + (subnetwork.getStart() >>> 8 & 0xffff);
    }

    private boolean free(Subnetwork candidate) {
        for (NetworkState n : networks.all()) {
            Subnetwork used = n.getSubnetwork();
            if (used.containsAddress(candidate.getStartAddress())
                || candidate.containsAddress(used.getStartAddress())) {
                return false;
            }
        }
        return true;
    }

    private StateValuePair<NetworkState, NetworkAddressState> createAddress(String customer,
            Op<?> op) throws Exception {
        NetworkState n = networks.require(customer, op.nonNullArg("networkUuid"));
        try {
            String name = Store.newName(customer, op, addresses);
            BitSet hosts = n.getHostBitSet();
            int host = hosts.nextClearBit(0);
            if (host >= n.getSubnetwork().getTotalAddresses()) {
                throw new NetworkAddressAllocationException(n.getName() + " is full");
            }
            NetworkAddressState a = addresses.put(new NetworkAddressState(name, UUID.randomUUID(),
                store.next(), op.<NetworkAddressConfiguration>nonNullArg("config"),
                NetworkUtil.getAddress(n.getSubnetwork().getStart() + host), n.getName(),
                n.getUUID()), Resource.CREATION);
            hosts.set(host);
            return StateValuePair.make(network(n, hosts, n.getConfiguration(),
                                               Network.NETWORK_ADDRESS_CHANGE), a);
        } catch (DuplicateNameException
                 | NetworkAddressAllocationException e) {
            throw new WrappedException(e, n);
        }
    }

    /** A new state of the network: its addresses are those recorded now. */
    private NetworkState network(NetworkState n, BitSet hosts, CustomerNetworkConfiguration config,
                                 Event.Type type) {
        List<NetworkAddressState> own = new ArrayList<NetworkAddressState>();
        for (NetworkAddressState a : addresses.all()) {
            if (a.getNetworkUuid().equals(n.getUUID())) {
                own.add(a);
            }
        }
        NetworkState changed = new NetworkState(n.getName(), n.getUUID(), store.next(), hosts,
            n.getSubnetwork(), config, vswitch(n.getSubnetwork()), own);
        return networks.put(changed, type);
    }

    /** After an address of a customer network changed: frees the host, if given. */
    private void refreshNetwork(UUID network, Integer freedHost) {
        NetworkState n = networks.get(network);
        if (n == null) {
            return;
        }
        BitSet hosts = n.getHostBitSet();
        if (freedHost != null) {
            hosts.clear(freedHost - n.getSubnetwork().getStart());
        }
        network(n, hosts, n.getConfiguration(), Network.NETWORK_ADDRESS_CHANGE);
    }

    /**
     * Two settings conflict when they claim the same external address and port; static and
     * dynamic NAT claim every port of their address.
     */
    private void checkConflicts(String customer, UUID self, NetworkConfiguration config)
            throws ConflictingNetworkSettingException {
        int[] port = new int[1];
        UUID external = external(config, port);
        if (external == null) {
            return;
        }
        for (NetworkSettingState other : settings.all()) {
            if (other.getUUID().equals(self)) {
                continue;
            }
            int[] otherPort = new int[1];
            if (external.equals(external(other.getNetworkConfiguration(), otherPort))
                && (port[0] == 0 || otherPort[0] == 0 || port[0] == otherPort[0])) {
                throw new ConflictingNetworkSettingException(
                    "the external address is used by " + other.getName());
            }
        }
    }

    /** The external address a configuration claims, and its port (0: every port). */
    private static UUID external(NetworkConfiguration config, int[] port) {
        if (config instanceof StaticNatConfiguration) {
            return ((StaticNatConfiguration) config).getExternalNetworkAddress();
        } else if (config instanceof DynamicNatConfiguration) {
            return ((DynamicNatConfiguration) config).getExternalNetworkAddress();
        } else if (config instanceof HttpVirtualServiceConfiguration) {
            port[0] = ((HttpVirtualServiceConfiguration) config).getPort();
            return ((HttpVirtualServiceConfiguration) config).getExternalNetworkAddress();
        }
        return null;
    }

    /** The states of the customer's resources whose configurations name the address. */
    Collection<ResourceState> references(UUID address) {
        Collection<ResourceState> found = new ArrayList<ResourceState>();
        for (ProcessRegistrationState p : store.processes.registrations.all()) {
            if (p.getRegistrationConfiguration().getNetworkAddresses().contains(address)) {
                found.add(p);
            }
        }
        for (NetworkSettingState s : settings.all()) {
            if (addressesOf(s.getNetworkConfiguration()).contains(address)) {
                found.add(s);
            }
        }
        for (HostNameBindingState b : store.hostNames.bindings.all()) {
            Collection<UUID> bound = b.getHostNameBindingConfiguration().getAddresses();
            if (bound != null && bound.contains(address)) {
                found.add(b);
            }
        }
        for (PostgreSQLDatabaseState d : store.databases.databases.all()) {
            if (address.equals(d.getRegistrationConfiguration().getInternalNetworkAddress())) {
                found.add(d);
            }
        }
        return found;
    }

    private static Set<UUID> addressesOf(NetworkConfiguration config) {
        Set<UUID> uuids = new HashSet<UUID>();
        if (config instanceof StaticNatConfiguration) {
            uuids.add(((StaticNatConfiguration) config).getInternalNetworkAddress());
        } else if (config instanceof DynamicNatConfiguration) {
            uuids.add(((DynamicNatConfiguration) config).getInternalNetworkAddress());
        } else if (config instanceof VpnConfiguration) {
            uuids.addAll(((VpnConfiguration) config).getInternalAddresses());
        } else if (config instanceof HttpVirtualServiceConfiguration) {
            for (HttpVirtualServiceConfiguration.RequestPolicy p
                     : ((HttpVirtualServiceConfiguration) config).getRequestPolicies()) {
                for (RealService rs : p.getRealServices()) {
                    uuids.add(rs.getAddress());
                }
            }
        }
        uuids.add(external(config, new int[1]));
        return uuids;
    }
}
