/*
 * Manages one address allocated by name on a grid network. Every public operation first runs
 * checkState, which resolves the network once, either from a nested NetworkResource or from a
 * network name, and keeps it in network. create, exists, retrieve and delete then allocate or look
 * up the address through that network and cache it in addr. Errors other than IOException are
 * wrapped in an IOException that carries the cause.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.NetworkAddress;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Manages an internal address allocated on a grid network.
 */
public class InternalAddressResource extends GridResource {

  /**
   * Cached address. It is set by create and retrieveInternal, and cleared by delete. Null means no
   * address is currently known.
   */
  private NetworkAddress addr;
  /**
   * When set, this takes precedence over networkName in resolveNetwork.
   */
  private NetworkResource networkResource;
  private String networkName;
  /**
   * Resolved once. After it is non-null, resolveNetwork returns immediately.
   */
  private Network network;

  /**
   * Sets the name of an existing network to use.
   *
   * @param networkName an existing network.
   */
  public void setNetworkname(final String networkName) {
    this.networkName = networkName;
  }

  /**
   * Adds a network-related operation.
   *
   * @param net the network-related op.
   * @throws IOException if unable to set op.
   */
  public void addNetworkResource(final NetworkResource net)
    throws IOException {

    this.networkResource = net;
    addNestedResourceOp(net);
  }

  @Override
  public boolean exists()
    throws IOException {

    checkState();
    retrieveInternal();
    return addr != null;
  }

  @Override
  public void create()
    throws DuplicateNameException, IOException {

    checkState();
    try {
      // This can still be null after checkState, because resolveNetwork reports success whenever a
      // source is configured, even if the network it fetched is null.
      if (network == null) {
        throw new IOException("unable to retrieve network");
      }
      addr = network.allocateAddress(name);
      output(MessageFormat.format("created new internal address {0}:{1}", name, addr.getAddress()));
    } catch (DuplicateNameException e) {
      // In non-strict mode, a duplicate name is treated as an existing address and fetched by
      // name.
      if (strict) {
        throw e;
      } else { // attempt retrieve instead
        retrieveInternal();
        if (addr == null) {
          throw new IOException(
              MessageFormat.format("unable to create or retrieve internal address: {0}", name));
        }
      }
    } catch (Exception e) {
      // IOExceptions thrown inside the try, such as the missing-network one, pass through
      // unchanged. Other exceptions are wrapped.
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to create internal address").initCause(e);
    }
  }

  @Override
  public void retrieve()
    throws IOException {

    checkState();
    retrieveInternal();
    if (addr == null) {
      throw new IOException(MessageFormat.format("unable to retrieve internal address {0}", name));
    }
  }

  @Override
  public void update()
    throws IOException {

    throw new UnsupportedOperationException();
  }

  @Override
  public void delete()
    throws IOException {

    checkState();
    try {
      // If no address is cached, delete looks it up first. If it is still absent, delete only logs
      // and returns, so deleting twice does not fail.
      if (addr == null) { // attempt retrieve first
        retrieveInternal();
      }
      if (addr == null) {
        log(MessageFormat.format("internal address: {0} not found",  name));
        return;
      }
      addr.delete();
      // The cache is cleared so that later calls look the address up again.
      addr = null;
      output(MessageFormat.format("deleted internal address {0}", name));
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to delete internal address").initCause(e);
    }
  }

  /*****************  public accessors  **********************/

  public NetworkAddress getAddress() {
    return this.addr;
  }

  public Network getNetwork() {
    return this.network;
  }

  /*****************  protected methods  **********************/

  @Override
  protected void checkState()
    throws IOException {

    super.checkState();
    // resolveNetwork returns false only when neither a nested network resource nor a network name
    // was given.
    if (!resolveNetwork()) {
      throw new IOException("no network specified");
    }
  }

  /*****************  private methods  **********************/

  private boolean resolveNetwork()
    throws IOException {

    if (network != null) {
      return true;
    }
    // This becomes true as soon as a source exists, regardless of whether a network was actually
    // obtained.
    boolean resolveable = false;
    if (networkResource != null) {
      network = getNetworkFromTask(networkResource);
      resolveable = true;
    } else if (networkName != null) {
      // A temporary resource is built for the named network, so that both sources go through the
      // same getNetworkFromTask path.
      NetworkResource netOp = new NetworkResource();
      netOp.setName(networkName);
      network = getNetworkFromTask(netOp);
      resolveable = true;
    }
    return resolveable;
  }

  private Network getNetworkFromTask(final NetworkResource netResource)
    throws IOException {

    Network net = netResource.getNetwork();
    if (net == null) {
      // A nested resource with no grid facade is given this resource's facade, so it runs against
      // the same grid.
      if (netResource.getGridFacade() == null) {
        netResource.addConfiguredGrid(getGridFacade());
      }
      try {
        netResource.executeOperation();
      } catch (DuplicateNameException e) {
        // A duplicate name from the nested operation is turned into an IOException, which is the
        // only checked exception this path declares.
        throw(IOException)new IOException("strict mode in use").initCause(e);
      }
      net = netResource.getNetwork();
    }
    return net;
  }

  private void retrieveInternal()
    throws IOException {

    try {
      if (network == null) {
        // addr keeps its previous value here.
        return; // can't retrieve on null network
      }
      this.addr = network.getAddress(name);
      if (addr != null) {
        log(MessageFormat.format("retrieved internal address {0}:{1}", name, addr.getAddress()));
      }
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to retrieve internal address").initCause(e);
    }
  }
}
