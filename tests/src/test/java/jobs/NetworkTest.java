/*
 * Exercises networks and their addresses, external addresses, NAT, HTTP and VPN network settings,
 * and host-name bindings in the external and internal zones. Each test creates its resources under
 * StandIn.unique names, then finds them by name, by UUID through getResource, and in the findAll
 * lists. It then deletes them again, showing that a resource still referenced refuses deletion
 * with ResourceInUseException until the resources pointing at it are gone. Conflicts are checked
 * as well: one external address in two NAT settings, and one host name twice in the same zone.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.platform.ConflictingHostNameException;
import com.sun.caroline.platform.ConflictingNetworkSettingException;
import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.DynamicNatConfiguration;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.HostNameBinding;
import com.sun.caroline.platform.HostNameBindingConfiguration;
import com.sun.caroline.platform.HostNameZone;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.RequestPolicy;
import com.sun.caroline.platform.HttpVirtualServiceConfiguration.SorrySetting;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.NetworkAddress;
import com.sun.caroline.platform.NetworkAddressConfiguration;
import com.sun.caroline.platform.NetworkSetting;
import com.sun.caroline.platform.RealService;
import com.sun.caroline.platform.ResourceInUseException;
import com.sun.caroline.platform.StaticNatConfiguration;
import com.sun.caroline.platform.VpnConfiguration;
import com.sun.caroline.tools.parser.ObjectRuleParser;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import org.junit.Test;

/** Networks, external addresses, network settings, host names, lookup. */
public class NetworkTest {

    @Test
    public void networksAndTheirAddresses() throws Exception {
        Grid grid = StandIn.grid();
        String name = StandIn.unique("net");
        Network net = grid.createNetwork(name, 10, new CustomerNetworkConfiguration());
        // More addresses than asked for: a request for 10 is reported as 16.
        assertEquals(16, net.getNumberOfAddresses());
        assertEquals(net.getUUID(), grid.getNetwork(name).getUUID());
        assertTrue(grid.findAllNetworks().stream().anyMatch(n -> n.getUUID().equals(net.getUUID())));

        NetworkAddress a = net.allocateAddress("a", new NetworkAddressConfiguration());
        NetworkAddress b = net.allocateAddress("b", new NetworkAddressConfiguration());
        assertTrue(net.containsAddress(a.getAddress()));
        assertNotEquals(a.getAddress(), b.getAddress());
        assertEquals(net.getUUID(), a.getNetworkUuid());
        assertEquals(b.getUUID(), net.getAddress("b").getUUID());
        // Exactly two, because the network is new and holds only a and b.
        assertEquals(2, net.findAllAddresses().size());
        assertEquals(a.getUUID(), grid.getResource(a.getUUID()).getUUID());

        CustomerNetworkConfiguration config = new CustomerNetworkConfiguration();
        config.setMetadata(Collections.singletonMap("tier", "web"));
        // The configuration is read back through a fresh lookup, so the assertion checks the
        // stored value, not the local object.
        net.changeConfiguration(config);
        assertEquals("web", grid.getNetwork(name).getConfiguration().getMetadata().get("tier"));

        NetworkAddressConfiguration addressConfig = new NetworkAddressConfiguration();
        addressConfig.setMetadata(Collections.singletonMap("role", "db"));
        b.changeConfiguration(addressConfig);
        assertEquals("db", b.getConfiguration().getMetadata().get("role"));

        try {
            // Refused while the network still holds addresses.
            net.delete();
            fail();
        } catch (ResourceInUseException expected) {
        }
        a.delete();
        b.delete();
        // Reloads the network after addresses were deleted through their own objects, before its
        // address list is checked.
        net.refresh();
        assertTrue(net.findAllAddresses().isEmpty());
        net.delete();
        assertNull(grid.getNetwork(name));
        // After deletion, both the name lookup and the UUID lookup return null.
        assertNull(grid.getResource(net.getUUID()));
    }

