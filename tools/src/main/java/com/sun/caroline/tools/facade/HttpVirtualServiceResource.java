/*
 * Manages one named HTTP virtual service, which is a network setting on the grid. It builds the
 * service configuration from an external address, a port, a host, a timeout, optional SSL and a
 * list of request policies. The external address resource and the internal address of each real
 * service are registered as nested operations, so they run before this service's own operation and
 * have addresses when createConfig reads them. Setters record dirty flags, so update rewrites only
 * the changed parts of the refreshed grid configuration. A non-strict create of an existing name
 * compares the configurations and resets the existing service.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.CookieInfo;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.RequestPolicy;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.SorrySetting;
import com.sun.caroline.platform.NetworkSetting;
import com.sun.caroline.platform.RealService;
import com.sun.caroline.platform.SslConfiguration;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Manages HTTP virtual services in the grid.
 */
public class HttpVirtualServiceResource extends GridResource {

  // Internals
  private NetworkSetting setting;

  // Configurable properties:
  private ExternalAddressResource extAddress;
  /**
   * Protected so that subclasses can change the default without marking the port dirty.
   */
  protected int port = 80;
  private String host = null;
  /**
   * Sent as is by createConfig and update; no unit conversion is applied here.
   */
  private int connectionTimeout = 2048000;
  private boolean rewrite = false;
  /**
   * Each holder becomes one RequestPolicy, in list order, each time createRequestPolicies runs.
   */
  private List<RequestPolicyHolder> policies = new ArrayList<RequestPolicyHolder>();
  private SslConfiguration sslConfig;

  // Internals
  private Set<ConfigProps> dirtyFlags = new HashSet<ConfigProps>();


  public HttpVirtualServiceResource() {
  }

  public void addExternalAddressResource(ExternalAddressResource addr) {
    this.extAddress = addr;
    // Registering the address as a nested operation makes it execute before this service, so
    // getAddress can supply its UUID when the configuration is built.
    addNestedResourceOp(extAddress);
    dirtyFlags.add(ConfigProps.EXTADDR);
  }

  public void setPort(int port) {
    this.port = port;
    dirtyFlags.add(ConfigProps.PORT);
  }

  public void setTimeout(int timeout) {
    this.connectionTimeout = timeout;
    dirtyFlags.add(ConfigProps.TIMEOUT);
  }

  public void addRequestPolicy(RequestPolicyHolder policy) {
    policies.add(policy);
    // Every real service's internal address is also a dependency that runs first.
    for (RealServiceHolder holder : policy.getRealServices()) {
      addNestedResourceOp(holder.getInternalAddress());
    }
    dirtyFlags.add(ConfigProps.POLICY);
  }

  public void setRequestPolicy(List<? extends RequestPolicyHolder> policy) {
    // Replaces the policy list; each addition goes through addRequestPolicy, so the policy flag is
    // set again, but only if the new list is not empty.
    this.policies.clear();
    for (RequestPolicyHolder holder : policy) {
      addRequestPolicy(holder);
    }
  }

  public boolean exists() throws IOException {
    checkState();
    retrieveInternal();
    // Like retrieve, this overwrites the cached setting with the current grid lookup.
    return setting != null;
  }

