/*
 * Client-side grid access for one customer. Each public method qualifies the caller's name, sends
 * an Op through the TransferAgent proxy and unpacks the Result with getOrThrow, passing the
 * exception types the method may raise. It then wraps each returned state object in an Impl class
 * that holds this grid. Those resource objects call back into this class through submit,
 * makeQualified and getCustomerId. The event handler is built around this grid when the grid is
 * constructed, and every resource creation event stream is opened through it.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.BaseFileSystemState;
import com.sun.caroline.internal.rm.protocol.ExternalNetworkState;
import com.sun.caroline.internal.rm.protocol.FileSystemOps;
import com.sun.caroline.internal.rm.protocol.FileSystemState;
import com.sun.caroline.internal.rm.protocol.HostNameBindingOps;
import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.HostNameZoneId;
import com.sun.caroline.internal.rm.protocol.HostNameZoneOps;
import com.sun.caroline.internal.rm.protocol.HostNameZoneState;
import com.sun.caroline.internal.rm.protocol.NetworkAddressOps;
import com.sun.caroline.internal.rm.protocol.NetworkAddressState;
import com.sun.caroline.internal.rm.protocol.NetworkOps;
import com.sun.caroline.internal.rm.protocol.NetworkSettingOps;
import com.sun.caroline.internal.rm.protocol.NetworkSettingState;
import com.sun.caroline.internal.rm.protocol.NetworkState;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseOps;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseState;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationOps;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.rm.protocol.Result;
import com.sun.caroline.internal.rm.protocol.SnapshotFileSystemState;
import com.sun.caroline.internal.ta.TransferAgent;
import com.sun.caroline.internal.ta.TransferAgentFactory;
import com.sun.caroline.platform.BaseFileSystem;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.ConflictingNetworkSettingException;
import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.EventStream;
import com.sun.caroline.platform.FileSystem;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.HostNameZone;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.NetworkAddress;
import com.sun.caroline.platform.NetworkAddressAllocationException;
import com.sun.caroline.platform.NetworkAddressConfiguration;
import com.sun.caroline.platform.NetworkAllocationException;
import com.sun.caroline.platform.NetworkConfiguration;
import com.sun.caroline.platform.NetworkSetting;
import com.sun.caroline.platform.PostgreSQLConfiguration;
import com.sun.caroline.platform.PostgreSQLDatabase;
import com.sun.caroline.platform.PostgreSQLDatabaseInfo;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.ProcessRegistrationFilter;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.ResourceName;
import com.sun.caroline.platform.StorageManagementException;

import java.net.URL;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

public class GridImpl implements Grid {
    private static final Logger logger = Logger.getLogger("com.sun.caroline.platform");

    /**
     * Every Op sent in this class goes through this proxy, which also supplies the customer id and
     * grid URL that the other methods read.
     */
    private final TransferAgent ta;

    /**
     * Built with this grid in the constructor; openResourceCreationEventStream hands its validated
     * type list to it.
     */
    final EventHandler eventHandler;

    /**
     * Static, so a single info object is shared by every GridImpl and returned unchanged by
     * getPostgreSQLDatabaseInfo.
     */
    private static final PostgreSQLDatabaseInfo postgreSQLDatabaseInfoImpl =
	new PostgreSQLDatabaseInfoImpl();

    public GridImpl(URL url, String customerId, String password)
	throws RemoteException {
	// Must be assigned first, because getCustomerId and every request below depend on the proxy.
	ta = TransferAgentFactory.getProxy(url, customerId, password);
	eventHandler = new EventHandler(this);
	// Fetches the internal host name zone and discards it. The request makes the constructor
	// contact the grid, so a failure that getOrThrow reports is raised here rather than on first
	// use.
	ta.submit(HostNameZoneOps.get(getCustomerId(), HostNameZoneId.INTERNAL)).
	    getOrThrow();
    }

    public String getCustomerId() {
	return ta.getCustomerId();
    }

    public URL getGridURL() {
	return ta.getGridURL();
    }

    public ProcessRegistration getProcessRegistration(String name)
	 throws RemoteException {
	final ProcessRegistrationState state =
	    ta.submit(ProcessRegistrationOps.getByName(makeQualified(name))).
	    getOrThrow();
	// A null state means no process registration has that qualified name; null is returned instead
	// of an exception.
	if (state == null) {
	    return null;
	}
	return new ProcessRegistrationImpl(state, this);
    }

    public Collection<ProcessRegistration> findProcessRegistrations
	(ProcessRegistrationFilter filter) throws RemoteException {
	final Collection<ProcessRegistrationState> c =
	    ta.submit(ProcessRegistrationOps.find
		      (getCustomerId(), filter)).
	    getOrThrow();
	// Sized to the returned collection; an empty state collection yields an empty list.
	final ArrayList<ProcessRegistration> rslt =
	    new ArrayList<ProcessRegistration>(c.size());
	for(final ProcessRegistrationState prs: c) {
	    rslt.add(new ProcessRegistrationImpl(prs, this));
	}
	return rslt;
    }

    public ProcessRegistration createProcessRegistration
	(String name, ProcessConfiguration config) throws RemoteException, 
	DuplicateNameException {
	// Only DuplicateNameException is let through as a checked failure besides RemoteException,
	// matching the throws clause.
	final ProcessRegistrationState state =
	    ta.submit(ProcessRegistrationOps.create(makeQualified(name), config)).
	    getOrThrow(DuplicateNameException.class);
	return new ProcessRegistrationImpl(state, this);
    }

    public NetworkSetting createNetworkSetting
	(String name, NetworkConfiguration config) throws RemoteException, 
	DuplicateNameException, ConflictingNetworkSettingException {
	// Lets both duplicate-name and conflicting-setting failures through, matching the throws
	// clause.
	final NetworkSettingState state =
	    ta.submit(NetworkSettingOps.create(makeQualified(name), config)).
	    getOrThrow(DuplicateNameException.class,
		       ConflictingNetworkSettingException.class);
	return new NetworkSettingImpl(state, this);
    }

    public NetworkSetting getNetworkSetting(String name)
	throws RemoteException {
	final NetworkSettingState state =
	    ta.submit(NetworkSettingOps.getByName(makeQualified(name))).getOrThrow();
	if (state == null) {
	    return null;
	}
	return new NetworkSettingImpl(state, this);
    }

    public Collection<NetworkSetting> findAllNetworkSettings()
	throws RemoteException {
	final Collection<NetworkSettingState> c =
	    ta.submit(NetworkSettingOps.find(getCustomerId())).getOrThrow();
	final ArrayList<NetworkSetting> rslt =
	    new ArrayList<NetworkSetting>(c.size());
	for(final NetworkSettingState nss: c) {
	    rslt.add(new NetworkSettingImpl(nss, this));
	}
	return rslt;
    }

    public BaseFileSystem createBaseFileSystem(String name,
					       BaseFileSystemConfiguration config)
	throws RemoteException, DuplicateNameException, StorageManagementException {
	// Reassigned to the qualified form so that the assert below can compare it with the name the
	// grid returns in the new state.
	name = makeQualified(name);

	final BaseFileSystemState state =
	    ta.submit(FileSystemOps.create(name, config)).
	    getOrThrow(DuplicateNameException.class, StorageManagementException.class);
	assert state.getName().equals(name);
	return new BaseFileSystemImpl(state, this);
    }

    /**
     * Chooses the wrapper by runtime type: a SnapshotFileSystemState becomes a
     * SnapshotFileSystemImpl, and any other state is cast to BaseFileSystemState.
     */
    private FileSystem getFileSystemImpl(FileSystemState state) {
	return (state instanceof SnapshotFileSystemState)
	    ? new SnapshotFileSystemImpl((SnapshotFileSystemState) state, this)
	    : new BaseFileSystemImpl((BaseFileSystemState) state, this);
    }

    public Collection<FileSystem> findAllFileSystems() throws RemoteException {
	final Collection<FileSystemState> c =
	    ta.submit(FileSystemOps.find(getCustomerId())).
	    getOrThrow();
	final ArrayList<FileSystem> rslt =
	    new ArrayList<FileSystem>(c.size());
	for(final FileSystemState state: c) {
	    rslt.add(getFileSystemImpl(state));
	}
	return rslt;
    }

    public FileSystem getFileSystem(String name)
	throws RemoteException {
	name = makeQualified(name);
	final FileSystemState state =
	    ta.submit(FileSystemOps.getByName(name)).getOrThrow();
	// Only checks the name when a state came back; a null state means no file system has that name
	// and null is returned.
	assert state != null ? state.getName().equals(name) : true;
	return (state != null) ? getFileSystemImpl(state) : null;
    }

    public PostgreSQLDatabase createPostgreSQLDatabase
	(String name, PostgreSQLConfiguration config) throws RemoteException,
	DuplicateNameException, ConflictingNetworkSettingException {
	final PostgreSQLDatabaseState state =
	    ta.submit(PostgreSQLDatabaseOps.create(makeQualified(name), config)).
	    getOrThrow(DuplicateNameException.class,
		       ConflictingNetworkSettingException.class);
	return new PostgreSQLDatabaseImpl(state, this);
    }

    public Collection<PostgreSQLDatabase> findAllPostgreSQLDatabases()
	throws RemoteException {
	final Collection<PostgreSQLDatabaseState> c =
	    ta.submit(PostgreSQLDatabaseOps.find(getCustomerId())).getOrThrow();
	final ArrayList<PostgreSQLDatabase> rslt =
	    new ArrayList<PostgreSQLDatabase>(c.size());
	for(final PostgreSQLDatabaseState nss: c) {
	    rslt.add(new PostgreSQLDatabaseImpl(nss, this));
	}
	return rslt;
    }

    /**
     * Same lookup pattern as getProcessRegistration: a null state from the grid means no database
     * has that name.
     */
    public PostgreSQLDatabase getPostgreSQLDatabase(String name)
	throws RemoteException {
	final PostgreSQLDatabaseState state =
	    ta.submit(PostgreSQLDatabaseOps.getByName(makeQualified(name))).getOrThrow();
	if (state == null) {
	    return null;
	}
	return new PostgreSQLDatabaseImpl(state, this);
    }

    public PostgreSQLDatabaseInfo getPostgreSQLDatabaseInfo() {
	return postgreSQLDatabaseInfoImpl;
    }

    public Network createNetwork(String name, int numberOfHosts,
				 CustomerNetworkConfiguration config)
	throws RemoteException, DuplicateNameException, NetworkAllocationException
    {
	// numberOfHosts is passed to the grid as given; any allocation failure comes back as
	// NetworkAllocationException.
	final NetworkState customerNetworkState =
	    ta.submit(NetworkOps.create(makeQualified(name),numberOfHosts, config)).
	    getOrThrow(DuplicateNameException.class, NetworkAllocationException.class);

	return new NetworkImpl(customerNetworkState, this);
    }

    public Collection<Network> findAllNetworks()
	throws RemoteException {
	final Result<Collection<NetworkState>> result =
	    ta.submit(NetworkOps.find(getCustomerId()));
	
	final Collection<NetworkState> networkStates = result.getOrThrow();
	    
	final ArrayList<Network> networks =
	    new ArrayList<Network>(networkStates.size());

	for(final NetworkState state: networkStates) {
	    networks.add(new NetworkImpl(state, this));
	}
	return networks;
    }
    
    public Network getNetwork(String name) throws RemoteException {
	final NetworkState networkState =
	    ta.submit(NetworkOps.getByName(makeQualified(name))).getOrThrow();
	// A null state means no network has that name, so null is returned.
	return (networkState != null) ? new NetworkImpl(networkState, this) : null;
    }

    public NetworkAddress allocateExternalAddress
	(String name, NetworkAddressConfiguration config)
	throws NetworkAddressAllocationException, DuplicateNameException,
	RemoteException {
	final String qname = makeQualified(name);
	// The Result is kept so that getOrThrow can first raise an allocation or duplicate-name
	// failure; getResult then supplies the new address state.
	final Result<NetworkAddressState> rslt =
	    ta.submit(NetworkAddressOps.createExternal(qname, config));
	rslt.getOrThrow(NetworkAddressAllocationException.class,
			DuplicateNameException.class);
	return new NetworkAddressImpl(rslt.getResult(), this);
    }

    public NetworkAddress getExternalAddress(String name)
	throws RemoteException {
	// Makes two requests. The external network is fetched first because address lookups here are
	// scoped to that network's UUID.
	final ExternalNetworkState state =
	    ta.submit(NetworkOps.getExternal()).getOrThrow();
	assert state != null;
	final String qname = makeQualified(name);
	// NoSuchObjectException is let through, so a missing external network or address can surface
	// as that exception rather than as null.
	final NetworkAddressState nas =
	    ta.submit(NetworkAddressOps.getByName(qname, state.getUUID())).
	    getOrThrow(NoSuchObjectException.class);
	return nas == null ? null : new NetworkAddressImpl(nas, this);
    }

    public Collection<NetworkAddress> findAllExternalAddresses()
	throws RemoteException {
	// Same two-step lookup as getExternalAddress, but lists every address of this customer on the
	// external network.
	final ExternalNetworkState ens =
	    ta.submit(NetworkOps.getExternal()).
	    getOrThrow();
	assert ens != null;
	final Collection<NetworkAddressState> states =
	    ta.submit(NetworkAddressOps.find(getCustomerId(), ens.getUUID())).
	    getOrThrow(NoSuchObjectException.class);
	final Collection<NetworkAddress> addresses =
	    new ArrayList<NetworkAddress>(states.size());
	for(final NetworkAddressState state: states) {
	    addresses.add(new NetworkAddressImpl(state, this));
	}
	return addresses;
    }

    public HostNameZone getInternalHostNameZone() throws RemoteException {
	// Makes a request on every call and returns a new HostNameZoneImpl each time; nothing is
	// cached here.
	final HostNameZoneState zoneState =
	    ta.submit(HostNameZoneOps.get(getCustomerId(), HostNameZoneId.INTERNAL)).
	    getOrThrow();
	return new HostNameZoneImpl(zoneState, this);
    }

    public HostNameZone getExternalHostNameZone() throws RemoteException {
	final HostNameZoneState zoneState =
	    ta.submit(HostNameZoneOps.get(getCustomerId(), HostNameZoneId.EXTERNAL)).
	    getOrThrow();
	return new HostNameZoneImpl(zoneState, this);
    }

    /**
     * Tries each resource kind in a fixed order, one request each, and returns the first match. An
     * unknown UUID therefore costs seven requests before null is returned, and a kind not listed
     * here is never found.
     */
    public Resource getResource(UUID uuid) throws RemoteException {

	// first, check process registrations
	final ProcessRegistrationState prState =
	    ta.submit(ProcessRegistrationOps.getByUuid(uuid)).getOrThrow();
	if (prState != null) {
	    return new ProcessRegistrationImpl(prState, this);
	}
	
	// next, check network settings
	final NetworkSettingState nsState = 
	    ta.submit(NetworkSettingOps.getByUuid(uuid)).getOrThrow();
	if (nsState != null) {
	    return new NetworkSettingImpl(nsState, this);
	}
	
	// next, check file systems
	final FileSystemState fsState =
	    ta.submit(FileSystemOps.getByUuid(uuid)).getOrThrow();
	if (fsState != null) {
	    // The grid is expected to return the state for exactly the UUID that was asked for.
	    assert fsState.getUUID().equals(uuid);
	    return getFileSystemImpl(fsState);
	}

	// next, check postgres databases
	final PostgreSQLDatabaseState pgState =
	    ta.submit(PostgreSQLDatabaseOps.getByUuid(uuid)).getOrThrow();
	if (pgState != null) {
	    return new PostgreSQLDatabaseImpl(pgState, this);
	}

	// next, check customer networks
	final NetworkState networkState =
	    ta.submit(NetworkOps.getByUuid(uuid)).getOrThrow();
	if (networkState != null) {
	    return new NetworkImpl(networkState, this);
	}

	// next, check network addresses
	final NetworkAddressState addressState=
	    ta.submit(NetworkAddressOps.getByUuid(uuid)).getOrThrow();
	if (addressState != null) {
	    return new NetworkAddressImpl(addressState, this);
	}

	// finally, check host names
	final HostNameBindingState bindingState =
	    ta.submit(HostNameBindingOps.getByUuid(uuid)).getOrThrow();
	if (bindingState != null) {
	    return new HostNameBindingImpl(bindingState, this);
	}
	
	// not found
	return null;
    }

    public EventStream openResourceCreationEventStream(Collection<Resource.Type> resourceTypes)
	throws RemoteException {
	// A null collection means all resource types. A given collection is copied after checking it
	// for null elements, duplicates and emptiness, so [A, A], [null] or an empty list each raise
	// IllegalArgumentException.
	Collection<Resource.Type> types = null;
	if (resourceTypes != null) {
	    types = new ArrayList<Resource.Type>(resourceTypes.size());
	    for(final Resource.Type type: resourceTypes) {
		if (type == null) {
		    throw new IllegalArgumentException
			("resource types can not contain a null element");
		}
		// contains on the copy made so far catches repeats, for example the second A in [A, B, A].
		if (types.contains(type)) {
		    throw new IllegalArgumentException
			("resource types contains a duplicate element");
		}
		types.add(type);
	    }
	    if (types.isEmpty()) {
		throw new IllegalArgumentException
		    ("resource types can not be empty");
	    }
	} else {
	    // Fixed-size list view over every Resource.Type value.
	    types = Arrays.asList(Resource.Type.values());
	}
	
	return eventHandler.openResourceCreationEventStream(types);
    }

    <R> Result<R> submit(Op<R> op) throws RemoteException {
	try {
	    // Used by the resource objects in this package. NoSuchObjectException from the proxy is
	    // rethrown as ConnectIOException, so those callers see it as a connection failure. The
	    // public methods above call ta directly and do not get this translation.
	    return ta.submit(op);
	} catch (NoSuchObjectException nsoe) {
	    throw new ConnectIOException("exception from grid", nsoe);
	}
    }

    String makeQualified(String name) {
	// Null names are rejected up front with NullPointerException.
	if (name == null) {
	    throw new NullPointerException("name must be non-null");
	}
	// A name that ResourceName already treats as qualified is returned unchanged; any other name
	// is combined with this customer's id through constructName.
	if (!ResourceName.isQualified(name)) {
	    return ResourceName.constructName(getCustomerId(), name);
	}
	return name;
    }

    public NetworkAddress allocateExternalAddress(String name)
	throws NetworkAddressAllocationException, DuplicateNameException,
	RemoteException {
	// Overload that uses a default NetworkAddressConfiguration.
	return allocateExternalAddress(name, new NetworkAddressConfiguration());
    }
}
