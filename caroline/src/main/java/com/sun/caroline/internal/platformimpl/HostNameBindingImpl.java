/*
 * Client-side view of one host name binding, backed by a cached HostNameBindingState. Changes and
 * refreshes send Ops through the grid and replace that state with what comes back. The zone and
 * absolute host name are derived from the cached state, without a request.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.HostNameBindingOps;
import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.util.DomainName;
import com.sun.caroline.platform.ConflictingHostNameException;
import com.sun.caroline.platform.HostNameBinding;
import com.sun.caroline.platform.HostNameBindingConfiguration;
import com.sun.caroline.platform.HostNameZone;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

public final class HostNameBindingImpl
    extends ResourceImpl<HostNameBindingState>
    implements HostNameBinding {

    HostNameBindingImpl(HostNameBindingState state, GridImpl grid) {
	super(grid, state);
    }

    @Override
    public void changeConfiguration(final HostNameBindingConfiguration config)
	throws ConflictingHostNameException, NoSuchObjectException,
	RemoteException {
	// ConflictingHostNameException is the only exception type named here; the remaining slots are
	// filled with Error.class.
	HostNameBindingState newState =
	    submit(HostNameBindingOps.changeConfiguration(getUUID(), config),
		   ConflictingHostNameException.class, Error.class,
		   Error.class, Error.class, Error.class);
	// The grid returns the binding's state after the change, and it replaces the cached state.
	updateState(newState);
    }

    @Override
    public HostNameBindingConfiguration getConfiguration() {
	return state.getHostNameBindingConfiguration().clone();
    }

    @Override
    public void refresh() throws RemoteException {
	updateState(grid.submit(HostNameBindingOps.getByUuid(getUUID())).getOrThrow());
    }

    @Override
    public void destroy() throws RemoteException {
	// The cached state is left as it was, so the getters still report the binding as it was before
	// destroy.
	grid.submit(HostNameBindingOps.destroy(getUUID())).
	    getOrThrow(NoSuchObjectException.class);
    }

    @Override
    public HostNameZone getZone() {
	// Built from the zone state carried inside the binding's state, so no request is made.
	return new HostNameZoneImpl(state.getZoneState(), grid);
    }

    @Override    
    public String getAbsoluteHostName() {
	// Parses the binding's host name as a DomainName and appends the zone's domain name to it.
	return DomainName.fromString(state.getHostNameBindingConfiguration().getHostName()).
	    concat(getZone().getDomainName()).
	    toString();
    }

    @Override
    public HostNameBinding clone() {
	// The copy shares the same state object and grid as this binding.
	return new HostNameBindingImpl(state, grid);
    }
}
