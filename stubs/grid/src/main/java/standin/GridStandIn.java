/*
 * Stand-in for the grid (a server that commands other machines; it is not rebuilt here). This
 * program serves the grid's transfer agent on localhost over Jini JERI HTTPS so that the client
 * code of this project runs on this machine. It keeps resources in memory and answers each Op from
 * what the ops received have done; nothing is run, configured or contacted on the network.
 */
package standin;

import com.sun.caroline.internal.ta.Constants;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;
import javax.security.auth.Subject;
import javax.security.auth.x500.X500PrivateCredential;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicInvocationDispatcher;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.InvocationDispatcher;
import net.jini.jeri.ServerCapabilities;
import net.jini.jeri.ssl.HttpsServerEndpoint;

/**
 * Starts the stand-in grid:
 * <pre>
 *   java -Xbootclasspath/a:activation-stub.jar -Djdk.tls.server.enableSessionTicketExtension=false \
 *        -cp ... standin.GridStandIn [-port 8443] [-customers customers.properties] [-dir data]
 *        [-onGrid customer registration] [-webdavPort 8090]
 *        [-pgHost localhost] [-pgPort 5432] [-pgUser standin] [-pgPassword standin]
 * </pre>
 * The customers file holds customer id = password pairs. The data folder gets the key store
 * (made with keytool on the first start), the trust store that clients name in
 * javax.net.ssl.trustStore (password {@value #STORE_PASSWORD}), and the file systems, which a
 * WebDAV service on the given port serves. Databases are made on the PostgreSQL server named by
 * the pg options, as its admin role.
 */
public final class GridStandIn {
    static final String STORE_PASSWORD = "changeit";
    private static final String ALIAS = "standin";

    private final File dir;
    private final int port;
    final Store store;
    // Jini holds exported objects weakly: these references keep the service alive.
    private BasicJeriExporter exporter;
    private Remote service;

    private final WebDav webDav;

    /**
     * @param webDavPort the port of the file systems' WebDAV service (0: any free one)
     */
    public GridStandIn(File dir, int port, int webDavPort, Properties customers) {
        this.dir = dir;
        this.port = port;
        this.store = new Store(customers, dir);
        webDav = new WebDav(store, webDavPort);
        store.fileSystems.webDav = webDav;
    }

    /** The URL that GridFileOperations reaches the file systems at. */
    public String getWebDavURL() {
        return "https://localhost:" + webDav.port();
    }

    /** Points the databases at a PostgreSQL server and the admin role the stand-in uses. */
    public void setPostgreSQL(String host, String port, String user, String password) {
        store.databases.host = host;
        store.databases.port = port;
        store.databases.user = user;
        store.databases.password = password;
    }

    public int getPort() {
        return port;
    }

    /** The trust store file that clients point javax.net.ssl.trustStore at. */
    public File getTrustStore() {
        return new File(dir, "truststore.p12");
    }

    /** Makes the keys if needed and exports the transfer agent service. */
    public void start() throws Exception {
        // With session tickets every call fails with UnsupportedConstraintException.
        System.setProperty("jdk.tls.server.enableSessionTicketExtension", "false");
        dir.mkdirs();
        File keyStore = new File(dir, "standin.p12");
        if (!keyStore.exists()) {
            makeKeys(keyStore);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        X509Certificate cert = (X509Certificate) ks.getCertificate(ALIAS);
        PrivateKey key = (PrivateKey) ks.getKey(ALIAS, STORE_PASSWORD.toCharArray());
        Subject subject = new Subject();
        subject.getPrincipals().add(cert.getSubjectX500Principal());
        subject.getPublicCredentials().add(CertificateFactory.getInstance("X.509")
            .generateCertPath(Arrays.asList(ks.getCertificateChain(ALIAS))));
        subject.getPrivateCredentials().add(new X500PrivateCredential(cert, key, ALIAS));

        exporter = new BasicJeriExporter(
            HttpsServerEndpoint.getInstance(subject, null, "localhost", port),
            new ILFactory(), false, true, UuidFactory.create(Constants.SERVICE_UUID));
        service = new TransferAgentServiceImpl(store);
        exporter.export(service);
        webDav.start(keyStore, ALIAS, STORE_PASSWORD);
    }

    private void makeKeys(File keyStore) throws IOException, InterruptedException {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        File cert = new File(dir, "standin.crt");
        run(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", ALIAS,
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "3650",
            "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD);
        run(keytool, "-exportcert", "-rfc", "-alias", ALIAS, "-file", cert.getPath(),
            "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD);
        getTrustStore().delete();
        run(keytool, "-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.getPath(),
            "-storetype", "PKCS12", "-keystore", getTrustStore().getPath(),
            "-storepass", STORE_PASSWORD);
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException(command[1] + " failed: " + new String(output));
        }
    }

    /** Dispatches calls as TransferAgentProxy.RTAInvocationHandler marshals them. */
    private static final class ILFactory extends BasicILFactory {
        @Override
        protected InvocationDispatcher createInvocationDispatcher(
                Collection methods, Remote impl, ServerCapabilities caps) throws ExportException {
            return new BasicInvocationDispatcher(methods, caps, null, null,
                                                 GridStandIn.class.getClassLoader()) {
                @Override
                protected Object[] unmarshalArguments(Remote obj, Method method,
                        ObjectInputStream in, Collection context)
                        throws IOException, ClassNotFoundException {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] args = new Object[types.length];
                    args[0] = in.readUTF();
                    args[1] = in.readUTF();
                    // submit has no primitive parameters: the rest are serialized objects
                    for (int i = 2; i < types.length; i++) {
                        args[i] = in.readObject();
                    }
                    return args;
                }
            };
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8443;
        int webDavPort = 8090;
        String[] pg = {"localhost", "5432", "standin", "standin"};
        File dir = new File("standin-data");
        Properties customers = new Properties();
        String[] onGrid = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-port": port = Integer.parseInt(args[++i]); break;
                case "-dir": dir = new File(args[++i]); break;
                case "-customers":
                    try (InputStream in = new FileInputStream(args[++i])) {
                        customers.load(in);
                    }
                    break;
                case "-onGrid": onGrid = new String[] {args[++i], args[++i]}; break;
                case "-webdavPort": webDavPort = Integer.parseInt(args[++i]); break;
                case "-pgHost": pg[0] = args[++i]; break;
                case "-pgPort": pg[1] = args[++i]; break;
                case "-pgUser": pg[2] = args[++i]; break;
                case "-pgPassword": pg[3] = args[++i]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        GridStandIn grid = new GridStandIn(dir, port, webDavPort, customers);
        grid.setPostgreSQL(pg[0], pg[1], pg[2], pg[3]);
        grid.start();
        System.out.println("stand-in grid at https://localhost:" + port
                           + ", trust store " + grid.getTrustStore()
                           + ", file systems at " + grid.getWebDavURL());
        if (onGrid != null) {
            OnGrid.write(grid, onGrid[0], onGrid[1]);
            System.out.println("this machine is now a grid node of " + onGrid[0]
                               + " running " + onGrid[1]);
        }
        Thread.currentThread().join();
    }
}
