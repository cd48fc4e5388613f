package com.sun.caroline.internal.ta;

import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.Result;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Service interface
 */
public interface TransferAgentService extends Remote
{
    /**
     * Submit an Operation
     * @param customer customer id
     * @param password customer password
     * @param op operation to execute
     * @return result of the operation
     * @throws java.rmi.RemoteException
     */
    public <R> Result<R> submit(String customer, String password,
            Op<R> op) throws RemoteException;
}
