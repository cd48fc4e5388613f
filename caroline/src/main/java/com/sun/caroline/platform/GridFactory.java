package com.sun.caroline.platform;

import com.sun.caroline.internal.platformimpl.GridImpl;
import com.sun.caroline.internal.platformimpl.ProcessContextImpl;
import com.sun.caroline.internal.ta.TransferAgentFactory;

import java.net.URL;
import java.rmi.RemoteException;
import java.security.Permission;

/**
 * A static utility class for adding Remote Access support to a {@link Grid} by returning a concrete implementation
 * of the {@link Grid} interface.
 */
public class GridFactory {
    /**
     * Created once when the class loads. Every caller of getProcessContext gets this same
     * instance.
     */
    private static final ProcessContext ctx = ProcessContextImpl.newProcessContext();
    /**
     * Fetched once and checked on every getProcessContext call.
     */
    private static final Permission proxyReadPermission = TransferAgentFactory.getProxyReadPermission();

    private GridFactory() {}

    /**
     * Returns a {@link Grid} object with the given URL, customerID and password
     * @param url the URL to access the Grid
     * @param customerid the customerID
     * @param password the password
     * @return a concrete implementation of of this interface
     */
    public static Grid getGrid(URL url, String customerid, String password) throws RemoteException {
        // Each argument is checked before construction, so the error names the missing one.
        if(url == null)
            throw new NullPointerException("url can not be null");
        if(customerid == null)
            throw new NullPointerException("customerid can not be null");
        if(password == null)
            throw new NullPointerException("password can not be null");

        return new GridImpl(url, customerid, password);
    }

    /**
     * Returns a {@link Grid} object with a customerID and password
     * @param customerid the customerID
     * @param password the password
     * @return a concrete implementation of this interface, or null if no grid URL is available
     * @throws RemoteException if a remote error occurs while opening the Grid connection.
     */
    public static Grid getGrid(String customerid, String password) throws RemoteException {
        if(customerid == null)
            throw new NullPointerException("customerid can not be null");
        if(password == null)
            throw new NullPointerException("password can not be null");

        // Only IllegalArgumentException becomes null. A RemoteException from the constructor still
        // reaches the caller.
        try {
            return new GridImpl(null, customerid, password);
        } catch (IllegalArgumentException iae) {
            // no grid could be determined without a URL, so report that with null rather than an exception
            return null;
        }
    }
    /**
     * Returns the {@link ProcessContext} of the current process.
     * @return the {@link ProcessContext} of the current process.
     * @throws SecurityException if a security manager is installed and denies the proxy read permission.
     */
    public static ProcessContext getProcessContext() {
        // The permission is checked only when a security manager is installed. Without one, any
        // caller gets the context.
        SecurityManager mgr = System.getSecurityManager();
        if (mgr != null)
            mgr.checkPermission(proxyReadPermission);

        return ctx;
    }
}
