/*
 * Client-side view of one host name zone, internal or external, backed by a cached
 * HostNameZoneState. Creating, listing and looking up bindings go through the grid with the zone's
 * id. Each reply carries a fresh zone state alongside its value, and that state replaces the
 * cached one before the binding objects are built. refresh re-fetches the zone by customer id and
 * zone id.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.HostNameBindingOps;
import com.sun.caroline.internal.rm.protocol.HostNameBindingState;
import com.sun.caroline.internal.rm.protocol.HostNameZoneId;
import com.sun.caroline.internal.rm.protocol.HostNameZoneOps;
import com.sun.caroline.internal.rm.protocol.HostNameZoneState;
import com.sun.caroline.internal.rm.protocol.StateValuePair;
import com.sun.caroline.platform.ConflictingHostNameException;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.HostNameBinding;
import com.sun.caroline.platform.HostNameBindingConfiguration;
import com.sun.caroline.platform.HostNameZone;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

public final class HostNameZoneImpl
    extends ResourceImpl<HostNameZoneState>
    implements HostNameZone {

    public HostNameZoneImpl(HostNameZoneState state, GridImpl grid) {
	super(grid, state);
    }

    @Override
    public String getDomainName() {
	return state.getDomainName();
    }

    @Override
    public HostNameBinding createBinding(String name, HostNameBindingConfiguration config)
	throws DuplicateNameException, ConflictingHostNameException,
	RemoteException {
	// The name is qualified with the grid's customer id. The reply pairs the updated zone state
	// with the new binding's state.
	final StateValuePair<HostNameZoneState, HostNameBindingState> svp =
	    submit(HostNameBindingOps.create(grid.makeQualified(name), config, state.getId()),
		   DuplicateNameException.class, ConflictingHostNameException.class,
		   Error.class, Error.class, Error.class);
	// Replaces the cached zone state before the binding is wrapped, so this zone reflects the new
	// binding.
	updateState(svp.getState());
	return new HostNameBindingImpl(svp.getValue(), grid);
    }

    @Override
    public Collection<HostNameBinding> findAllBindings() throws RemoteException {
	// One request returns both the zone's current state and every binding in it for this customer.
	final StateValuePair<HostNameZoneState, Collection<HostNameBindingState>> svp =
	    grid.submit(HostNameBindingOps.find(grid.getCustomerId(), state.getId())).
	    getOrThrow();
	updateState(svp.getState());
	// Sized to the binding count; an empty zone gives an empty list.
	ArrayList<HostNameBinding> rslt = new ArrayList<HostNameBinding>(svp.getValue().size());
	for(HostNameBindingState bs: svp.getValue()) {
	    rslt.add(new HostNameBindingImpl(bs, grid));
	}
	return rslt;
    }

    @Override
    public HostNameBinding getBinding(String name) throws RemoteException {
	final StateValuePair<HostNameZoneState, HostNameBindingState> svp =
	    grid.submit(HostNameBindingOps.getByName(grid.makeQualified(name), state.getId())).
	    getOrThrow();
	// The zone state is updated even when no binding has that name.
	updateState(svp.getState());
	final HostNameBindingState bs = svp.getValue();
	// A null value means no binding with that qualified name exists in this zone.
	if (bs == null) {
	    return null;
	} else {
	    return new HostNameBindingImpl(bs, grid);
	}
    }

    @Override
    public boolean isInternal() {
	// Compares ids with ==, so this is true only when the cached state's id is the same reference
	// as HostNameZoneId.INTERNAL.
	return state.getId() == HostNameZoneId.INTERNAL;
    }

    @Override
    public HostNameZone clone() {
	// The copy shares the same state object and grid as this zone.
	return new HostNameZoneImpl(state, grid);
    }

    @Override
    public void refresh() throws RemoteException {
	// Looks the zone up again by customer id and its own zone id, then replaces the cached state.
	updateState(grid.submit(HostNameZoneOps.get(grid.getCustomerId(), state.getId())).
		    getOrThrow());
    }
}
