/*
 * Creates, looks up, reconfigures and deletes a grid network by name. The result is cached in
 * network and exposed through getNetwork, which InternalAddressResource reads after running this
 * resource. create requests a network sized by hosts. In non-strict mode, a duplicate name becomes
 * a lookup instead. update and delete retrieve the network first when none is cached.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Network;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * An ANT task to manage networks.
 *
 */
public class NetworkResource extends GridResource {

  private Network network;
  /**
   * This value is used only by create. update does not resize the network.
   */
  private int hosts = 16; // default

  /**
   * Sets the number of subnet-addressable hosts for the network.
   */
  public void setHosts(final int hosts) {
    this.hosts = hosts;
  }

  @Override
  public boolean exists()
    throws IOException {

    checkState();
    retrieveInternal();
    return network != null;
  }

  @Override
  public void create()
    throws DuplicateNameException, IOException {

    checkState();
    try {
      network = grid.createNetwork(name, hosts, new CustomerNetworkConfiguration());
      output(MessageFormat.format("created new network {0}", name));
    } catch (DuplicateNameException e) {
      // In non-strict mode, an existing network of this name is adopted rather than reported as an
      // error.
      if (strict) {
        throw e;
      } else { // attempt retrieve instead
        retrieveInternal();
        if (network == null) {
          throw new IOException(MessageFormat.format("unable to create or retrieve network: {0}", name));
        }
      }
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to create network").initCause(e);
    }
  }

  @Override
  public void retrieve()
    throws IOException {

    checkState();
    try {
      // An absent network leaves this field null without raising an error. Callers see the absence
      // through getNetwork.
      network = grid.getNetwork(name);
      if (network != null) {
        log(MessageFormat.format("retrieved network {0}", name));
      }
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to retrieve network").initCause(e);
    }
  }

  @Override
  public void update()
    throws IOException {

    checkState();
    try {
      if (network == null) { // attempt retrieve first
        retrieveInternal();
      }
      if (network == null) {
        throw new IOException(MessageFormat.format("unable to retrieve network: {0}", name));
      }
      // update applies a fresh default configuration, not one derived from the existing network.
      network.changeConfiguration(new CustomerNetworkConfiguration());
      output(MessageFormat.format("updated network {0}", name));
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to update network").initCause(e);
    }
  }

  @Override
  public void delete()
    throws IOException {

    checkState();
    try {
      if (network == null) { // attempt retrieve first
        retrieveInternal();
      }
      // If the network is absent, delete logs and returns normally, so repeated deletes do not
      // fail.
      if (network == null) {
        log(MessageFormat.format("network: {0} not found",  name));
        return;
      }
      network.delete();
      // The cache is cleared so getNetwork stops returning the deleted network.
      network = null;
      output(MessageFormat.format("deleted network {0}", name));
    } catch (Exception e) {
      throw (IOException)new IOException("unable to delete network").initCause(e);
    }
  }

  /*** public accessors ***/

  public Network getNetwork() {
    return network;
  }

  /**** private methods ***/

  private void retrieveInternal()
    throws IOException {

    try {
      network = grid.getNetwork(name);
      if (network != null) {
        log(MessageFormat.format("retrieved network {0}", name));
      }
    } catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException)e;
      }
      throw (IOException)new IOException("unable to retrieve network").initCause(e);
    }
  }
}
