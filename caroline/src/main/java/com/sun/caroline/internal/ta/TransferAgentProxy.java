/*
 * Builds TransferAgent client handles in one of two ways. On grid, it uses a proxy deserialized
 * from a local file when the class loads; off grid, it builds a JERI proxy over HTTPS to a remote
 * host. getProxy checks its arguments, takes one path, and wraps the resulting
 * TransferAgentService with the grid URL, customer and password in a ProxyWrapper that passes the
 * credentials on each submit. RTAInvocationHandler writes the two leading String arguments as UTF
 * strings rather than serialized objects. System properties can override the service UUID or drop
 * the authentication constraints.
 */
package com.sun.caroline.internal.ta;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

import net.jini.constraint.BasicMethodConstraints;
import net.jini.core.constraint.Confidentiality;
import net.jini.core.constraint.InvocationConstraint;
import net.jini.core.constraint.InvocationConstraints;
import net.jini.core.constraint.MethodConstraints;
import net.jini.core.constraint.ServerAuthentication;
import net.jini.core.constraint.ServerMinPrincipal;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicInvocationHandler;
import net.jini.jeri.BasicObjectEndpoint;
import net.jini.jeri.ObjectEndpoint;
import net.jini.jeri.ssl.HttpsEndpoint;

/**
 * The Transfer Agent client proxy.
 */
public class TransferAgentProxy implements Constants
{
    private static final String COMPONENT = "com.sun.caroline.platform";
    private static final Logger logger = Logger.getLogger(COMPONENT);

    // Overrides the service UUID.
    private static final String SERVICE_UUID_PROPERTY =
            "com.sun.caroline.platform.uuid";

    // Set to anything to disable server authentication.
    private static final String NO_AUTHENTICATION_PROPERTY =
            "com.sun.caroline.platform.no_authentication";

    /**
     * Null when the proxy file could not be read as a ProxyWrapper, which getProxy treats as not
     * being on grid; set once during class initialization.
     */
    private static final ProxyWrapper localProxy;

    private static final Permission proxyReadPermission =
            TransferAgentFactory.getProxyReadPermission();

    static
    {
        // Reading inside doPrivileged makes the file access depend on this class's own protection
        // domain, not on whichever caller triggered class initialization.
        localProxy =
                AccessController.doPrivileged(
                        new PrivilegedAction<ProxyWrapper>()
                        {
                            public ProxyWrapper run()
                            {
                                FileInputStream fis = null;
                                try
                                {
                                    fis = new FileInputStream(PROXY_FILE_NAME);
                                    ObjectInputStream ois =
                                            new ObjectInputStream(fis);
                                    return (ProxyWrapper) ois.readObject();
                                } catch (Exception ex)
                                {
                                    // Any failure (missing file, I/O error, unknown class, wrong
                                    // type from the cast) yields null instead of an exception, so
                                    // class initialization still completes and off-grid use keeps
                                    // working.
                                    return null; // not on grid.
                                } finally
                                {
                                    try
                                    {
                                        if (fis != null)
                                        {
                                            fis.close();
                                        }
                                    } catch (IOException ex)
                                    {
                                        // A close failure is only logged; it does not change the
                                        // proxy already returned.
                                        logger.log(Level.WARNING,
                                                "Couldn't close reader for " +
                                                        PROXY_FILE_NAME,
                                                ex);
                                    }
                                }
                            }
                        });
        if (localProxy != null)
        {
            logger.log(Level.FINE, "Operating on-grid as customer {0}",
                    localProxy.getCustomerId());
        }
    }

    /**
     * Invocation handler for the remote path; it changes only how call arguments are written and
     * leaves the rest to BasicInvocationHandler.
     */
    protected static class RTAInvocationHandler
        extends BasicInvocationHandler
    {
        RTAInvocationHandler(
            ObjectEndpoint oe, MethodConstraints serverConstraints)
        {
            super(oe, serverConstraints);
        }

        // customer id and password are Strings - skip the serialization.
        protected void marshalArguments(Object proxy, Method method,
                Object[] args, ObjectOutputStream out, Collection context)
                throws IOException
        {
            if (proxy == null || args == null || out == null ||
                    context == null)
            {
                throw new NullPointerException();
            }
            // The asserts run only with assertions enabled; the method must start with two String
            // parameters, as TransferAgentService.submit(customer, password, op) does.
            Class[] types = method.getParameterTypes();
            assert types.length > 1;
            assert types[0] == String.class;
            assert types[1] == String.class;

            // writeUTF throws NullPointerException on a null customer or password, and
            // UTFDataFormatException if a string encodes to more than 65535 bytes.
            out.writeUTF((String) args[0]);
            out.writeUTF((String) args[1]);

            // Arguments after the two strings start at index 2; for submit that is only the Op,
            // which takes the writeObject branch.
            for (int i = 2; i < types.length; i++)
            {
                marshalValue(types[i], args[i], out);
            }
        }

        private void marshalValue(Class type, Object value,
                ObjectOutputStream out) throws IOException
        {
            // Primitive arguments arrive boxed and are unboxed and written raw; for example, an
            // int 5 becomes four bytes through writeInt.
            if (type.isPrimitive())
            {
                if (type == int.class)
                {
                    out.writeInt(
                        ((Integer) value).intValue());
                } else if (type == boolean.class)
                {
                    out.writeBoolean(
                        ((Boolean) value).booleanValue());
                } else if (type == byte.class)
                {
                    out.writeByte(
                        ((Byte) value).byteValue());
                } else if (type == char.class)
                {
                    out.writeChar(
                        ((Character) value).charValue());
                } else if (type == short.class)
                {
                    out.writeShort(
                        ((Short) value).shortValue());
                } else if (type == long.class)
                {
                    out.writeLong(
                        ((Long) value).longValue());
                } else if (type == float.class)
                {
                    out.writeFloat(
                        ((Float) value).floatValue());
                } else if (type == double.class)
                {
                    out.writeDouble(
                        ((Double) value).doubleValue());
                } else
                {
                    throw new AssertionError(
                        "Unrecognized primitive type: " + type);
                }
            } else
            {
                // Non-primitive values, including null, go through normal object serialization.
                out.writeObject(value);
            }
        }
    }

