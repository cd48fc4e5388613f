/*
 * Manages a binding in the grid's external host name zone that maps a host name to a set of
 * external addresses with a time to live. Setters store values and mark dirty flags. create sends
 * a full configuration built from all properties. update fetches the live configuration and
 * replaces only the flagged properties, then clears the flags. The binding handle is cached by
 * retrieveInternal and reused by update and delete. In non-strict mode, create on an existing name
 * adopts that binding and rewrites its configuration when it differs.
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

public class ExternalBindingResource
	extends GridResource {

	// STATE
	private enum ConfigProps {HOSTNAME, ADDRESS, TTL};
	private Set<ConfigProps> dirtyFlags = new HashSet<ConfigProps>();
	private HostNameBinding binding;
	// CONFIG PROPERTIES
	private String hostName;
	/**
	 * As a set, adding the same resource twice keeps a single entry.
	 */
	private Set<ExternalAddressResource> addresses = new HashSet<ExternalAddressResource>();
	/**
	 * Stays 0 until setTimeToLive is called, and that 0 is what create sends.
	 */
	private int timeToLive;

	/**
	 * @precondition none
	 * @postcondition external address added to the set
	 */
	public void addExternalAddress(ExternalAddressResource address) {
		// Marks the whole address set dirty, so update replaces the grid's address list with every
		// address held here, not just the new one.
		addNestedResourceOp(address);
		addresses.add(address);
		dirtyFlags.add(ConfigProps.ADDRESS);
	}

	/**
	 * @precondition addresses is not null or empty
	 * @postcondition addresses property is set
	 */
	public void setExternalAddresses(Set<ExternalAddressResource> addresses) {
		// Rejected before anything changes, so a failing call leaves the current addresses intact.
		if (addresses == null || addresses.isEmpty()) {
			throw new IllegalArgumentException("addresses may not be null or empty");
		}
		// Replaces rather than merges with addresses added earlier.
		this.addresses.clear();
		for (ExternalAddressResource address : addresses) {
			addNestedResourceOp(address);
			this.addresses.add(address);
		}
		dirtyFlags.add(ConfigProps.ADDRESS);
	}

	/**
	 * @precondition hostName != null
	 * @postcondition host name property is set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
		dirtyFlags.add(ConfigProps.HOSTNAME);
	}

	public String getHostName() {
		return hostName;
	}

	public void setTimeToLive(int ttl) {
		this.timeToLive = ttl;
		dirtyFlags.add(ConfigProps.TTL);
	}

	public int getTimeToLive() {
		return timeToLive;
	}

	/**
	 * @precondition none
	 * @result indicates existence in the grid
	 */
	@Override
	public boolean exists()
		throws IOException {
		super.checkState();
		// Always queries the zone and replaces the cached handle with the result.
		retrieveInternal();
		return binding != null;
	}

	/**
	 * @precondition none
	 * @postcondition creates binding resource
	 */
	@Override
	public void create()
		throws DuplicateNameException, IOException {
		super.checkState();
		
		HostNameBindingConfiguration config = null;
		
		try {
			config = createConfig();
			// A taken name throws DuplicateNameException, which leads to the recovery path below.
			binding = grid.getExternalHostNameZone().createBinding(name, config);
			output(MessageFormat.format("created new external binding: {0} at :{1}",
				name, binding.getAbsoluteHostName()));
		} catch (DuplicateNameException e) {
			if (strict) {
				throw e;
			} else {
				retrieveInternal();
				if (binding == null) {
					throw (IOException)(new IOException(MessageFormat.format("unable to create or retrieve external binding: {0}", name))).initCause(e);
				} else {
					try {
						binding.refresh();
						HostNameBindingConfiguration localConfig = createConfig();
						HostNameBindingConfiguration currentConfig = binding.getConfiguration();
						// Compares addresses, host name, real name and TTL. For example, a binding
						// that differs only in TTL, 300 against a local 60, is rewritten with the
						// local configuration.
						if (!configsEqual(localConfig, currentConfig)) {
							binding.changeConfiguration(localConfig);
							output(MessageFormat.format("reset external binding: {0}", name));
						}
					} catch (Exception e2) {
						if (e2 instanceof IOException) {
							throw (IOException)e2;
						} else {
							throw (IOException)(new IOException(MessageFormat.format("unable to reset external binding: {0}", name))).initCause(e2);
						}
					}
				}
			}
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw (IOException)(new IOException("unable to create external binding")).initCause(e);
			}
		}
	}

	/**
	 * @precondition none
	 * @postcondition none
	 */
	@Override
	public void retrieve()
		throws IOException {
		super.checkState();
		retrieveInternal();
		if (binding == null) {
			throw new IOException(MessageFormat.format("unable to retrieve external binding {0}", name));
		}
	}

	/**
	 * @precondition none
	 * @postcondition external binding updated
	 */
	@Override
	public void update()
		throws IOException {
		super.checkState();
		try {
			if (binding == null) {
				retrieveInternal();
			}
			if (binding == null) {
				throw new IOException(MessageFormat.format("unable to retrieve external binding: {0}", name));
			} else {
				binding.refresh();
				// Starts from the live configuration, so unflagged properties and fields not set
				// here keep their current values.
				HostNameBindingConfiguration config = binding.getConfiguration();
				updateConfig(config);
				binding.changeConfiguration(config);
				dirtyFlags.clear();
				output(MessageFormat.format("updated external binding {0}", name));
			}
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw (IOException)(new IOException("unable to external binding")).initCause(e);
			}
		}
	}

	/**
	 * @precondition none
	 * @postcondition external binding removed
	 */
	@Override
	public void delete()
		throws IOException {
		super.checkState();
		try {
			if (binding == null) {
				retrieveInternal();
			}
			if (binding == null) {
				// A missing binding is only logged, so deleting twice does not fail.
				log(MessageFormat.format("external binding: {0} does not exist", name));
			} else {
				binding.destroy();
				// Cleared so that a later update or delete looks the binding up again.
				binding = null;
				output(MessageFormat.format("deleted external binding {0}", name));
			}
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw (IOException)(new IOException("unable to delete external binding")).initCause(e);
			}
		}
	}

	public HostNameBinding getBinding() {
		return binding;
	}

	private HostNameBindingConfiguration createConfig()
		throws IOException {
		// Requires a host name and at least one address. A missing one reaches the caller of
		// create as a wrapped IOException.
		if (hostName == null || (addresses == null | addresses.isEmpty())) {
			throw new IllegalStateException("host name and addresses must be set");
		}
		HostNameBindingConfiguration config = new HostNameBindingConfiguration();
		config.setHostName(hostName);
		// TTL is always sent; if it was never set, it goes out as 0.
		config.setTtl(timeToLive);
		config.setAddresses(getAddressUUIDs());
		return config;
	}

	private void updateConfig(HostNameBindingConfiguration config) {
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
		// Builds a fresh set on each call from each resource's current NetworkAddress, so every
		// address resource must already hold its grid address.
		Set<UUID> addressUUIDs = new HashSet<UUID>();
		for (ExternalAddressResource address : addresses) {
			addressUUIDs.add(address.getAddress().getUUID());
		}
		return addressUUIDs;
	}

	private void retrieveInternal()
		throws IOException {
		try {
			// The result, null or not, becomes the cached handle; null means no binding with this
			// name.
			binding = grid.getExternalHostNameZone().getBinding(name);
			if (binding != null) {
				log(MessageFormat.format("retrieved external binding {0}", name));
			}
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw (IOException)(new IOException("unable to retrieve external binding")).initCause(e);
			}
		}
	}

	private boolean configsEqual(HostNameBindingConfiguration a,
				     HostNameBindingConfiguration b) {
		assert a != null && b != null;
		// Two null values count as equal, and a null against a non-null as different; TTL is
		// compared by value.
		return
			(a.getAddresses() == null ? b.getAddresses() == null :
			a.getAddresses().equals(b.getAddresses())) &&
			(a.getHostName() == null ? b.getHostName() == null :
			a.getHostName().equals(b.getHostName())) &&
			(a.getRealName() == null ? b.getRealName() == null :
			a.getRealName().equals(b.getRealName())) &&
			a.getTtl() == b.getTtl();
	}
}
