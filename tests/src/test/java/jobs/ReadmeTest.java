/*
 * Runs the README's examples against the grid of customer dave, using the fixed names the README
 * uses. platformApi connects a private address to an external one with static NAT and binds a host
 * name to the external address. It then starts a process on the private address and reads its
 * first run-state event. util creates the packages file system, installs into it, and copies a
 * file onto the grid and back. tools parses an object rule and creates a network through the
 * facade's GridHolder and NetworkResource.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.components.util.GridFileOperations;
import com.sun.caroline.components.util.GridInstaller;
import com.sun.caroline.platform.*;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.ObjectRule;
import com.sun.caroline.tools.facade.GridHolder;
import com.sun.caroline.tools.facade.NetworkResource;
import com.sun.caroline.tools.facade.Operation;
import com.sun.caroline.tools.parser.ObjectRuleParser;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Collections;
import org.junit.Test;

/** The README's examples, as written there (customer dave, whose grid the other tests leave alone). */
public class ReadmeTest {
    /**
     * Reading StandIn.URL runs StandIn's static initializer, which starts the server before any
     * test here connects.
     */
    private final URL url = StandIn.URL;

    @Test
    public void platformApi() throws Exception {
        Grid grid = GridFactory.getGrid(url, "dave", "secret");
        Network lan = grid.createNetwork("lan", 10, new CustomerNetworkConfiguration());
        NetworkAddress app = lan.allocateAddress("app", new NetworkAddressConfiguration());
        NetworkAddress ip = grid.allocateExternalAddress("ip");
        // The static NAT maps the external address ip to the private address app.
        grid.createNetworkSetting("nat", new StaticNatConfiguration(ip.getUUID(), app.getUUID()));
        HostNameBindingConfiguration www = new HostNameBindingConfiguration();
        www.setHostName("www");
        www.setAddresses(Collections.singleton(ip.getUUID()));
        // The binding "www" in the external zone resolves to ip; the name and address are printed
        // as the README shows them.
        HostNameBinding binding = grid.getExternalHostNameZone().createBinding("www", www);
        System.out.println(binding.getAbsoluteHostName() + " -> " + ip.getAddress());

        ProcessConfiguration config = new ProcessConfiguration();
        config.setCommandLine(new String[] {"java", "-jar", "app.jar"});
        config.setWorkingDirectory("/");
        config.setNetworkAddresses(Collections.singleton(app.getUUID()));
        ProcessRegistration web = grid.createProcessRegistration("web", config);
        // The stream is opened before start, so the first run-state change is caught.
        EventStream events = web.openEventStream(
            Collections.singleton(ProcessRegistration.RUN_STATE_CHANGE));
        web.start(false);
        Event started = events.read(10000);   // STARTING, then RUNNING
        events.close();

        // The first event's resource still reports STARTING, not RUNNING.
        assertEquals(RunState.STARTING, ((ProcessRegistration) started.getResource()).getRunState());
        // The test expects two references to app, the NAT setting and the web registration.
        assertEquals(2, app.getReferences().size());
    }

    @Test
    public void util() throws Exception {
        Grid grid = GridFactory.getGrid(url, "dave", "secret");
        FileSystemTest.Builder builder = new FileSystemTest.Builder();
        // The packages file system is created before install and isInstalled use it with the same
        // builder.
        GridInstaller.createPackagesFileSystem(grid, "secret");
        GridInstaller.install(grid, "secret", builder, new ByteArrayInputStream("jar".getBytes()));
        boolean installed = GridInstaller.isInstalled(grid, "secret", builder);
        GridFileOperations files = new GridFileOperations(grid, "secret", GridInstaller.INSTALL_FS);
        // The page is written to the install file system and read back from the same path.
        files.copyStreamToGrid(new ByteArrayInputStream("hello".getBytes()), "www/index.html");
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        files.copyGridToStream("www/index.html", page);

        assertTrue(installed);
        assertEquals("hello", page.toString());
    }

    @Test
    public void tools() throws Exception {
        ObjectRule rule = ObjectRuleParser.parse("path matches \"/shop/*\" or host matches \"shop.*\"");
        GridHolder holder = new GridHolder();
        holder.setUrl(url.toString());
        holder.setCustId("dave");
        holder.setPassword("secret");
        NetworkResource net = new NetworkResource();
        // The holder supplies the grid; executeOperation with CREATE makes the network "backend"
        // with 8 hosts, which the holder's grid must then find.
        net.addConfiguredGrid(holder);
        net.setName("backend");
        net.setHosts(8);
        net.setOp(Operation.CREATE);
        net.executeOperation();

        assertTrue(rule instanceof ObjectRule.Or);
        assertNotNull(holder.getGrid().getNetwork("backend"));
    }
}