    private TransferAgentProxy()
    {
    }

    public static TransferAgent getProxy(URL grid, String customer,
            String password)
    {
        // With internal (on-grid) use, grid can be set to null, if customer is
        // null too, then the transfer agent is the local one (localProxy).

        TransferAgentService innerProxy;

        // On-grid path: a null grid means use the locally installed proxy read at class load.
        if (grid == null)
        {
            if (localProxy == null)
            {
                throw new IllegalArgumentException("not on local grid");
            }
            // The read permission on the proxy file is checked only when a security manager is
            // installed. The caller needs it even though the file was already read during
            // initialization.
            SecurityManager mgr = System.getSecurityManager();
            if (mgr != null)
            {
                mgr.checkPermission(proxyReadPermission);
            }
            if (customer == null)
            {
                // A null customer returns the shared local wrapper with whatever customer and
                // password it was deserialized with.
                return localProxy;
            }
            logger.log(Level.FINE, "New local transfer agent proxy for customer {0}", customer);
            // A named customer reuses the local inner proxy and grid URL but gets its own wrapper
            // and credentials.
            innerProxy = localProxy.getInnerProxy();
            grid = localProxy.getGridURL();
        }
        else
        {
            if (customer == null)
            {
                throw new SecurityException("Customer cannot be null when accessing a remote grid");
            }
            if (grid.getFile().length() > 1 ||
                    grid.getPath().length() > 1 ||
                    grid.getQuery() != null ||
                    grid.getRef() != null)
            {
                throw new IllegalArgumentException("Bad URL, must be in the" +
                        " form: " + "https://host or https://host:port");
            }
            String host = grid.getHost();
            if (host.length() == 0)
            {
                throw new IllegalArgumentException("Bad URL, host name" +
                        " must be specified");
            }
            if (! grid.getProtocol().equalsIgnoreCase("https"))
            {
                throw new IllegalArgumentException("Bad URL, protocol must" +
                        " be https");
            }
            // getPort returns -1 when the URL names no port; the https default, 443, is used then.
            int port = grid.getPort();
            if (port == -1)
            {
                port = grid.getDefaultPort();
            }

            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, "New remote transfer agent proxy for" +
                        " customer {0} at {1}:{2}",
                        new Object[] { customer, host, Integer.valueOf(port)});
            }

            // The property value replaces SERVICE_UUID and must parse with UuidFactory.create
            // below.
            String uuid =
                    System.getProperty(SERVICE_UUID_PROPERTY, SERVICE_UUID);

            // Any value, even an empty string, turns authentication off; only an absent property
            // leaves it on.
            boolean authenticate =
                    (System.getProperty(NO_AUTHENTICATION_PROPERTY) == null);

            // Server authentication and confidentiality are required unless
            // turned off with the system property above.

            BasicMethodConstraints constraints = null;
            if (authenticate)
            {
                X500Principal prin;

                // Each recognized host, matched case-insensitively, is paired with the fixed
                // principal the server must present.
                if (host.equalsIgnoreCase("primary.example"))
                {
                    prin = new X500Principal(
                        "cn=#1418677269642e70726f6a6563746361726f6c696e652e6e6574,ou=#1407436c6173732042,ou=#141050726f6a656374204361726f6c696e65,o=#141653756e204d6963726f73797374656d732c20496e632e,l=#140a4275726c696e67746f6e,st=massachusetts,c=us");
                }
                else if (host.equalsIgnoreCase("staging.example"))
                {
                    prin = new X500Principal(
                        "cn=#14196465762e6361726f6c696e652e656173742e73756e2e636f6d,ou=#1407436c6173732043,ou=#141050726f6a656374204361726f6c696e65,o=#141653756e204d6963726f73797374656d732c20496e632e,l=#140a4275726c696e67746f6e,st=massachusetts,c=us");
                }
                else
                {
                    // Unknown hosts are rejected only when authentication is on; with it off, any
                    // host passes this point.
                    throw new IllegalArgumentException("unknown grid host name");
                }

                // These constraints apply to every method and require an authenticated,
                // confidential connection to a server holding at least the given principal; no
                // preferences are given.
                constraints = new BasicMethodConstraints(
                    new InvocationConstraints(new InvocationConstraint[] {
                        ServerAuthentication.YES,
                        Confidentiality.YES,
                        new ServerMinPrincipal(prin)
                        },
                        null));
            }

            // The endpoint targets host and port over HTTPS with the object UUID; false disables
            // distributed garbage collection for this reference. With authentication off,
            // constraints is null and no constraints are applied.
            BasicInvocationHandler invocationHandler = new RTAInvocationHandler(
                new BasicObjectEndpoint(
                    HttpsEndpoint.getInstance(host, port),
                    UuidFactory.create(uuid),
                    false),
                constraints);

            // Dynamic proxy whose every TransferAgentService call is routed through the handler
            // above.
            innerProxy = (TransferAgentService) Proxy.newProxyInstance(
                TransferAgentService.class.getClassLoader(),
                new Class[] { TransferAgentService.class },
                invocationHandler);
        }

        // Both paths reach here with non-null innerProxy, grid and customer, which ProxyWrapper's
        // constructor requires.
        return new ProxyWrapper(innerProxy, grid, customer, password);
    }
}
