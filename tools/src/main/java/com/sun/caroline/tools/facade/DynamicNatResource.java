/*
 * Manages a dynamic NAT network setting in the grid that links one external address to one
 * internal address. Both address resources are registered as nested resources, and each setter
 * marks a dirty flag. create builds a full configuration from both addresses. update reads the
 * live configuration and overwrites only the flagged parts. The setting handle is cached by
 * retrieveInternal, reused by update and delete, and set to null after a delete. Every public
 * operation starts with the base class checkState, and failures other than IOException are wrapped
 * in an IOException that keeps the cause.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.DynamicNatConfiguration;
import com.sun.caroline.platform.NetworkSetting;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

public class DynamicNatResource
    extends GridResource {
    // STATE
    private enum ConfigProps {EXT, INT};
    /**
     * Records which addresses changed since the last successful update; create ignores it and
     * sends both.
     */
    private Set<ConfigProps> dirtyFlags = new HashSet<ConfigProps>();
    /**
     * Cached handle to the grid setting; null means it has not been looked up yet or was not
     * found.
     */
    private NetworkSetting setting;
    // CONFIG PROPERTIES
    private ExternalAddressResource extAddress;
    private InternalAddressResource intAddress;

    /**
     * @precondition none
     * @postcondition extAddress has been added
     */
    public void addExternalAddressResource(ExternalAddressResource extAddr) {
        // A second call replaces the stored address and registers the new resource as nested as
        // well.
        extAddress = extAddr;
        addNestedResourceOp(extAddress);
        dirtyFlags.add(ConfigProps.EXT);
    }

    /**
     * @precondition none
     * @postcondition intAddress has been added
     */
    public void addInternalAddressResource(InternalAddressResource intAddr) {
        intAddress = intAddr;
        addNestedResourceOp(intAddress);
        dirtyFlags.add(ConfigProps.INT);
    }

    /**
     * @precondition none
     * @result indicates existence in the grid
     */
    @Override
    public boolean exists()
        throws IOException {
        super.checkState();
        // Always queries the grid rather than trusting the cached handle, and replaces that handle
        // with the result.
        retrieveInternal();
        return (setting != null);
    }

    /**
     * @precondition none
     * @postcondition created dynamic nat
     */
    @Override
    public void create()
        throws DuplicateNameException, IOException {
        super.checkState();
        
        DynamicNatConfiguration config = null;
        
        try {
            config = createConfig();
            // A taken name throws DuplicateNameException, which leads to the recovery path below.
            setting = grid.createNetworkSetting(name, config);
            output(MessageFormat.format("created new dynamic nat {0}", name));
        } catch (DuplicateNameException e) {
            // In strict mode an existing name is an error. Otherwise the existing setting is
            // adopted and brought into line with the local addresses.
            if (strict) {
                throw e;
            } else {
                retrieveInternal();
                if (setting == null) {
                    throw (IOException)(new IOException(MessageFormat.format("unable to create or retrieve dynamic nat: {0}", name))).initCause(e);
                } else {
                    try {
                        setting.refresh();
                        DynamicNatConfiguration localConfig = createConfig();
                        DynamicNatConfiguration currentConfig = (DynamicNatConfiguration)setting.getConfiguration();
                        // Only rewrites the grid when an address UUID differs. For example, if the
                        // existing setting already links the same two addresses, nothing is
                        // changed or printed.
                        if (!configsEqual(localConfig, currentConfig)) {
                            setting.changeConfiguration(localConfig);
                            output(MessageFormat.format("reset dynamic nat: {0}", name));
                        }
                    } catch (Exception e2) {
                        if (e2 instanceof IOException) {
                            throw (IOException)e2;
                        } else {
                            throw (IOException)(new IOException(MessageFormat.format("unable to reset dynamic nat: {0}", name))).initCause(e2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure ends up here as an IOException with the cause attached, including
            // the IllegalStateException that createConfig throws when an address is missing.
            if (e instanceof IOException) {
                throw (IOException)e;
            } else {
                throw (IOException)(new IOException("unable to create dynamic nat")).initCause(e);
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
        // Unlike exists, retrieve treats a missing setting as an error.
        if (setting == null) {
            throw new IOException(MessageFormat.format("unable to retrieve dynamic nat {0}", name));
        }
    }

    /**
     * @precondition none
     * @postcondition updated dynamic nat
     */
    @Override
    public void update()
        throws IOException {
        super.checkState();
        try {
            // Retrieves the setting lazily only when it is not cached; a cached one is refreshed.
            if (setting == null) {
                retrieveInternal();
            }
            if (setting == null) {
                throw new IOException(MessageFormat.format("unable to retrieve dynamic nat: {0}", name));
            }
            setting.refresh();
            // Starts from the grid's current configuration, so properties not flagged keep their
            // live values.
            DynamicNatConfiguration config = (DynamicNatConfiguration)setting.getConfiguration();
            updateConfig(config);
            setting.changeConfiguration(config);
            dirtyFlags.clear();
            output(MessageFormat.format("updated dynamic nat {0}", name));
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException)e;
            } else {
                throw (IOException)(new IOException("unable to delete dynamic nat")).initCause(e);
            }
        }
    }

    /**
     * @precondition none
     * @postcondition dynamic nat removed
     */
    @Override
    public void delete()
        throws IOException {
        super.checkState();
        try {
            if (setting == null) {
                retrieveInternal();
            }
            if (setting == null) {
                // A missing setting is only logged, so deleting twice does not fail.
                log(MessageFormat.format("network setting: {0} does not exist", name));
            } else {
                setting.delete();
                // Clearing the cache makes a later update or delete look the setting up again
                // instead of using the deleted handle.
                setting = null;
                output(MessageFormat.format("deleted dynamic nat {0}", name));
            }
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException)e;
            } else {
                throw (IOException)(new IOException("unable to delete dynamic nat")).initCause(e);
            }
        }
    }

    public NetworkSetting getSetting() {
        return setting;
    }

    private DynamicNatConfiguration createConfig()
        throws IOException {
        // Both addresses are required. Their UUIDs are read from each resource's current network
        // address at the time of this call.
        if (extAddress == null || intAddress == null) {
            throw new IllegalStateException("internal and external addresses must be set");
        }
        return new DynamicNatConfiguration(extAddress.getAddress().getUUID(),
                                           intAddress.getAddress().getUUID());
    }

    /**
     * update clears the flags once changeConfiguration succeeds, so a retry sends the pending
     * changes again.
     */
    private void updateConfig(DynamicNatConfiguration config) {
        if (dirtyFlags.contains(ConfigProps.EXT)) {
            config.setExternalNetworkAddress(extAddress.getAddress().getUUID());
        }
        if (dirtyFlags.contains(ConfigProps.INT)) {
            config.setInternalNetworkAddress(intAddress.getAddress().getUUID());
        }
    }

    private void retrieveInternal()
        throws IOException {
        try {
            // The result, null or not, becomes the cached handle; null means no setting with this
            // name.
            setting = grid.getNetworkSetting(name);
            if (setting != null) {
                log(MessageFormat.format("retrieved dynamic nat {0}", name));
            }
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw (IOException)e;
            } else {
                throw (IOException)(new IOException("unable to retrieve dynamic nat")).initCause(e);
            }
        }
    }

    private boolean configsEqual(DynamicNatConfiguration a, DynamicNatConfiguration b) {
        assert a != null && b != null;
        // Only the two address UUIDs are compared; other configuration fields are ignored.
        return a.getInternalNetworkAddress().equals(b.getInternalNetworkAddress()) &&
            a.getExternalNetworkAddress().equals(b.getExternalNetworkAddress());
    }
}
