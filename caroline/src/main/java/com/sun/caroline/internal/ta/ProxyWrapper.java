package com.sun.caroline.internal.ta;

import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.Result;

import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;

/**
 * On-grid, not only is the inner proxy shared, but the Grid URL and
 * the customer fields are shared too.  This class isolates all of the
 * state with regard to a client.
 */
class ProxyWrapper
        implements TransferAgent, Serializable
{
    /**
     * Fixed serial version so instances written to the proxy file keep deserializing after
     * recompiles.
     */
    private static final long serialVersionUID = -7300833950678883403L;
    private final TransferAgentService proxy;
    private final URL grid;
    private final String customer;
    private final String password;


    ProxyWrapper(TransferAgentService proxy, URL grid, String customer,
            String password)
    {
        // password is left out of this check, so a null password is accepted and passed on to
        // submit.
        if (proxy == null || grid == null || customer == null)
        {
            throw new AssertionError("proxy, grid, or customer cannot be null");
        }
        this.proxy = proxy;
        this.grid = grid;
        this.customer = customer;
        this.password = password;
    }

    public <R> Result<R> submit(Op<R> op) throws RemoteException
    {
        // Every operation carries this wrapper's credentials, keeping one client's identity apart
        // from another sharing the same inner proxy.
        return proxy.submit(customer, password, op);
    }

    public String getCustomerId()
    {
        return customer;
    }

    public URL getGridURL()
    {
        return grid;
    }

    /**
     * Package-private so the factory can rewrap the shared proxy for a different customer without
     * exposing it publicly.
     */
    TransferAgentService getInnerProxy()
    {
        return proxy;
    }
}
