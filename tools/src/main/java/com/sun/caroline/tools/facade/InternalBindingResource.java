/*
 * Creates, looks up, updates and destroys a host-name binding in the grid's internal zone, under
 * the name name. The binding maps a host name and a TTL to the UUIDs of nested internal addresses.
 * Setters record what changed in dirtyFlags. update refreshes the live binding and overwrites only
 * the flagged fields. create builds a full configuration and, in non-strict mode, reconciles an
 * existing binding with it. Address UUIDs are read from each address resource when the
 * configuration is built, so those addresses must already be created or retrieved by then.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.HostNameBinding;
import com.sun.caroline.platform.HostNameBindingConfiguration;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * An ANT task which creates internal bindings.
 *
 */
public class InternalBindingResource extends GridResource {

  /**
   * These keys mark which configuration fields update must overwrite.
   */
  private enum ConfigProps { HOSTNAME, ADDRESS, TTL };

  /**
   * Holds the properties set since the last successful update. Only update clears it.
   */
  private Set<ConfigProps> dirtyFlags = new HashSet<ConfigProps>();

  private String hostName;
  /**
   * Because this is a HashSet, resources that are equal by equals are stored once.
   */
  private Set<InternalAddressResource> addresses = new HashSet<InternalAddressResource>();
  /**
   * Stays 0 unless setTimeToLive is called, and create sends that value as the TTL.
   */
  private int timeToLive;
  private HostNameBinding binding;

  /**
   * Adds an internal address.
   *
   * @param address an internal address operation.
   */
  public void addInternalAddress(final InternalAddressResource address) {
    addNestedResourceOp(address);
    this.addresses.add(address);
    dirtyFlags.add(ConfigProps.ADDRESS);
  }

  /**
   * Sets a set of internal addresses.
   *
   * @param addresses a set of internal addresses.
   */
  public void setInternalAddresses(final Set<InternalAddressResource> addresses) {
    // Rejects null or empty input. Unlike addInternalAddress, this replaces the current set
    // instead of extending it.
    if (addresses == null || addresses.isEmpty()) {
      throw new IllegalArgumentException("addresses may not be null or empty");
    }
    this.addresses.clear();
    for (InternalAddressResource address : addresses) {
      addNestedResourceOp(address);
      this.addresses.add(address);
    }
    dirtyFlags.add(ConfigProps.ADDRESS);
  }

  /**
   * Sets the hostname for the binding.
   *
   * @param hostName the hostname for the binding.
   */
  public void setHostName(final String hostName) {
    this.hostName = hostName;
    dirtyFlags.add(ConfigProps.HOSTNAME);
  }

  /**
   * Gets the hostname for the binding.
   *
   * @return the hostmane for the binding.
   */
  public String getHostName() {
    return this.hostName;
  }

  /**
   * Sets the time-to-live value for the binding.
   *
   * @param ttl the time-to-live value for the binding.
   */
  public void setTimeToLive(final int ttl) {
    this.timeToLive = ttl;
    dirtyFlags.add(ConfigProps.TTL);
  }

  /**
   * Gets the time-to-live value for the binding.
   *
   * @return the time-to-live value for the binding.
   */
  public int getTimeToLive() {
    return this.timeToLive;
  }

  @Override
  public boolean exists()
    throws IOException {

    checkState();
    retrieveInternal();
    return binding != null;
  }

  @Override
  public void create()
    throws DuplicateNameException, IOException {

    checkState();
    HostNameBindingConfiguration config = null;
    try {
      config = createConfig();
      // If the name already exists in the zone, this throws DuplicateNameException, which the
      // first catch handles.
      binding = grid.getInternalHostNameZone().createBinding(name, config);
      output(MessageFormat.format("created new internal binding: {0} at :{1}",
          name, binding.getAbsoluteHostName()));
    } catch (DuplicateNameException e) {
      if (strict) {
        throw e;
      } else { // attempt reset
        retrieveInternal();
        if (binding == null) {
          throw (IOException)new IOException(
            MessageFormat.format("unable to create or retrieve internal binding: {0}", name)).initCause(e);
        }
        // The binding is refreshed before the comparison, so the local configuration is compared
        // against server state. It is changed only when the two differ, so an already-matching
        // binding produces no reset output.
        try { // reset the binding to be sure
          binding.refresh();
          HostNameBindingConfiguration localConfig = createConfig();
          HostNameBindingConfiguration currentConfig = binding.getConfiguration();
          if (!configsEqual(localConfig, currentConfig)) {
            binding.changeConfiguration(localConfig);
            output(MessageFormat.format("reset internal binding: {0}", name));
          }
        } catch (Exception e2) {
          if (e2 instanceof IOException) {
            throw (IOException)e2;
          }
          throw (IOException)new IOException(MessageFormat.format("unable to reset internal binding: {0}",
              name)).initCause(e2);
        }
      }
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to create internal binding").initCause(e);
    }
  }

