package com.sun.caroline.internal.pgnodeagent;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.UUID;

/**
 * RMI remote interface, so every call may fail with RemoteException. The configuration is sent by
 * serialization, and PostgreSQLDatabaseConfiguration implements Serializable for that.
 */
public interface PostgreSQLNodeAgent extends Remote {
    /**
     * Creates a new database with a specified name and customer details.
     *
     * @param config configuration items such as customer name, addresses
     * and network settings
     * @throws DatabaseExistsException
     * @throws java.rmi.RemoteException
     */
    void createDatabase(PostgreSQLDatabaseConfiguration config) throws DatabaseExistsException, RemoteException;
    /**
     * Updates database.
     * @param config
     * @param sequenceNumber
     * @throws DatabaseNotFoundException
     * @throws IOException
     * @throws RemoteException
     */
    void modifyDatabase(PostgreSQLDatabaseConfiguration config, long sequenceNumber) throws DatabaseNotFoundException, IOException, RemoteException;
    /**
     * Destroy database.
     * 
     * @param uuid database UUID
     * @throws DatabaseNotFoundException
     * @throws java.rmi.RemoteException
     */
    void destroy(UUID uuid) throws DatabaseNotFoundException, RemoteException;
}
