package com.sun.caroline.platform;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Represents an PostgreSQL Database Instance.
 */
public interface PostgreSQLDatabase extends Resource {
  /**
   * Returns the configuration of this database instance, the same type changeConfiguration takes.
   * The connection port is returned as a String, not an int. NoSuchObjectException, declared by
   * destroy and changeConfiguration, is a subclass of RemoteException, so a caller handling both
   * separately must catch it first.
   */
  public abstract PostgreSQLConfiguration getPostgreSQLConfiguration();
  
  /**
   * Returns the JDBC connection URL string for this Database Instance.
   *
   * @return the JDBC connection URL string.
   */
  public abstract String getPostgreSQLConnectionURLString();

  /**
   * Returns the hostname for this Database instance.
   *
   * @return the hostname
   */
  public abstract String getPostgreSQLConnectionHost();

  /**
   * Returns the port for this Database Instance.
   *
   * @return the port
   */
  public abstract String getPostgreSQLConnectionPort();

  /**
   * Returns the database name for this Database instance.
   *
   * @return the database name
   */
  public abstract String getPostgreSQLConnectionDatabaseName();

  /**
   * Returns the connection properties.
   *
   * @return Properties the connection properties
   */
  public abstract Properties getPostgreSQLConnectionProperties();

  /**
     * Destroys this database.
     *
     * @throws NoSuchObjectException if this PostgreSQLDatabase is no longer valid (perhaps it is already destroyed)
     * @throws RemoteException if a network error occurs
     * @see PostgreSQLConfiguration
     * @see #getPostgreSQLConfiguration
     */
    public abstract void destroy() throws RemoteException, NoSuchObjectException;

    /**
     * Makes a copy of this object.
     *
     * @return a copy of this PostgreSQLDatabase object
     */
    public abstract PostgreSQLDatabase clone();
  
    /**
     * Changes the configuration of this PostgreSQLDatabase.
     *
     * @param configuration the new PostgreSQLConfiguration for this PostgreSQLDatabase
     * @throws NoSuchObjectException if this PostgreSQLDatabase is no longer valid (perhaps it is already destroyed)
     * @throws RemoteException if a network error occurs
     * @throws ConflictingNetworkSettingException if the network settings of
     *                    the new configuration conflict
     * @see PostgreSQLConfiguration
     * @see #getPostgreSQLConfiguration
     */
    public abstract void changeConfiguration(PostgreSQLConfiguration configuration) throws RemoteException, NoSuchObjectException, ConflictingNetworkSettingException;
}
