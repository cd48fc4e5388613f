package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseOps;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseState;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.platform.ConflictingNetworkSettingException;
import com.sun.caroline.platform.PostgreSQLConfiguration;
import com.sun.caroline.platform.PostgreSQLDatabase;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Implements platform API for a PostgreSQL database.
 *
 * @see com.sun.caroline.platform.PostgreSQLDatabase
 */
public class PostgreSQLDatabaseImpl
    extends ResourceImpl<PostgreSQLDatabaseState>
    implements PostgreSQLDatabase {

    //
    // Initialization
    //

    /**
     * Constructs a PostgreSQL database.
     *
     * @param  state the state of the resource
     * @param  grid  the grid on which the resource was created
     */
    public PostgreSQLDatabaseImpl(PostgreSQLDatabaseState state,
                                  GridImpl grid) {
        super(grid, state);
    }

    //
    // Part of the PostgreSQLDatabase API
    //

    /**
     * {@inheritDoc}
     */
    public PostgreSQLConfiguration getPostgreSQLConfiguration() {
        // Returned as stored in the cached state, without clone() and without taking this object's
        // lock.
        return state.getRegistrationConfiguration();
    }

    /**
     * {@inheritDoc}
     */
    public String getPostgreSQLConnectionURLString() {
        // All connection details come from the cached state as strings, the port included, and
        // reflect only the last state received.
        return state.getJdbcConnectionURLString();
    }

    /**
     * {@inheritDoc}
     */
    public String getPostgreSQLConnectionHost() {
        return state.getJdbcConnectionHost();
    }

    /**
     * {@inheritDoc}
     */
    public String getPostgreSQLConnectionPort() {
        return state.getJdbcConnectionPort();
    }

    /**
     * {@inheritDoc}
     */
    public String getPostgreSQLConnectionDatabaseName() {
        return state.getJdbcDatabaseName();
    }

    /**
     * {@inheritDoc}
     */
    public Properties getPostgreSQLConnectionProperties() {
        return state.getJdbcConnectionProperties();
    }

    /**
     * {@inheritDoc}
     */
    public void destroy() throws RemoteException {
        // Only NoSuchObjectException is passed through. The cached state is left unchanged after
        // the call.
        grid.submit(PostgreSQLDatabaseOps.destroy(getUUID()))
             .getOrThrow(NoSuchObjectException.class);
    }

    //
    // Part of the Object API
    //

    /**
     * {@inheritDoc}
     * <p> This implementation creates a new {@code PostgreSQLDatabaseImpl}
     * with the same state as {@code this}.
     */
    @Override
    public PostgreSQLDatabaseImpl clone() {
        // Shares the state object and grid with this instance.
        return new PostgreSQLDatabaseImpl(state, grid);
    }

    /**
     * {@inheritDoc}
     */
    public void changeConfiguration(PostgreSQLConfiguration config)
            throws RemoteException, NoSuchObjectException,
                   ConflictingNetworkSettingException {
        // ConflictingNetworkSettingException is the only mapped failure. The remaining four slots
        // are filled with Error.class.
        PostgreSQLDatabaseState newState =
            submit(PostgreSQLDatabaseOps.changeConfiguration(getUUID(), config),
            ConflictingNetworkSettingException.class,
            Error.class, Error.class, Error.class, Error.class);
        updateState(newState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() throws RemoteException {
        // Reloads the state by UUID and replaces the cached copy.
        updateState(grid.submit(PostgreSQLDatabaseOps.getByUuid(getUUID()))
            .getOrThrow());
    }
}
