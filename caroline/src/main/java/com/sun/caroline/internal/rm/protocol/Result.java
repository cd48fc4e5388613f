/*
 * Serializable outcome of a call: either a value or a throwable, built only through the two
 * factories. Callers unwrap it with getOrThrow, and every overload funnels into the three-class
 * version. When a throwable is stored, that version hands it to PrivateUtil together with the
 * caller's exception classes and ServerException. Otherwise it returns the value.
 */
package com.sun.caroline.internal.rm.protocol;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.ServerException;

public final class Result<R> implements Serializable {
    private static final long serialVersionUID = 2L;

    private final R result;

    private final Throwable exception;

    public static <R0> Result<R0> makeNormal(R0 result) {
        return new Result<R0>(result, null);
    }

    /**
     * Null is refused, so an exceptional result always carries a throwable. makeNormal accepts
     * null, so a null value with no exception counts as normal.
     */
    public static <R0> Result<R0> makeExceptional(Throwable exception) {
        if (exception == null)
            throw new NullPointerException();
        return new Result<R0>(null, exception);
    }

    private Result(R result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    public R getResult() {
        return this.result;
    }

    public Throwable getException() {
        return this.exception;
    }

    public R getOrThrow() throws ServerException {
        // Error.class fills the unused slots. Error is unchecked, so binding a type parameter to
        // it adds nothing to the throws clause.
        return getOrThrow(Error.class, Error.class, Error.class);
    }

    public <X extends Throwable> R getOrThrow(Class<X> X)
            throws ServerException, X {
        return getOrThrow(X, Error.class, Error.class);
    }

    public <X1 extends Throwable, X2 extends Throwable> R getOrThrow(
            Class<X1> X1, Class<X2> X2) throws ServerException, X1, X2 {
        return getOrThrow(X1, X2, Error.class);
    }

    public <X1 extends Throwable, X2 extends Throwable, X3 extends Throwable> R getOrThrow(
            Class<X1> X1, Class<X2> X2, Class<X3> X3)
            throws ServerException, X1, X2, X3 {
        if (this.exception != null) {
            PrivateUtil.appendStackTrace(this.exception);
            PrivateUtil.throwException(this.exception, X1, X2, X3,
                    ServerException.class, Error.class, Error.class);
        }
        return this.result;
    }

    @Override
    public String toString() {
        return String.format("Result[%s:%s]",
                this.exception == null ? "normal" : "exceptional",
                this.exception == null ? this.result : this.exception);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        // Both fields null is accepted and reads back as a normal result with a null value; only a
        // value together with an exception is refused.
        if (this.result != null && this.exception != null)
            throw new InvalidObjectException("XXX");
    }

}
