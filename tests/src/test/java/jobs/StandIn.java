package jobs;

import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridFactory;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;
import standin.GridStandIn;

/**
 * Starts the stand-in grid once per test JVM on a free port, and points this JVM's client
 * settings at it as the README does for a user.
 */
final class StandIn {
    static final String CUSTOMER = "alice";
    static final String PASSWORD = "secret";
    static final GridStandIn GRID;
    static final URL URL;

    static {
        try {
            int port;
            // Port 0 picks a free port. The socket is closed before the grid binds to that port.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            Properties customers = new Properties();
            customers.setProperty(CUSTOMER, PASSWORD);
            // More customers, so that some tests use grids apart from the shared one.
            customers.setProperty("bob", "hunter2");
            customers.setProperty("carol", "pw");
            customers.setProperty("dave", "secret");
            GRID = new GridStandIn(new File("target/standin-data"), port, 0, customers);
            // set before the first TLS use in this JVM, the stand-in's own
            System.setProperty("com.sun.caroline.platform.no_authentication", "true");
            System.setProperty("javax.net.ssl.trustStore", GRID.getTrustStore().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            // Started after the trust store properties are set, and the WebDAV URL is read only
            // after start.
            GRID.start();
            System.setProperty("com.sun.caroline.webdav.host", GRID.getWebDavURL());
            URL = new URL("https://localhost:" + port);
        } catch (Exception e) {
            // Any failure makes the class unusable, and later uses get NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private StandIn() {
    }

    static Grid grid() throws Exception {
        return GridFactory.getGrid(URL, CUSTOMER, PASSWORD);
    }

    /** A name no earlier test used. */
    static String unique(String prefix) {
        // For example, "net-" followed by the hex nanosecond clock, such as "net-3f2a9c1d4e".
        return prefix + "-" + Long.toHexString(System.nanoTime());
    }
}
