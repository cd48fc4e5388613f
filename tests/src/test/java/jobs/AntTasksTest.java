/*
 * Runs the example Ant build file through its create, use, update and delete targets, then checks
 * each result with a direct grid connection rather than trusting Ant properties alone. example()
 * gives every test a freshly parsed project whose connection and keystore user properties are set
 * before parsing. The targets must run in that order, because update and delete act on what create
 * made, and the test asserts between them. The second test covers refusals: an unknown operation
 * name, a network task with no name, and a strict create of a name that already exists.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.platform.BaseFileSystem;
import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridFactory;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration;
import com.sun.caroline.platform.StaticNatConfiguration;
import com.sun.caroline.tools.carolant.NetworkTask;
import com.sun.caroline.tools.facade.GridHolder;
import com.sun.caroline.tools.facade.NetworkResource;
import com.sun.caroline.tools.facade.Operation;
import java.io.File;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

/** The Ant tasks, run by Ant on the README's example build file. */
public class AntTasksTest {

    /**
     * Sets the user properties before configureProject so the build file sees them while it is
     * parsed. Ant user properties also win over any property the build file defines with the same
     * name.
     */
    private static Project example() {
        Project project = new Project();
        project.init();
        project.setUserProperty("grid.url", StandIn.URL.toString());
        project.setUserProperty("grid.customer", "carol");
        project.setUserProperty("grid.password", "pw");
        project.setUserProperty("ssl.keystore",
                                new File("target/standin-data/standin.p12").getAbsolutePath());
        // Relative files resolve against the JVM's working directory, so the test expects to be
        // launched from a folder beside tools.
        ProjectHelper.configureProject(project, new File("../tools/examples/build.xml"));
        return project;
    }