  @Override
  public void retrieve()
    throws IOException {

    checkState();
    retrieveInternal();
    if (binding == null) {
      throw new IOException(MessageFormat.format("unable to retrieve internal binding {0}", name));
    }
  }

  @Override
  public void update()
    throws IOException {

    checkState();
    try {
      if (binding == null) { // attempt retrieve first
        retrieveInternal();
      }
      if (binding == null) {
        throw new IOException(MessageFormat.format("unable to retrieve internal binding: {0}", name));
      }
      // The refresh makes update edit the server's current configuration rather than a stale
      // cached copy.
      binding.refresh();
      HostNameBindingConfiguration config = binding.getConfiguration();
      // Only dirty fields are overwritten. For example, if only setTimeToLive was called, the host
      // name and addresses stay as the server has them.
      updateConfig(config);
      binding.changeConfiguration(config);
      // Cleared only after changeConfiguration succeeds. If the change fails, the flags remain and
      // a retry reapplies them.
      dirtyFlags.clear();
      output(MessageFormat.format("updated internal binding {0}", name));
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to delete internal binding").initCause(e);
    }
  }

  @Override
  public void delete()
    throws IOException {

    checkState();
    try {
      if (binding == null) { // attempt retrieve first
        retrieveInternal();
      }
      if (binding == null) {
        log(MessageFormat.format("internal binding: {0} does not exist", name));
        return;
      }
      binding.destroy();
      binding = null;
      output(MessageFormat.format("deleted internal binding {0}", name));
      } catch (Exception e) {
        if (e instanceof IOException) {
          throw (IOException)e;
        }
        throw (IOException)new IOException("unable to delete internal binding").initCause(e);
      }
  }

  /******************** public accessors ************/

  public HostNameBinding getBinding() {
    return this.binding;
  }

  /******************** private methods *************/

  private HostNameBindingConfiguration createConfig()
    throws IOException {

    // This is a precondition for both create and the non-strict reset. An empty or null address
    // set is rejected.
    if (hostName == null || addresses == null | addresses.isEmpty()) {
      throw new IllegalStateException("host name and addresses must be set");
    }

    HostNameBindingConfiguration config = new HostNameBindingConfiguration();

    config.setHostName(hostName);
    // Sends whatever timeToLive holds, 0 if it was never set.
    config.setTtl(timeToLive);
    config.setAddresses(getAddressUUIDs());
    return config;
  }

  /**
   * Updates existing config.
   *
   * @param config the config.
   */
  private void updateConfig(final HostNameBindingConfiguration config) {

    if (dirtyFlags.contains(ConfigProps.HOSTNAME)) {
      config.setHostName(hostName);
    }

    if (dirtyFlags.contains(ConfigProps.TTL)) {
      config.setTtl(timeToLive);
    }

    if (dirtyFlags.contains(ConfigProps.ADDRESS)) {
      config.setAddresses(getAddressUUIDs());
    }
  }

  private Set<UUID> getAddressUUIDs() {

    Set<UUID> addressUUIDs = new HashSet<UUID>();
    for (InternalAddressResource address : addresses) {
      // Each address resource must already hold an allocated address; otherwise getAddress returns
      // null here.
      addressUUIDs.add(address.getAddress().getUUID());
    }

    return addressUUIDs;
  }

  private void retrieveInternal()
    throws IOException {

    try {
      // A missing binding leaves this null, so exists returns false and retrieve throws.
      binding = grid.getInternalHostNameZone().getBinding(name);
      if (binding != null) {
        log(MessageFormat.format("retrieved internal binding {0}", name));
      }
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to retrieve internal binding").initCause(e);
    }
  }

  private boolean configsEqual(final HostNameBindingConfiguration localConfig,
      final HostNameBindingConfiguration currentConfig) {

    assert localConfig != null && currentConfig != null;

    // Each field is compared with null-safe equality, and TTLs are compared by value. Set equality
    // ignores order: addresses {A,B} match {B,A}.
    return (localConfig.getAddresses() == null ? currentConfig.getAddresses() == null : localConfig.getAddresses().equals(currentConfig.getAddresses()))
        && (localConfig.getHostName() == null ? currentConfig.getHostName() == null : localConfig.getHostName().equals(currentConfig.getHostName()))
        && (localConfig.getRealName() == null ? currentConfig.getRealName() == null : localConfig.getRealName().equals(currentConfig.getRealName()))
        && (localConfig.getTtl() == currentConfig.getTtl());
  }
}
