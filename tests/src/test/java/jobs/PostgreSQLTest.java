/*
 * Tests PostgreSQL databases on the grid that StandIn.grid() connects to. databaseLifeCycle
 * allocates two addresses on a new network and creates a database bound to the first. It finds
 * that database by name, in the full list and by UUID, then writes and reads a row over JDBC. It
 * then moves the database to the second address, checks that a second database cannot take that
 * address, and destroys both. After that the name lookup must give null and JDBC must refuse the
 * old URL. aTakenNameIsRefused checks that a second database cannot reuse a name.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.platform.ConflictingNetworkSettingException;
import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.NetworkAddressConfiguration;
import com.sun.caroline.platform.PostgreSQLConfiguration;
import com.sun.caroline.platform.PostgreSQLDatabase;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;

/** PostgreSQL databases, on the local server that .ci/run starts. */
public class PostgreSQLTest {

    @Test
    public void databaseLifeCycle() throws Exception {
        Grid grid = StandIn.grid();
        // The 4 is the network's host count; two of its addresses are allocated below, named "db"
        // and "db2".
        Network net = grid.createNetwork(StandIn.unique("db"), 4, new CustomerNetworkConfiguration());
        UUID address = net.allocateAddress("db", new NetworkAddressConfiguration()).getUUID();
        UUID other = net.allocateAddress("db2", new NetworkAddressConfiguration()).getUUID();
        String name = StandIn.unique("orders");
        // The database's internal address is "db"; the second configuration argument is left null.
        PostgreSQLDatabase db = grid.createPostgreSQLDatabase(name,
            new PostgreSQLConfiguration(address, null));
        assertEquals(db.getUUID(), grid.getPostgreSQLDatabase(name).getUUID());
        assertTrue(grid.findAllPostgreSQLDatabases().stream()
                   .anyMatch(d -> d.getUUID().equals(db.getUUID())));
        assertEquals(db.getUUID(), grid.getResource(db.getUUID()).getUUID());

        try (Connection c = DriverManager.getConnection(db.getPostgreSQLConnectionURLString(),
                                                        db.getPostgreSQLConnectionProperties());
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE item (name text)");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO item VALUES (?)")) {
                insert.setString(1, "pen");
                insert.executeUpdate();
            }
            ResultSet rs = s.executeQuery("SELECT name FROM item");
            assertTrue(rs.next());
            assertEquals("pen", rs.getString(1));
        }

        // The internal address moves to other, with address passed in the configuration's second
        // argument; the lookup below must then report other.
        db.changeConfiguration(new PostgreSQLConfiguration(other, Collections.singleton(address)));
        assertEquals(other, grid.getPostgreSQLDatabase(name).getPostgreSQLConfiguration()
                                .getInternalNetworkAddress());
        // A second database can use address now that db no longer has it as its internal address.
        PostgreSQLDatabase second = grid.createPostgreSQLDatabase(StandIn.unique("second"),
            new PostgreSQLConfiguration(address, null));
        try {
            // other is already held by db, so moving second onto it must throw
            // ConflictingNetworkSettingException.
            second.changeConfiguration(new PostgreSQLConfiguration(other, null));
            fail();
        } catch (ConflictingNetworkSettingException expected) {
        }
        second.destroy();

        db.destroy();
        assertNull(grid.getPostgreSQLDatabase(name));
        try {
            // close() is reached only if a connection opens, which would mean destroy left the
            // database on the server.
            DriverManager.getConnection(db.getPostgreSQLConnectionURLString(),
                                        db.getPostgreSQLConnectionProperties()).close();
            fail("the database is still on the server");
        } catch (SQLException expected) {
        }
    }

    @Test
    public void aTakenNameIsRefused() throws Exception {
        Grid grid = StandIn.grid();
        String name = StandIn.unique("taken");
        PostgreSQLDatabase db = grid.createPostgreSQLDatabase(name,
            new PostgreSQLConfiguration(UUID.randomUUID(), null));
        try {
            grid.createPostgreSQLDatabase(name, new PostgreSQLConfiguration(UUID.randomUUID(), null));
            fail();
        } catch (DuplicateNameException e) {
            // The refusal names the UUID of the database that already holds the name.
            assertEquals(db.getUUID(), e.getConflictingResourceUUID());
        }
        db.destroy();
    }
}