    @Test
    public void everyTaskOnTheExample() throws Exception {
        // A separate connection with the same credentials, used only to observe what the Ant tasks
        // changed on the grid.
        Grid grid = GridFactory.getGrid(StandIn.URL, "carol", "pw");
        Project project = example();
        project.executeTarget("create");
        // Besides building resources, the create target publishes the connection it used as these
        // two project properties.
        assertEquals(StandIn.URL.toString(), project.getProperty("com.sun.caroline.gridURL"));
        assertEquals("carol", project.getProperty("com.sun.caroline.customerID"));
        // The database task publishes the connection URL string as orders.value, so later targets
        // can read it.
        assertEquals(grid.getPostgreSQLDatabase("orders").getPostgreSQLConnectionURLString(),
                     project.getProperty("orders.value"));
        // The network size the create target produced, read back from the grid.
        assertEquals(16, grid.getNetwork("web-net").getNumberOfAddresses());
        BaseFileSystemConfiguration files =
            ((BaseFileSystem) grid.getFileSystem("web-files")).getConfiguration();
        // Both values come from the example build file; the update target later doubles the quota
        // to 20000000.
        assertEquals(10000000L, files.getQuota());
        assertEquals(1000000L, files.getReservation());
        // the address tasks publish the bare address
        assertEquals(grid.getExternalAddress("web-ip").getAddress().getHostAddress(),
                     project.getProperty("web-ip.value"));
        assertEquals(grid.getNetwork("web-net").getAddress("web-app").getAddress().getHostAddress(),
                     project.getProperty("web-app.value"));
        // The update target later rebinds this same binding name to the host name www2.
        assertEquals("www", grid.getExternalHostNameZone().getBinding("www")
                                .getConfiguration().getHostName());
        assertNotNull(grid.getInternalHostNameZone().getBinding("app"));
        assertTrue(grid.getNetworkSetting("out-nat").getConfiguration().getClass().getName()
                       .endsWith("DynamicNatConfiguration"));
        // The cast holds only if the build made an HTTP virtual service under this name.
        HttpVirtualServiceConfiguration http =
            (HttpVirtualServiceConfiguration) grid.getNetworkSetting("web-http").getConfiguration();
        // The rule is written in the build file and comes back from the grid in parsed form:
        // upper-case field names, quoted patterns, and "and not" joining the two terms.
        assertEquals("URI_PATH matches \"/api/*\" and not URI_QUERY matches \"debug=*\"",
                     http.getRequestPolicies().get(0).getObjectRule().toString());
        HttpVirtualServiceConfiguration https =
            (HttpVirtualServiceConfiguration) grid.getNetworkSetting("web-https").getConfiguration();
        // the default cipher suites leave out RC4
        assertFalse(java.util.Arrays.toString(https.getSslConfiguration().getCipherSuites())
                        .contains("RC4"));
        // The first request policy of the HTTPS service carries the cookie name given in the build
        // file.
        assertEquals("session", https.getRequestPolicies().get(0).getCookieInfo().getName());
        // the policy used by refid keeps its rule
        assertTrue(https.getRequestPolicies().get(0).getObjectRule().toString().contains("/shop/*"));
        assertEquals("production", grid.getProcessRegistration("web").getRegistrationConfiguration()
                                       .getEnvironmentVariableMap().get("MODE"));

        // Nothing is asserted after this target; executeTarget throws BuildException on any
        // failure, so passing means it ran cleanly.
        project.executeTarget("use");
        // the update names the keystore: the certificate is set again
        https.setSslConfiguration(null);
        // Stores the SSL-less configuration on the grid, so the non-null SSL check after update
        // can only pass if the update target set it back.
        grid.getNetworkSetting("web-https").changeConfiguration(https);
        project.executeTarget("update");
        assertEquals("www2", grid.getExternalHostNameZone().getBinding("www")
                                 .getConfiguration().getHostName());
        // The NAT's internal side is compared by UUID, so update must have pointed it at the db-ip
        // address of web-net.
        assertEquals(grid.getNetwork("web-net").getAddress("db-ip").getUUID(),
            ((StaticNatConfiguration) grid.getNetworkSetting("web-nat").getConfiguration())
                .getInternalNetworkAddress());
        // The update target changed this service's port to 8080.
        assertEquals(8080, ((HttpVirtualServiceConfiguration) grid.getNetworkSetting("web-http")
                                .getConfiguration()).getPort());
        assertEquals(20000000L, ((BaseFileSystem)
                                 grid.getFileSystem("web-files")).getConfiguration().getQuota());
        // an update that names no port keeps the service's own
        https = (HttpVirtualServiceConfiguration) grid.getNetworkSetting("web-https").getConfiguration();
        // After update the HTTPS service sits on the second external address, web-ip2.
        assertEquals(grid.getExternalAddress("web-ip2").getUUID(), https.getExternalNetworkAddress());
        assertEquals(8443, https.getPort());
        assertNotNull(https.getSslConfiguration());
        // Element 1 of the updated command line, which the update target replaced with app2.jar.
        assertEquals("app2.jar", grid.getProcessRegistration("web").getRegistrationConfiguration()
                                     .getCommandLine()[1]);

        // Delete removes every resource the build made; each lookup below then returns null.
        project.executeTarget("delete");
        assertNull(grid.getProcessRegistration("web"));
        assertNull(grid.getPostgreSQLDatabase("orders"));
        // Checked across the whole customer, not just the example's names, so any setting the
        // build left behind fails here.
        assertTrue(grid.findAllNetworkSettings().isEmpty());
        assertNull(grid.getExternalAddress("web-ip2"));
        assertNull(grid.getFileSystem("web-files"));
        assertNull(grid.getNetwork("web-net"));
        // the delete target only removes: the condition form sees nothing now
        assertFalse(networkTask(project, "web-net").eval());
    }

    /**
     * Relies on the project already knowing the network task type, which is why callers parse the
     * build file first. A null name leaves the name unset, to reach the refusal in execute.
     */
    private static NetworkTask networkTask(Project project, String name) {
        NetworkTask task = (NetworkTask) project.createTask("network");
        if (name != null) {
            task.setName(name);
        }
        return task;
    }

    @Test
    public void refusedTasks() throws Exception {
        Project project = example();
        // Only the grid target runs here, so the build makes no resources before the refusals are
        // checked.
        project.executeTarget("grid");
        try {
            // An unknown operation is refused when it is set, before execute ever runs.
            networkTask(project, "n").setOp("frobnicate");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A network task with no name is refused at execute time.
            networkTask(project, null).execute();
            fail();
        } catch (IllegalStateException expected) {
        }

        // Uses the facade without any Ant project, setting the connection by hand.
        GridHolder holder = new GridHolder();
        holder.setUrl(StandIn.URL.toString());
        holder.setCustId("carol");
        holder.setPassword("pw");
        NetworkResource network = new NetworkResource();
        network.addConfiguredGrid(holder);
        // A unique name keeps repeated runs from meeting a network left over from an earlier run.
        network.setName(StandIn.unique("strict"));
        network.setHosts(4);
        network.setOp(Operation.CREATE);
        network.executeOperation();
        // With strict create off, a second create of the same name succeeds and does nothing.
        network.executeOperation();
        network.setStrictCreate(true);
        try {
            // With strict create on, the same third create raises DuplicateNameException.
            network.executeOperation();
            fail();
        } catch (DuplicateNameException expected) {
        }
    }
}
