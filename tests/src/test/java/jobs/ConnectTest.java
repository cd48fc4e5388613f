/*
 * Checks logging in to the grid. A connection with StandIn's customer and password reports that
 * customer and URL, while a wrong password or an unknown customer raises RemoteException. find()
 * feeds typed console answers to GridFinder's console handler and returns what the handler
 * printed; when findGrid gives up, it returns that output with "failed" appended. Tests tell a
 * successful retry from a failure by that suffix.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridFactory;
import com.sun.caroline.util.GridFinder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import org.junit.Test;

/** Connecting, and GridFinder with the console handler. */
public class ConnectTest {

    @Test
    public void connectsWithTheRightPasswordOnly() throws Exception {
        Grid grid = StandIn.grid();
        assertEquals(StandIn.CUSTOMER, grid.getCustomerId());
        assertEquals(StandIn.URL, grid.getGridURL());
        // Both pairs must fail: the right customer with a wrong password, and an unknown customer.
        for (String[] bad : new String[][] {{StandIn.CUSTOMER, "wrong"}, {"mallory", "secret"}}) {
            try {
                GridFactory.getGrid(StandIn.URL, bad[0], bad[1]);
                fail();
            } catch (RemoteException expected) {
            }
        }
    }

    private static String find(String typed, int tries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Points user.home at target for the finder. The property stays changed for the rest of
        // the JVM.
        System.setProperty("user.home", "target");
        GridFinder finder = new GridFinder(
            new String[] {"-gridURL", StandIn.URL.toString(), "-gridCustomerID", StandIn.CUSTOMER,
                          "rest"},
            new GridFinder.ConsoleCallbackHandler(new ByteArrayInputStream(typed.getBytes()), out));
        // The recognised options and their values are removed, leaving only the unrecognised
        // argument.
        assertArrayEquals(new String[] {"rest"}, finder.strippedArgv());
        try {
            assertEquals(StandIn.CUSTOMER, finder.findGrid(tries).getCustomerId());
            return out.toString();
        } catch (RemoteException e) {
            return out + "failed";
        }
    }

    @Test
    public void gridFinderRetriesAfterAWrongPassword() throws Exception {
        // URL and customer taken as offered, a wrong password, retry, the right one
        String found = find("\n\nwrong\n1\n\n\n" + StandIn.PASSWORD + "\n", 2);
        // The failure message shows the first attempt failed, and no "failed" suffix means the
        // retry succeeded.
        assertTrue(found, found.contains("Attempt to get grid failed"));
        assertFalse(found, found.endsWith("failed"));
        // cancel after the failure: the failure comes back to the caller
        assertTrue(find("\n\nwrong\n2\n", 2).endsWith("failed"));
    }
}
