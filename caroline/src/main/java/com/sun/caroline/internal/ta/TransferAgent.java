package com.sun.caroline.internal.ta;

import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.Result;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * All public methods should be callable within a Java security manager.
 */
public interface TransferAgent
{
    /**
     * Submit an operation to execute
     * @param op an operation
     * @return operation result
     * @throws java.rmi.RemoteException
     */
    <R> Result<R> submit(Op<R> op) throws RemoteException;

    /**
     * Customer under whose credentials submit runs.
     */
    String getCustomerId();

    /**
     * Grid this agent talks to; for on-grid use this comes from the stored local proxy.
     */
    URL getGridURL();
}
