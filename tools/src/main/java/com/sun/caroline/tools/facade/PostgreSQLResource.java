package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.PostgreSQLConfiguration;
import com.sun.caroline.platform.PostgreSQLDatabase;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * An Ant task to manages PostgreSQL in a grid.
 *
 */
public class PostgreSQLResource extends GridResource {

  private PostgreSQLDatabase db;
  private InternalAddressResource internalAddress;
  private Set<InternalAddressResource> allowedAddresses = new HashSet<InternalAddressResource>();

  // used to track updates to various fields for database updates
  private enum ConfigProps {ALLOWED};
  /**
   * Records that the allowed list changed since the last update(). Without it update() keeps the
   * server's list.
   */
  private Set<ConfigProps> dirtyFlags = new HashSet<ConfigProps>();

  // convenience state variable
  boolean allowAll;


  /**
   * Sets an internal address for the server side.
   *
   * @param dbAddress the internal address to use for the server side.
   */
  public void setDbAddress(final InternalAddressResource dbAddress) {
    // Only the last call is kept.
    addNestedResourceOp(dbAddress);
    this.internalAddress = dbAddress;
  }

  /**
   * Whether allowed address can be anything (open to the world).  A value of true
   * overrides the use of any allowed addresses.
   *
   * @param allow whether allowed address can be anything.
   */
  public void setAllowAll(final boolean allow) {
    this.allowAll = allow;
    dirtyFlags.add(ConfigProps.ALLOWED);
  }

  /**
   * Adds an internal address operation to the list of allowed addresses.
   *
   * @param allowed the internal address operation to add.
   */
  public void addAllowedAddress(final InternalAddressResource allowed) {
    addNestedResourceOp(allowed);
    this.allowedAddresses.add(allowed);
    dirtyFlags.add(ConfigProps.ALLOWED);
  }

  /**
   * Sets the list of allowed addresses to the supplied collection.
   *
   * @param allowed the set of allowed addresses.
   */
  public void setAllowedAddresses(final Set<InternalAddressResource> allowed) {
    // Empty is accepted. With allowAll false this yields an empty UUID set, which is distinct from
    // null.
    if (allowed == null) {
      throw new IllegalArgumentException("allowed cannot be null");
    }
    allowedAddresses.clear();
    for (InternalAddressResource address : allowed) {
      addNestedResourceOp(address);
      allowedAddresses.add(address);
    }
    dirtyFlags.add(ConfigProps.ALLOWED);
  }

  @Override
  public boolean exists()
    throws IOException {

    checkState();
    retrieveInternal();
    return db != null;
  }

  @Override
  public void create()
    throws DuplicateNameException, IOException {

    checkState();
    PostgreSQLConfiguration config = null;
    try {
      config = createConfig();
      db = grid.createPostgreSQLDatabase(name, config);
      output(MessageFormat.format(
          "retrieved database: {0} at URL: {1} with connection properties: {2}",
          name, db.getPostgreSQLConnectionURLString(), db.getPostgreSQLConnectionProperties()));
    } catch (DuplicateNameException e) {
      if (strict) {
        throw e;
      } else { // attempt reset
        // When not strict, adopts the existing database and then brings its configuration in line
        // with the local settings.
        retrieveInternal();
        if (db == null) {
          throw (IOException)new IOException(
              MessageFormat.format("unable to create or retrieve database: {0}", name)).initCause(e);
        }
        try { // reset the database to be sure
          // Refreshes first so the comparison below uses current server state.
          db.refresh();
          PostgreSQLConfiguration localConfig = createConfig();
          PostgreSQLConfiguration currentConfig = db.getPostgreSQLConfiguration();
          // Changes the configuration only when the server address or allowed set differs.
          if (!configsEqual(localConfig, currentConfig)) {
            db.changeConfiguration(localConfig);
            output(MessageFormat.format("reset database: {0}", name));
          }
        } catch (Exception e2) {
          if (e2 instanceof IOException) {
            throw (IOException)e2;
          }
          throw (IOException)new IOException(MessageFormat.format("unable to reset database: {0}",
              name)).initCause(e2);
        }
      }
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to create database").initCause(e);
    }
  }

