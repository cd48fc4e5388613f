package com.sun.caroline.platform;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

/**
 * Interface for accessing Resources and Services in the Caroline platform.
 *
 * This interface defines how to manage the lifecycle of a {@link Resource} as well as providing
 * a mechanism to search for a {@link Resource}.
 */
public interface Grid {
    /**
     * Returns information on the customer that this grid object is working for.
     * @return the <code>String</code> representing the customerID
     */
    public String getCustomerId();

    /**
     * Returns the URL for this grid if applicable.
     * @return the <code>URL</code> representing the grid
     */
    public URL getGridURL();

     /**
     * Get the ProcessRegistration with the given name. This method will return null if no resource with the name
     * is found.
     *
     * @param name the name of the ProcessRegistration.
     * @return the ProcessRegistration.
     */
    public ProcessRegistration getProcessRegistration(String name)
            throws RemoteException;

    /**
     * Get a set of ProcessRegistrations that match the given criteria
     *
     * @param criteria   will return ProcessRegistrations that conform to this
     * @return a Set of ProcessRegistrations that satisfy the Filter.  Can not be null.
     */
    public Collection<ProcessRegistration> findProcessRegistrations(ProcessRegistrationFilter criteria)
        throws RemoteException;

    /**
     * Returns a ProcessRegistration with the specified name and configuration.
     * <p>The returned ProcessRegistration is not just embedding the configuration, but also the name, along
     * with a set of system "hooks" to manage its lifecycle.</p>
     *
     * @param name the name of the new ProcessRegistration.
     * @param config the configuration of the new ProcessRegistration
     * @return an implementation of the ProcessRegistration interface that wraps the ProcessConfiguration.
     * @throws NullPointerException if <code>name</code> or <code>configuration</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>name</code> is not a well-formed name
     */
    public ProcessRegistration createProcessRegistration(String name, ProcessConfiguration config)
            throws RemoteException, DuplicateNameException;

    /**
     * Creates a named network setting. Besides the usual DuplicateNameException, it declares
     * ConflictingNetworkSettingException.
     */
    public NetworkSetting createNetworkSetting(String name, NetworkConfiguration config)
            throws RemoteException, DuplicateNameException, ConflictingNetworkSettingException;

    /**
     * Looks up a network setting by name.
     */
    public NetworkSetting getNetworkSetting(String name)
            throws RemoteException;

    /**
     * Returns every network setting visible to this grid's customer.
     */
    public Collection<NetworkSetting> findAllNetworkSettings()
            throws RemoteException;

    /**
     * Get the Resource with the given UUID. This method will return null if no resource with the UUID is found.
     *
     * @param uuid the UUID of the Resource.
     * @return the Resource.
     */
    public Resource getResource(UUID uuid)
        throws RemoteException;

    /**
     * Creates a named base file system. A configuration made with the no-argument constructor has
     * no quota limit and no reservation.
     */
    public BaseFileSystem createBaseFileSystem(String name, BaseFileSystemConfiguration configuration)
        throws RemoteException, DuplicateNameException, StorageManagementException;

    /**
     * Elements are typed as FileSystem. Snapshot operations need the BaseFileSystem type.
     */
    public Collection<FileSystem> findAllFileSystems()
        throws RemoteException;

    /**
     * Get the FileSystem with the given name. This method will return null if no filesytem with the name
     * is found.
     *
     * @param name the name of the FileSystem.
     * @return the FileSystem.
     */
    public FileSystem getFileSystem(String name)
        throws RemoteException;

    /**
     * Returns a PostgreSQLDatabase with the specified name and configuration.<p>
     * @param name the name of the new PostgreSQLDatabase.
     * @param config the configuration for the new PostgreSQLDatabase
     * @return an instance of the PostgreSQLDatabase interface that wraps the PostgreSQLConfiguration specified.
     * @throws DuplicateNameException if the name is already in use.
     * @throws NullPointerException if <code>name</code> or <code>configuration</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>name</code> is not a well-formed name.
     * @throws ConflictingNetworkSettingException if the network setting is specified, but conflicts with another database.
     */
    public PostgreSQLDatabase createPostgreSQLDatabase(String name, PostgreSQLConfiguration config)
            throws RemoteException, DuplicateNameException, ConflictingNetworkSettingException;

    /**
     * Get a set of PostgreSQLDatabases.
     * @return a Collection of PostgreSQLDatabase objects. Can not be null
     */
    public Collection<PostgreSQLDatabase> findAllPostgreSQLDatabases()
        throws RemoteException;

