/*
 * Stand-in for the grid: its PostgreSQL databases (see GridStandIn). Each is a real database on
 * a PostgreSQL server of this machine, made and dropped through JDBC with the stand-in's admin
 * role; the client gets that server's URL, host, port and the role's credentials.
 */
package standin;

import static com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseOps.*;

import com.sun.caroline.internal.rm.PostgreSQLSettings;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.PostgreSQLDatabaseState;
import com.sun.caroline.internal.rm.protocol.WrappedException;
import com.sun.caroline.platform.ConflictingNetworkSettingException;
import com.sun.caroline.platform.PostgreSQLConfiguration;
import com.sun.caroline.platform.Resource;
import java.rmi.ServerException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

final class Databases {
    private final Store store;
    final Store.Kind<PostgreSQLDatabaseState> databases;
    /** The server's host, port, admin user and password: settings of the stand-in. */
    String host = "localhost";
    String port = "5432";
    String user = "standin";
    String password = "standin";

    Databases(Store store) {
        this.store = store;
        databases = new Store.Kind<PostgreSQLDatabaseState>(store);
    }

    Object execute(String customer, Op<?> op) throws Exception {
        switch (op.type()) {
            case CREATE: {
                String name = Store.newName(customer, op, databases);
                PostgreSQLConfiguration config = op.nonNullArg("config");
                checkConflicts(null, config);
                UUID uuid = UUID.randomUUID();
                // named by the grid database's UUID, so no two grid databases share one
                String database = "grid_" + uuid.toString().replace('-', '_');
                admin("CREATE DATABASE " + identifier(database));
                Properties properties = new Properties();
                properties.setProperty("user", user);
                properties.setProperty("password", password);
                return databases.put(new PostgreSQLDatabaseState(name, uuid, store.next(),
                    config, new PostgreSQLSettings("jdbc:postgresql://" + host + ":" + port + "/"
                    + database, host, port, database, properties)), Resource.CREATION);
            }
            case GET_BY_NAME:
                return databases.named(customer, op.qualifiedNameArg("name"));
            case GET_BY_UUID:
                return databases.get(customer, op.nonNullArg("uuid"));
            case FIND:
                return databases.owned(op.nonNullArg("owner"));
            case CHANGE_CONFIGURATION: {
                PostgreSQLDatabaseState d = databases.require(customer, op.nonNullArg("uuid"));
                PostgreSQLConfiguration config = op.nonNullArg("config");
                try {
                    checkConflicts(d.getUUID(), config);
                } catch (ConflictingNetworkSettingException e) {
                    throw new WrappedException(e, d);
                }
                return databases.put(new PostgreSQLDatabaseState(d.getName(), d.getUUID(), store.next(),
                    config, settings(d)), Resource.CONFIGURATION_CHANGE);
            }
            case DESTROY: {
                PostgreSQLDatabaseState d = databases.require(customer, op.nonNullArg("uuid"));
                admin("DROP DATABASE IF EXISTS " + identifier(d.getJdbcDatabaseName())
                      + " WITH (FORCE)");
                databases.remove(d);
                return null;
            }
            default:
                throw new UnsupportedOperationException(op.type());
        }
    }

    private static PostgreSQLSettings settings(PostgreSQLDatabaseState d) {
        return new PostgreSQLSettings(d.getJdbcConnectionURLString(), d.getJdbcConnectionHost(),
            d.getJdbcConnectionPort(), d.getJdbcDatabaseName(), d.getJdbcConnectionProperties());
    }

    /** Two databases can not listen on the same internal address. */
    private void checkConflicts(UUID self, PostgreSQLConfiguration config)
            throws ConflictingNetworkSettingException {
        for (PostgreSQLDatabaseState other : databases.all()) {
            if (!other.getUUID().equals(self) && config.getInternalNetworkAddress() != null
                && config.getInternalNetworkAddress().equals(
                       other.getRegistrationConfiguration().getInternalNetworkAddress())) {
                throw new ConflictingNetworkSettingException(
                    "the internal address is used by " + other.getName());
            }
        }
    }

    /** A name as an SQL identifier: database names can not be bound as parameters. */
    private static String identifier(String name) {
        return '"' + name.replace("\"", "\"\"") + '"';
    }

    /** Runs SQL as the admin role; a failure goes to the client as the server's message. */
    private void admin(String sql) throws ServerException {
        try (Connection c = DriverManager.getConnection(
                 "jdbc:postgresql://" + host + ":" + port + "/postgres", user, password);
             Statement s = c.createStatement()) {
            s.execute(sql);
        } catch (SQLException e) {
            throw new ServerException("PostgreSQL: " + e.getMessage());
        }
    }
}
