/*
 * Keeps a grid static NAT network setting, built from one external and one internal address UUID,
 * in step with two nested address resources. create builds the configuration from both addresses;
 * when the name is taken and strict is off, it adopts the existing setting without changing it.
 * update fetches the stored configuration, overwrites only the addresses replaced since the last
 * successful update, and writes it back. delete removes the setting when one can be found. The
 * setting handle is shared by all operations and reloaded from the grid whenever it is null.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.NetworkSetting;
import com.sun.caroline.platform.StaticNatConfiguration;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Facade support for staticnat objects.
 */
public class StaticNatResource extends GridResource {

	/**
	 * Addresses replaced since the last successful update.
	 */
	private Set<ConfigProps> dirtyFlags;
	/**
	 * Handle to the grid setting; null until found or created, and again after delete.
	 */
	private NetworkSetting setting;
	private ExternalAddressResource extAddress;
	private InternalAddressResource intAddress;

	private enum ConfigProps {
		EXT, INT
	}

	public StaticNatResource() {
		super();
		dirtyFlags = new HashSet<ConfigProps>();
		extAddress = null;
		intAddress = null;
	}

	public void addExternalAddressResource(ExternalAddressResource extAddr) {
		// A second call replaces the earlier address; only the latest one is used.
		extAddress = extAddr;
		addNestedResourceOp(extAddress);
		dirtyFlags.add(ConfigProps.EXT);
	}

	public void addInternalAddressResource(InternalAddressResource intAddr) {
		intAddress = intAddr;
		addNestedResourceOp(intAddress);
		dirtyFlags.add(ConfigProps.INT);
	}

	@Override
	public boolean exists() throws IOException {
		checkState();
		retrieveInternal();
		return setting != null;
	}

	@Override
	public void create() throws DuplicateNameException, IOException {
		checkState();
		StaticNatConfiguration config = null;

		try {
			config = createConfig();
			setting = this.grid.createNetworkSetting(this.name, config);
			output(MessageFormat.format("created new static nat {0}", this.name));
		}
		catch (DuplicateNameException e) {
			if (strict) {
				throw e;
			} else {
				// An existing setting with this name is adopted as it is; its addresses are not
				// compared or changed, which takes a call to update.
				retrieveInternal();
				if (setting == null) {
					throw (IOException) new IOException(MessageFormat.format(
					        "unable to create or retrieve static nat: {0}", this.name)).initCause(e);
				}
			}
		}

		catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException("unable to create static nat").initCause(e);
			}
		}
	}

	@Override
	public void retrieve() throws IOException {
		checkState();
		retrieveInternal();

		if (setting == null) {
			throw new IOException(MessageFormat.format("unable to retrieve static nat {0}", this.name));
		}
	}

	@Override
	public void update() throws IOException {
		checkState();

		try {
			if (setting == null) {
				retrieveInternal();
			}
			if (setting == null) {
				throw new IOException(MessageFormat.format("unable to retrieve static nat: {0}", this.name));
			}

			setting.refresh();
			// The cast expects the named setting to be a static NAT; any other kind fails with
			// ClassCastException, which the catch below wraps as an IOException.
			StaticNatConfiguration config = (StaticNatConfiguration) setting.getConfiguration();
			updateConfig(config);
			setting.changeConfiguration(config);
			dirtyFlags.clear();
			output(MessageFormat.format("updated static nat {0}", this.name));
		}

		catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException("unable to delete static nat").initCause(e);
			}
		}
	}

	@Override
	public void delete() throws IOException {
		checkState();

		try {
			if (setting == null) {
				retrieveInternal();
			}

			if (setting == null) {
				// A missing setting is only logged, so deleting twice is not an error.
				log(MessageFormat.format("network setting: {0} does not exist", this.name));
			} else {
				setting.delete();
				setting = null;
				output(MessageFormat.format("deleted static nat {0}", this.name));
			}
		}

		catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException("unable to delete static nat").initCause(e);
			}
		}
	}

	public NetworkSetting getSetting() {
		return setting;
	}

	private StaticNatConfiguration createConfig() throws IOException {
		// Checked before any grid call; inside create the IllegalStateException is caught and
		// wrapped as an IOException.
		if (extAddress == null || intAddress == null) {
			throw new IllegalStateException("internal and external addresses must be set");
		}
		return new StaticNatConfiguration(extAddress.getAddress().getUUID(), intAddress
		        .getAddress().getUUID());
	}

	/**
	 * Only addresses replaced since the last update are written. update clears the flags once the
	 * change succeeds, so calling update again without changes sends the configuration unchanged.
	 */
	private void updateConfig(StaticNatConfiguration config) {
		if (dirtyFlags.contains(ConfigProps.EXT)) {
			config.setExternalNetworkAddress(extAddress.getAddress().getUUID());
		}
		if (dirtyFlags.contains(ConfigProps.INT)) {
			config.setInternalNetworkAddress(intAddress.getAddress().getUUID());
		}
	}

	private void retrieveInternal() throws IOException {
		try {
			// Replaces setting with the lookup result, so a null result also drops a stale handle.
			setting = this.grid.getNetworkSetting(this.name);
			if (setting != null) {
				log(MessageFormat.format("retrieved static nat {0}", this.name));
			}
		}

		catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException("unable to retrieve external address").initCause(e);
			}
		}
	}
}