  public void create() throws DuplicateNameException, IOException {
    checkState();
    HttpVirtualServiceConfiguration config = null;
    try {
      config = createConfig();
      // createConfig can throw IllegalStateException before any grid call if no external address
      // was added.
      setting = grid.createNetworkSetting(name, config);
      output(MessageFormat.format("created new http virtual service: {0}", name));
      List<RequestPolicy> configPolicies = config.getRequestPolicies();
      // Policies are numbered from 1 in the output: the first prints as "policy 1".
      int count = 0;
      for (RequestPolicy requestPolicy : configPolicies) {
        output(MessageFormat.format("policy {0} : {1}", ++count,
          requestPolicy.getObjectRule()));
      }
    }
    catch (DuplicateNameException e) {
      // Leaves the method directly; the catch (Exception) below does not see exceptions thrown
      // from this sibling catch.
      if (strict) {
        throw e;
      }
      else {
        // already exists
        retrieveInternal();
        if (setting == null) {
          throw (IOException) new IOException(
            MessageFormat.format("unable to create or retrieve " +
              "http virtual service: {0}", name)).initCause(e);
        }
        try {
          setting.refresh();
          HttpVirtualServiceConfiguration localConfig = createConfig();
          HttpVirtualServiceConfiguration currentConfig =
            (HttpVirtualServiceConfiguration) setting.getConfiguration();
          // The full local configuration replaces the grid's whenever any compared property
          // differs, including properties that were never set locally.
          if (!configsEqual(localConfig, currentConfig)) {
            setting.changeConfiguration(localConfig);
            output(MessageFormat.format("reset http virtual service: {0}", name));
          }
        }
        catch (Exception ex) {
          if (ex instanceof IOException) {
            throw (IOException) ex;
          }
          throw (IOException) new IOException(
            MessageFormat.format("unable to reset http virtual service: {0}",
            name)).initCause(ex);
        }
      }
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to create http virtual service").
        initCause(e);
    }
  }

  public void retrieve() throws IOException {
    checkState();
    retrieveInternal();
    if (setting == null) {
      throw new IOException(
        MessageFormat.format("unable to retrieve http virtual service {0}", name));
    }
  }

  public void update() throws IOException {
    checkState();
    try {
      // A cached setting is reused without a lookup; only a missing one triggers retrieval.
      if (setting == null) {
        // first try to retrieve the object so we can update it
        retrieveInternal();
      }
      if (setting == null) {
        throw new IOException(
          MessageFormat.format("unable to retrieve http virtual service: {0}",
          name));
      }
      // Refreshed first, so the configuration is modified in its current state on the grid.
      setting.refresh();
      HttpVirtualServiceConfiguration config =
        (HttpVirtualServiceConfiguration) setting.getConfiguration();
      // Only properties flagged since the last successful update are written. The flags are
      // cleared only after changeConfiguration succeeds.
      updateConfig(config);
      setting.changeConfiguration(config);
      dirtyFlags.clear();
      output(MessageFormat.format("updated http virtual service: {0}", name));
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to delete http virtual service").
        initCause(e);
    }
  }

  public void delete() throws IOException {
    checkState();
    try {
      if (setting == null) {
        // try to retrieve the virtual service so that we can delete it
        retrieveInternal();
      }
      // A missing service is not an error for delete; it is logged and the method returns.
      if (setting == null) {
        log(MessageFormat.format("http virtual service: {0} does not exist", name));
        return;
      }
      setting.delete();
      setting = null;
      output(MessageFormat.format("deleted http virtual service {0}", name));
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to delete http virtual service").
        initCause(e);
    }
  }

  public NetworkSetting getSetting() {
    return setting;
  }

  public SslConfiguration getSSLConfiguration() {
    return sslConfig;
  }

  /**
   * Marks SSL dirty; HttpsVirtualServiceResource calls this from configureSSL.
   */
  protected void setSSLConfiguraion(SslConfiguration config) {
    this.sslConfig = config;
    dirtyFlags.add(ConfigProps.SSL);
  }

  protected void setHost(String host) {
    this.host = host;
    dirtyFlags.add(ConfigProps.HOST);
  }

  /**
   * The rewrite flag is stored inside every request policy, so changing it marks the policies
   * dirty and they are rebuilt on update.
   */
  protected void setRedirectRewrite(boolean rewrite) {
    this.rewrite = rewrite;
    dirtyFlags.add(ConfigProps.POLICY);
  }

  private HttpVirtualServiceConfiguration createConfig() throws IOException {
    // The external address is the only setting that must be present; host and SSL may be null.
    if (extAddress == null) {
      throw new IllegalStateException("external addresses must be set");
    }
    // create the settings:
    HttpVirtualServiceConfiguration config = new HttpVirtualServiceConfiguration();
    // This needs the nested external address operation to have run already; otherwise getAddress
    // has nothing to supply.
    config.setExternalNetworkAddress(extAddress.getAddress().getUUID());
    config.setPort(port);
    config.setHost(host);
    config.setConnectionTimeout(connectionTimeout);
    config.setSslConfiguration(sslConfig);
    // Policies are rebuilt from the holders on every call, so the current rewrite flag and weights
    // are always used.
    List<RequestPolicy> requestPolicies = createRequestPolicies(policies);
    config.setRequestPolicies(requestPolicies);
    return config;
  }

