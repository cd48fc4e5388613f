package com.sun.caroline.internal.ta;

import java.io.FilePermission;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;

/**
 * APIs to retrieve the Transfer agent local service proxy
 */
public class TransferAgentFactory implements Constants
{
    /**
     * Resolved once through the implementation loader so callers need not see implementation
     * classes on their own class path.
     */
    private static final Method getProxyMethod;

    static
    {
        // Privileged so building the loader does not require permissions from whoever first
        // triggers class initialization.
        final ImplClassLoader cl =
                AccessController.doPrivileged(
                        new PrivilegedAction<ImplClassLoader>()
                        {
                            public ImplClassLoader run()
                            {
                                try
                                {
                                    return new ImplClassLoader(
                                            TransferAgentFactory.class.getClassLoader());
                                } catch (Exception ex)
                                {
                                    // Shouldn't happen.
                                    throw new AssertionError(ex);
                                }
                            }
                        });
        getProxyMethod =
                AccessController.doPrivileged(
                        new PrivilegedAction<Method>()
                        {
                            public Method run()
                            {
                                try
                                {
                                    // Loaded by name through cl with initialize set to false, so
                                    // TransferAgentProxy's static block runs only when getProxy is
                                    // first invoked.
                                    Class<?> transferAgentProxyClass =
                                            Class.forName(
                                                    "com.sun.caroline.internal.ta.TransferAgentProxy",
                                                    false,
                                                    cl);
                                    // Signature must match TransferAgentProxy.getProxy(URL,
                                    // String, String) exactly, or initialization fails with
                                    // AssertionError.
                                    return transferAgentProxyClass.getMethod(
                                            "getProxy",
                                            URL.class,
                                            String.class,
                                            String.class);
                                } catch (Exception ex)
                                {
                                    // Shouldn't happen.
                                    throw new AssertionError(ex);
                                }
                            }
                        });
    }

    /**
     * Get an on or off grid transfer agent proxy
     * On-grid scenario (location is null):
     * Get locally installed transfer agent proxy. If customer is null the
     * local proxy is returned as is; otherwise the local inner proxy is
     * wrapped with the given customer and password.
     * Off-grid scenario:
     * Get a handle to a remote transfer agent when invoked off the Caroline
     * internal service grid. This API provides a way for Caroline customers to
     * directly work with Caroline Transfer Agent API off the grid.
     * The grid is identified by its uri in the form: "https://host:optional_port".
     * The transfer agent must be running on the specified host and the
     * optional_port if provided or specifying the default is an
     * externally accessible port.
     * The provided credential must be valid on the specified remote install.
     * A credential may be valid on one grid node  and may not work on another
     * grid install.
     * @param location Grid location "https://host:optional_port"
     * @param customer customer id
     * @param password customer password
     * @return transfer agent proxy
     * @throws java.rmi.RemoteException
     */
    public static TransferAgent getProxy(URL location, String customer, String password)
        throws RemoteException
    {
        // Reflection wraps the target's exceptions; they are unwrapped below so callers see the
        // original RemoteException, runtime exception or error.
        try
        {
            return (TransferAgent)
                getProxyMethod.invoke(null, location, customer, password);
        }
        catch (InvocationTargetException ex)
        {
            Throwable t = ex.getTargetException();
            if (t == null)
            {
                throw new AssertionError(ex);
            }
            if (t instanceof RemoteException)
            {
                throw (RemoteException) t;
            }
            else if (t instanceof RuntimeException)
            {
                throw (RuntimeException) t;
            }
            else if (t instanceof Error)
            {
                throw (Error) t;
            }
            else
            {
                // getProxy declares no checked exception besides those handled, so any other
                // checked one is treated as impossible.
                throw new AssertionError(t);
            }
        }
        catch (IllegalAccessException ex)
        {
            // getProxy is public, so access should never be denied.
            throw new AssertionError(ex);
        }
    }

    /**
     * Get the FilePermission the caller of getProxy must have
     * to get a local transfer agent proxy.
     *
     * @return FilePermission needed to get Proxy
     */
    public static Permission getProxyReadPermission()
    {
        // Callers must be able to read the serialized proxy file to obtain the local proxy.
        return new FilePermission(PROXY_FILE_NAME, "read");
    }

    private TransferAgentFactory()
    {
    }
}
