package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.NetworkSettingOps;
import com.sun.caroline.internal.rm.protocol.NetworkSettingState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.platform.ConflictingNetworkSettingException;
import com.sun.caroline.platform.NetworkConfiguration;
import com.sun.caroline.platform.NetworkSetting;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

/**
 * Implements platform API for configuration of a network within a VM.
 *
 * @see  com.sun.caroline.platform.NetworkSetting
 */
public class NetworkSettingImpl
extends ResourceImpl<NetworkSettingState>
implements NetworkSetting {
    
    /**
     * Construct an instance that provides a user access
     * to a network setting.
     *
     * @param  state the state of the resource
     * @param  grid  the grid in which this resource is allocated
     */
    NetworkSettingImpl(NetworkSettingState state, GridImpl grid) {
        super(grid, state);
    }
    
    /**
     * {@inheritDoc}
     */
    public void changeConfiguration(NetworkConfiguration config)
    throws ConflictingNetworkSettingException, RemoteException {
        // The runtime class must match exactly; a subclass is rejected too. This check runs
        // locally before any remote call. A null config throws NullPointerException from
        // getClass().
        Class must = state.getNetworkConfiguration().getClass();
        Class is = config.getClass();
        if (!is.equals(must)) {
            throw new ClassCastException(
                    "config is a " + is + "," +
                    " must be a " + must);
        }
        // One checked exception slot is used. The four Error.class entries fill the fixed-size
        // parameter list.
        NetworkSettingState newState =
            submit(NetworkSettingOps.changeConfiguration(this.getUUID(), config),
                ConflictingNetworkSettingException.class,
                Error.class, Error.class, Error.class, Error.class);
        updateState(newState);
    }

    /**
     * {@inheritDoc}
     */
    public void delete()
    throws RemoteException {
        // The local state is not updated after deletion.
        grid.submit(NetworkSettingOps.delete(this.getUUID()))
                .getOrThrow(NoSuchObjectException.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh()
    throws RemoteException {
        updateState(grid.submit(NetworkSettingOps.getByUuid(getUUID()))
            .getOrThrow());
    }

    /**
     * {@inheritDoc}
     */
    public synchronized NetworkConfiguration getConfiguration() {
        return state.getNetworkConfiguration().clone();
    }

    /**
     * @return  {@inheritDoc}
     */
    @Override
    public String toString() {
        // The concrete configuration class name is appended, because settings differ mainly by
        // that type.
        return super.toString() + ":" + state.getNetworkConfiguration().getClass().getName();
    }

    /**
     * {@inheritDoc}
     * <p> This implementation creates a new {@code NetworkSetting}
     * with the same state as {@code this}.
     */
    @Override
    public NetworkSetting clone() {
        // The new instance shares the same state object and grid; no state is duplicated.
        return new NetworkSettingImpl(state, grid);
    }

}