  private void updateConfig(HttpVirtualServiceConfiguration config) {
    // Each flag corresponds to one setter; properties without a flag keep the values the grid
    // returned.
    if (dirtyFlags.contains(ConfigProps.EXTADDR)) {
      config.setExternalNetworkAddress(extAddress.getAddress().getUUID());
    }
    if (dirtyFlags.contains(ConfigProps.POLICY)) {
      config.setRequestPolicies(createRequestPolicies(policies));
    }
    if (dirtyFlags.contains(ConfigProps.PORT)) {
      config.setPort(port);
    }
    if (dirtyFlags.contains(ConfigProps.SSL)) {
      config.setSslConfiguration(sslConfig);
    }
    if (dirtyFlags.contains(ConfigProps.HOST)) {
      config.setHost(host);
    }
    if (dirtyFlags.contains(ConfigProps.TIMEOUT)) {
      config.setConnectionTimeout(connectionTimeout);
    }
  }

  private void retrieveInternal() throws IOException {
    try {
      // An absent service leaves setting null instead of raising an error.
      this.setting = grid.getNetworkSetting(name);
      if (setting != null) {
        log(MessageFormat.format("retrieved static nat {0}", name));
      }
    }
    catch (Exception e) {
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw (IOException) new IOException("unable to retrieve external address").
        initCause(e);
    }
  }

  private List<RequestPolicy> createRequestPolicies(List<RequestPolicyHolder> holders) {
    List<RequestPolicy> requestPolicies =
      new ArrayList<RequestPolicy>();
    for (RequestPolicyHolder holder : holders) {
      List<RealService> realServices = new ArrayList<RealService>();
      for (RealServiceHolder rHolder : holder.getRealServices()) {
        // A real service takes its internal address's UUID and its port. For example, two holders
        // with two and one real services give two policies, carrying two and one RealService.
        RealService service = new RealService(
          rHolder.getInternalAddress().getAddress().getUUID(),
          rHolder.getPort());
        service.setWeight(rHolder.getWeigth());
        realServices.add(service);
      }
      CookieInfo cookieInfo = null;
      CookieHolder cookieHolder = holder.getCookieInfo();
      if (cookieHolder != null) {
        cookieInfo = new CookieInfo(cookieHolder.getName(), cookieHolder.getDomain(),
          cookieHolder.getPath());
      }
      // right now we have no interface to change the sorry settings
      SorrySetting sorrySetting =
        new SorrySetting(SorrySetting.Action.CLOSE, null);
      // Each policy gets a fixed close sorry setting, the cookie info only if the holder has one,
      // and the shared rewrite flag.
      RequestPolicy policy = new RequestPolicy(holder.getPolicy(), realServices,
        cookieInfo, sorrySetting, this.rewrite);
      requestPolicies.add(policy);
    }
    return requestPolicies;
  }

  private boolean configsEqual(HttpVirtualServiceConfiguration first,
    HttpVirtualServiceConfiguration second) {
    assert (first != null && second != null);
    // Null-safe comparison of timeout, external address, host, port, policies and SSL; whether
    // equal policy lists match depends on the platform types' equals.
    return first.getConnectionTimeout() == second.getConnectionTimeout() &&
        (first.getExternalNetworkAddress() == null ? second.getExternalNetworkAddress() == null : first.getExternalNetworkAddress().equals(second.getExternalNetworkAddress())) &&
        (first.getHost() == null ? second.getHost() == null : first.getHost().equals(second.getHost())) &&
        first.getPort() == second.getPort() &&
        (first.getRequestPolicies() == null ? second.getRequestPolicies() == null : first.getRequestPolicies().equals(second.getRequestPolicies())) &&
        (first.getSslConfiguration() == null ? second.getSslConfiguration() == null : first.getSslConfiguration().equals(second.getSslConfiguration()));
  }

  private static enum ConfigProps {
    EXTADDR,
    PORT,
    POLICY,
    SSL,
    TIMEOUT,
    HOST,
  }
}