    @Test
    public void externalAddressesAndNetworkSettings() throws Exception {
        Grid grid = StandIn.grid();
        Network net = grid.createNetwork(StandIn.unique("lan"), 4, new CustomerNetworkConfiguration());
        NetworkAddress inside = net.allocateAddress("inside", new NetworkAddressConfiguration());
        String extName = StandIn.unique("ext");
        NetworkAddress ext = grid.allocateExternalAddress(extName);
        // An external address belongs to no network, so its network UUID is null.
        assertNull(ext.getNetworkUuid());
        assertEquals(ext.getUUID(), grid.getExternalAddress(extName).getUUID());
        assertTrue(grid.findAllExternalAddresses().stream()
                   .anyMatch(x -> x.getUUID().equals(ext.getUUID())));

        String natName = StandIn.unique("nat");
        NetworkSetting nat = grid.createNetworkSetting(natName,
            new StaticNatConfiguration(ext.getUUID(), inside.getUUID()));
        assertEquals(nat.getUUID(), grid.getNetworkSetting(natName).getUUID());
        // The inside address now lists the NAT setting as its one reference; comparing lists gives
        // a readable failure.
        assertEquals(Arrays.asList(nat.getUUID()),
            Arrays.asList(inside.getReferences().iterator().next().getUUID()));
        try {
            // The external address is refused deletion while the NAT uses it; deleting the NAT
            // below frees it for the delete at the end.
            ext.delete();
            fail();
        } catch (ResourceInUseException expected) {
        }
        // the same external address twice is a conflict
        try {
            grid.createNetworkSetting(StandIn.unique("dnat"),
                new DynamicNatConfiguration(ext.getUUID(), inside.getUUID()));
            fail();
        } catch (ConflictingNetworkSettingException expected) {
        }
        nat.delete();

        NetworkAddress ext2 = grid.allocateExternalAddress(StandIn.unique("ext"));
        HttpVirtualServiceConfiguration http = new HttpVirtualServiceConfiguration();
        http.setExternalNetworkAddress(ext2.getUUID());
        http.setPort(8080);
        // The rule is parsed from text; traffic matching it goes to the inside address on port
        // 8080, and the sorry setting closes the connection.
        http.setRequestPolicies(Arrays.asList(new RequestPolicy(
            ObjectRuleParser.parse("path matches \"/shop/*\""),
            Arrays.asList(new RealService(inside.getUUID(), 8080)), null,
            new SorrySetting(SorrySetting.Action.CLOSE, null))));
        NetworkSetting web = grid.createNetworkSetting(StandIn.unique("web"), http);
        // The same configuration object is changed and sent again; reading it back from the
        // setting shows the stored timeout.
        http.setConnectionTimeout(30000);
        web.changeConfiguration(http);
        assertEquals(30000,
            ((HttpVirtualServiceConfiguration) web.getConfiguration()).getConnectionTimeout());
        // another port of the same address is free
        HttpVirtualServiceConfiguration other = (HttpVirtualServiceConfiguration) http.clone();
        // Unlike the NAT conflict above, a second service on the same external address is allowed
        // on a different port.
        other.setPort(8081);
        NetworkSetting web2 = grid.createNetworkSetting(StandIn.unique("web"), other);
        NetworkSetting vpn = grid.createNetworkSetting(StandIn.unique("vpn"),
            new VpnConfiguration(Arrays.asList(inside.getUUID()), "staff"));
        // The two HTTP services reference inside through their real service, and the VPN through
        // its address list: 3 in all.
        assertEquals(3, inside.getReferences().size());
        // At least 3, since other resources on the same grid may also have settings.
        assertTrue(grid.findAllNetworkSettings().size() >= 3);
        for (NetworkSetting s : Arrays.asList(web, web2, vpn)) {
            assertEquals(s.getUUID(), grid.getResource(s.getUUID()).getUUID());
            s.delete();
        }
        // Deleting all three settings leaves the inside address with no references.
        assertTrue(inside.getReferences().isEmpty());
        ext.delete();
        ext2.delete();
        assertNull(grid.getExternalAddress(extName));
    }

    @Test
    public void hostNameBindings() throws Exception {
        Grid grid = StandIn.grid();
        HostNameZone external = grid.getExternalHostNameZone();
        assertFalse(external.isInternal());
        assertTrue(grid.getInternalHostNameZone().isInternal());
        HostNameBindingConfiguration config = new HostNameBindingConfiguration();
        String host = StandIn.unique("www");
        config.setHostName(host);
        // A random UUID is accepted as the address, so binding creation is not checked against
        // existing addresses here.
        config.setAddresses(Arrays.asList(UUID.randomUUID()));
        String name = StandIn.unique("binding");
        HostNameBinding binding = external.createBinding(name, config);
        // The absolute name joins host and zone domain with a dot; for example, "www-x" in a zone
        // whose domain is d becomes "www-x.d".
        assertEquals(host + "." + external.getDomainName(), binding.getAbsoluteHostName());
        assertEquals(binding.getUUID(), external.getBinding(name).getUUID());
        // Bindings are kept per zone, so this name is not found in the internal zone.
        assertNull(grid.getInternalHostNameZone().getBinding(name));
        assertTrue(external.findAllBindings().stream()
                   .anyMatch(b -> b.getUUID().equals(binding.getUUID())));
        assertEquals(binding.getUUID(), grid.getResource(binding.getUUID()).getUUID());
        try {
            // The conflict is on the host name, not the binding name: a new binding name with the
            // same host name in the same zone is refused.
            external.createBinding(StandIn.unique("binding"), config);
            fail();
        } catch (ConflictingHostNameException expected) {
        }
        // the same host name in the other zone is free
        HostNameBinding internal = grid.getInternalHostNameZone()
            .createBinding(StandIn.unique("binding"), config);
        // Changing the shared config after the internal binding was made does not touch that
        // binding; only the external one is sent the new host name.
        config.setHostName(host + "-2");
        binding.changeConfiguration(config);
        assertEquals(host + "-2", external.getBinding(name).getConfiguration().getHostName());
        binding.destroy();
        internal.destroy();
        // After destroy, the binding can no longer be found by name.
        assertNull(external.getBinding(name));
    }
}
