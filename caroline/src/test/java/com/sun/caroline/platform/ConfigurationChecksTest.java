/*
 * Checks that configuration classes refuse bad input with IllegalArgumentException. The cases are
 * a zero connection timeout, a request policy that lists the same real service twice, and a port
 * rule with extra text after a valid expression. The timeout test also sends the configuration
 * through Java serialization, to see which value comes out the other side.
 */
package com.sun.caroline.platform;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

public class ConfigurationChecksTest {

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(o);
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void connectionTimeoutIsChecked() throws Exception {
        HttpVirtualServiceConfiguration config = new HttpVirtualServiceConfiguration();
        config.setConnectionTimeout(5000);
        assertEquals(5000, config.getConnectionTimeout());
        try {
            config.setConnectionTimeout(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Getting 5000 shows two things: the refused setConnectionTimeout(0) left the field
        // unchanged, and that value survives serialization.
        assertEquals(5000, ((HttpVirtualServiceConfiguration) roundTrip(config)).getConnectionTimeout());
    }

    @Test
    public void realServicesOfAPolicyMustDiffer() {
        java.util.UUID a = java.util.UUID.randomUUID();
        HttpVirtualServiceConfiguration.SorrySetting sorry = new HttpVirtualServiceConfiguration
            .SorrySetting(HttpVirtualServiceConfiguration.SorrySetting.Action.CLOSE, null);
        HttpVirtualServiceConfiguration.ObjectRule rule = new HttpVirtualServiceConfiguration
            .ObjectRule.ComponentMatch(HttpVirtualServiceConfiguration.ObjectRule.URIComponent.URI, "*");
        try {
            // Both entries have the same UUID and port 80, so they count as one service listed
            // twice.
            new HttpVirtualServiceConfiguration.RequestPolicy(rule,
                java.util.Arrays.asList(new RealService(a, 80), new RealService(a, 80)), null, sorry);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The same UUID on ports 80 and 81 is accepted, so a different port alone makes two
        // services differ.
        new HttpVirtualServiceConfiguration.RequestPolicy(rule,
            java.util.Arrays.asList(new RealService(a, 80), new RealService(a, 81)), null, sorry);
    }

    @Test
    public void portRuleMustBeWholeString() {
        int options = PacketFilterRule.TCP | PacketFilterRule.IN | PacketFilterRule.PASS;
        PacketFilterRule.Endpoint any = PacketFilterRule.Endpoint.ANY;
        PacketFilterRule.createFilterRule(options, any, "> 1023", "1024 <> 2048");
        try {
            // The "> 1023" prefix is valid on its own, so the trailing " or all" must be what
            // causes the refusal.
            PacketFilterRule.createFilterRule(options, any, null, "> 1023 or all");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
