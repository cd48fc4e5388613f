/*
 * Runs this class's main in a child JVM and checks what the platform API reports there. The test
 * builds the child's command line from this JVM: the boot classpath, the TLS trust store and
 * no-authentication properties, the class path, and the customer and password as arguments.
 * OnGrid.write is called with the grid, customer and registration before the child starts, and
 * OnGrid.remove afterwards even if the launch fails. The child prints its grid and process
 * context, and the parent checks the tail of that output.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridFactory;
import com.sun.caroline.platform.ProcessContext;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.OnGrid;

/** Code running on a grid node, in a JVM started while this machine is one. */
public class OnGridTest {

    public static void main(String[] args) throws Exception {
        // args[0] and args[1] are the customer and password that the parent appends after the
        // class name, with no grid URL given.
        Grid grid = GridFactory.getGrid(args[0], args[1]);
        ProcessContext context = GridFactory.getProcessContext();
        System.out.println(grid.getCustomerId() + " " + grid.getGridURL() + " "
            + context.getProcessRegistrationName() + " " + context.getIncarnationNumber() + " "
            + context.getGrid().getProcessRegistration(context.getProcessRegistrationName())
                  .getRunState());
    }

    @Test
    public void gridAndProcessContextWithoutAURL() throws Exception {
        String registration = StandIn.unique("node");
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            // Only the JVM input arguments beginning with -Xbootclasspath are copied, so the child
            // sees the same boot classes.
            if (arg.startsWith("-Xbootclasspath")) {
                command.add(arg);
            }
        }
        for (String p : new String[] {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
                                      "com.sun.caroline.platform.no_authentication"}) {
            command.add("-D" + p + "=" + System.getProperty(p));
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(OnGridTest.class.getName());
        command.add(StandIn.CUSTOMER);
        command.add(StandIn.PASSWORD);
        OnGrid.write(StandIn.GRID, StandIn.CUSTOMER, registration);
        String output;
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Stderr is merged into stdout and read to end of stream before waitFor, so the child
            // cannot block on a full pipe.
            output = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
        } finally {
            OnGrid.remove();
        }
        // endsWith allows earlier output; the expected tail is, for example, "alice <URL>
        // alice@:node-1a2b 1 RUNNING".
        assertTrue(output, output.endsWith(StandIn.CUSTOMER + " " + StandIn.URL + " "
            + StandIn.CUSTOMER + "@:" + registration + " 1 RUNNING"));
        // off-grid again
        assertNull(GridFactory.getProcessContext());
    }
}
