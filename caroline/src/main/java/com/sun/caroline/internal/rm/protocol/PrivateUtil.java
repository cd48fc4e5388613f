package com.sun.caroline.internal.rm.protocol;

import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.ServerException;

/**
 * Helpers that rethrow an exception received from the grid on the client side.
 */
final class PrivateUtil {

    private PrivateUtil() {
        // Never returns, so no instance can be made, not even through reflection.
        throw new AssertionError();
    }

    /**
     * Appends the caller's stack, from the frame that called this method on, to the exception's
     * own (grid side) stack trace, so that both show where it came from.
     */
    static void appendStackTrace(Throwable t) {
        StackTraceElement[] remote = t.getStackTrace();
        // The first frame of this new Throwable is appendStackTrace itself, which is why copying
        // starts at index 1.
        StackTraceElement[] local = new Throwable().getStackTrace();
        // For example 3 grid frames and 5 local ones give 3 + 5 - 1 = 7 frames, with the grid
        // frames first.
        StackTraceElement[] all = new StackTraceElement[remote.length + local.length - 1];
        System.arraycopy(remote, 0, all, 0, remote.length);
        System.arraycopy(local, 1, all, remote.length, local.length - 1);
        t.setStackTrace(all);
    }

    /**
     * Throws t as the first of the given types that it is an instance of. An unchecked t that is
     * none of them is thrown as it is. A checked one is wrapped in a ServerException when that is
     * one of the types, and else in an UndeclaredThrowableException.
     */
    static <X1 extends Throwable, X2 extends Throwable, X3 extends Throwable,
            X4 extends Throwable, X5 extends Throwable, X6 extends Throwable>
    void throwException(Throwable t, Class<X1> x1, Class<X2> x2, Class<X3> x3,
                        Class<X4> x4, Class<X5> x5, Class<X6> x6)
        throws X1, X2, X3, X4, X5, X6 {
        if (x1.isInstance(t)) throw x1.cast(t);
        if (x2.isInstance(t)) throw x2.cast(t);
        if (x3.isInstance(t)) throw x3.cast(t);
        if (x4.isInstance(t)) throw x4.cast(t);
        if (x5.isInstance(t)) throw x5.cast(t);
        if (x6.isInstance(t)) throw x6.cast(t);
        // Reached only when none of the six types matched t.
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        ServerException se = new ServerException("exception from grid: " + t,
                                                 (t instanceof Exception) ? (Exception) t : null);
        // When se matches one of the types, the recursive call throws it and never returns here.
        // When none matches, the checked t is wrapped instead.
        for (Class<?> x : new Class<?>[] {x1, x2, x3, x4, x5, x6}) {
            if (x.isInstance(se)) {
                throwException(se, x1, x2, x3, x4, x5, x6);
            }
        }
        throw new UndeclaredThrowableException(t);
    }
}