  @Override
  public void retrieve()
    throws IOException {

    checkState();
    retrieveInternal();
    if (db == null) {
      throw new IOException(MessageFormat.format("unable to retrieve database {0}", name));
    }
  }

  @Override
  public void update()
    throws IOException {

    checkState();
    try {
      if (db == null) { // attempt retrieve first
        retrieveInternal();
      }
      if (db == null) {
        throw new IOException(MessageFormat.format("unable to retrieve database: {0}", name));
      }
      // Only the allowed list can change here. The server address is kept from the existing
      // configuration even if setDbAddress() named another.
      db.refresh();
      PostgreSQLConfiguration config = db.getPostgreSQLConfiguration();
      db.changeConfiguration(updateConfig(config));
      // Cleared even when nothing changed, so the next update() needs a fresh setter call to alter
      // the list; a failed change keeps the flag for a retry.
      dirtyFlags.clear();
      output(MessageFormat.format("updated database {0}", name));
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to delete database nat").initCause(e);
    }
  }

  @Override
  public void delete()
    throws IOException {

    checkState();
    try {
      if (db == null) { // attempt retrieve first
        retrieveInternal();
      }
      if (db == null) {
        log(MessageFormat.format("database: {0} not found",  name));
        return;
      }
      db.destroy();
      db = null;
      output(MessageFormat.format("deleted database {0}", name));
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to delete database").initCause(e);
    }
  }

  /*** public accessors ***/

  public PostgreSQLDatabase getDatabase() {
    return db;
  }

  /**** private methods ***/

  private PostgreSQLConfiguration createConfig()
    throws IOException {

    // In the reset path this surfaces as "unable to reset database", and on first creation as
    // "unable to create database".
    if (internalAddress == null) {
      throw new IllegalStateException("internal addresses must be set");
    }

    Set<UUID> uuids = null;
    if (!allowAll) {
      uuids = new HashSet<UUID>(allowedAddresses.size());
      for (InternalAddressResource address : allowedAddresses) {
        // Each allowed resource must already hold an address, or this throws NullPointerException.
        uuids.add(address.getAddress().getUUID());
      }
    }
    return new PostgreSQLConfiguration(internalAddress.getAddress().getUUID(), uuids);
  }

  private void retrieveInternal()
    throws IOException {

    // Nothing is caught here, so exists() and retrieve() pass on whatever the grid throws.
    db = grid.getPostgreSQLDatabase(name);
    if (db != null) {
      log(MessageFormat.format(
          "retrieved database: {0} at URL: {1} with connection properties: {2}",
          name, db.getPostgreSQLConnectionURLString(), db.getPostgreSQLConnectionProperties()));
    }
  }

  private boolean configsEqual(final PostgreSQLConfiguration localConfig,
      final PostgreSQLConfiguration currentConfig) {

    assert localConfig != null && currentConfig != null;
    // Null allowed sets match only null. For example, local allowAll true (null) against server
    // {u1} counts as different.
    return localConfig.getInternalNetworkAddress().equals(currentConfig.getInternalNetworkAddress())
        && (localConfig.getAllowedNetworkAddresses() == null ?
            currentConfig.getAllowedNetworkAddresses() == null :
            localConfig.getAllowedNetworkAddresses()
                .equals(currentConfig.getAllowedNetworkAddresses()));
  }

  private PostgreSQLConfiguration updateConfig(final PostgreSQLConfiguration config) {

    // When the flag is unset, the server's own object is returned and written back as is.
    PostgreSQLConfiguration updated = config;    // assume no change

    if (dirtyFlags.contains(ConfigProps.ALLOWED)) {
      Set<UUID> uuids = null;
      if (!allowAll) {
        uuids = new HashSet<UUID>(allowedAddresses.size());
        for (InternalAddressResource address : allowedAddresses) {
          uuids.add(address.getAddress().getUUID());
        }
      }
      updated = new PostgreSQLConfiguration(config.getInternalNetworkAddress(), uuids);
    }
    return updated;
  }
}
