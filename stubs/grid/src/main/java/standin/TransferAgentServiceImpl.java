/*
 * Stand-in for the grid: its transfer agent service (see GridStandIn).
 */
package standin;

import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.Result;
import com.sun.caroline.internal.ta.TransferAgentService;
import java.rmi.AccessException;
import java.rmi.RemoteException;

/**
 * Checks the customer's password, then runs the op on the store: its value or its exception
 * goes back in the Result.
 */
final class TransferAgentServiceImpl implements TransferAgentService {
    private final Store store;

    TransferAgentServiceImpl(Store store) {
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    public <R> Result<R> submit(String customer, String password, Op<R> op)
            throws RemoteException {
        if (!store.authenticate(customer, password)) {
            throw new AccessException("unknown customer or wrong password: " + customer);
        }
        try {
            return Result.makeNormal((R) store.execute(customer, op));
        } catch (Exception e) {
            return Result.makeExceptional(e);
        }
    }
}