    /**
     * Get the PostgreSQLDatabase with the given name. This method will return null if no PostgreSQLDatabase with the name
     * is found.
     *
     * @param name the name of the PostgreSQLDatabase.
     * @return the PostgreSQLDatabase.
     */
    public PostgreSQLDatabase getPostgreSQLDatabase(String name)
        throws RemoteException;

    /**
     * Unlike the other lookups, it takes no argument and declares no RemoteException.
     */
    public PostgreSQLDatabaseInfo getPostgreSQLDatabaseInfo();

    /**
     * Returns a new dedicated Network (IP address range) for the customer.
     *
     * @param name the unique handle to access the Network
     * @param version the IP address version
     * @param config the network configuration
     * @return a new dedicated network for the customer
     * @throws DuplicateNameException thrown if a Network with the name already exists
     */
    public Network createNetwork(String name, int version, CustomerNetworkConfiguration config)
            throws RemoteException, DuplicateNameException, NetworkAllocationException;

    /**
     * Returns the Network with the given name.
     *
     * @param name the name of the Network
     * @return the Network, or null if no Network matches the name
     */
    public Network getNetwork(String name)
            throws RemoteException;

    /**
     * Returns every Network created for this customer.
     */
    public Collection<Network> findAllNetworks()
            throws RemoteException;

    ///////// External Network management

    /**
     * Returns a NetworkAddress with the specified name and configuration.
     * <p>The returned NetworkAddress is not just embedding the configuration, but also the name, along
     * with a set of system "hooks" to manage its lifecycle.</p>
     *
     * @param name the name of the new NetworkAddress.
     * @param config the configuration to use for the allocated address range
     * @return an implementation of the NetworkAddress interface that wraps the NetworkAddressConfiguration.
     * @throws NetworkAddressAllocationException IP address cannot be allocated (either the Address space
     * is exhausted for the version or if the configuration cannot be matched with a range)
     * @throws DuplicateNameException if there already an address allocated with the given name.
     * @throws RemoteException if a remote error occurred in the interaction with the Grid
     */
    public NetworkAddress allocateExternalAddress(String name, NetworkAddressConfiguration config)
        throws NetworkAddressAllocationException, DuplicateNameException,
            RemoteException;

    /**
     * Returns a NetworkAddress with the specified name and configuration.
     * <p>The returned NetworkAddress is not just embedding the configuration, but also the name, along
     * with a set of system "hooks" to manage its lifecycle.</p>
     *
     * @param name the name of the new NetworkAddress.
     * @return an implementation of the NetworkAddress interface that wraps the NetworkAddressConfiguration.
     * @throws NetworkAddressAllocationException IP address cannot be allocated (either the Address space
     * is exhausted for the version or if the configuration cannot be matched with a range)
     * @throws DuplicateNameException if there already an address allocated with the given name.
     * @throws RemoteException if a remote error occurred in the interaction with the Grid
     */
    public NetworkAddress allocateExternalAddress(String name)
        throws NetworkAddressAllocationException, DuplicateNameException,
            RemoteException;

    /**
     * Returns the NetworkAddress with the given name.
     *
     * @param name the name of the NetworkAddress to retrieve
     * @return the NetworkAddress with the given name, or null if no NetworkAddress by that
     * name currently exists.
     * @throws RemoteException if a remote error occurred in the interaction with the Grid
     */
    public NetworkAddress getExternalAddress(String name)
            throws RemoteException;

    /**
     * Returns all NetworkAddress allocated for this customer.
     *
     * @return Collection of NetworkAddress allocated to this customer.
     * @throws RemoteException if a remote error occurred in the interaction with the Grid
     */
    public Collection<NetworkAddress> findAllExternalAddresses()
            throws RemoteException;

    /**
     * Zone used for internal host names. Fetching it may fail remotely.
     */
    public HostNameZone getInternalHostNameZone() throws RemoteException;

    /**
     * Zone used for external host names. Fetching it may fail remotely.
     */
    public HostNameZone getExternalHostNameZone() throws RemoteException;

    /** Open an event stream on a combination of {@link Resource.Type Types}, to get information on the state
     *  changes of {@link Resource Resources} with those types. The {@link EventStream EventStream} is guaranteed
     *  to open before a {@link Resource} of the given type is deployed.
     *
     * @param types the Types of Resources to gather information on
     * @return the EventStream object that will provide the stream of {@link Event Events}
     * @throws java.rmi.RemoteException if a remote error occurs while opening the EventStream
     */
    public EventStream openResourceCreationEventStream(
            Collection<Resource.Type> types)
        throws RemoteException;
}
