/*
 * Checked exception pairing a non-null Exception cause with the resource state it arose against.
 * Each throwCause overload pads its arguments with Error.class and ends in the five-class version.
 * That version passes the cause and the classes to PrivateUtil to be rethrown.
 */
package com.sun.caroline.internal.rm.protocol;

public class WrappedException extends Exception {
    private static final long serialVersionUID = 2L;

    private final ResourceState state;

    public WrappedException(Exception ex, ResourceState state) {
        // super must be the first statement, so the null checks run after the cause is set; a null
        // argument still makes construction fail.
        super(ex);
        if (ex == null || state == null)
            throw new NullPointerException();
        this.state = state;
    }

    @Override
    public Exception getCause() {
        // The cast holds because the constructor takes only an Exception as cause and rejects
        // null.
        return (Exception) super.getCause();
    }

    public ResourceState getState() {
        return this.state;
    }

    public <X extends Throwable> void throwCause(Class<X> X) throws X {
        throwCause(X, Error.class, Error.class, Error.class, Error.class);
    }

    public <X1 extends Throwable, X2 extends Throwable> void throwCause(
            Class<X1> X1, Class<X2> X2) throws X1, X2 {
        throwCause(X1, X2, Error.class, Error.class, Error.class);
    }

    public <X1 extends Throwable, X2 extends Throwable, X3 extends Throwable> void throwCause(
            Class<X1> X1, Class<X2> X2, Class<X3> X3) throws X1, X2, X3 {
        throwCause(X1, X2, X3, Error.class, Error.class);
    }

    public <X1 extends Throwable, X2 extends Throwable, X3 extends Throwable, X4 extends Throwable> void throwCause(
            Class<X1> X1, Class<X2> X2, Class<X3> X3, Class<X4> X4)
            throws X1, X2, X3, X4 {
        throwCause(X1, X2, X3, X4, Error.class);
    }

    public <X1 extends Throwable, X2 extends Throwable, X3 extends Throwable, X4 extends Throwable, X5 extends Throwable> void throwCause(
            Class<X1> X1, Class<X2> X2, Class<X3> X3, Class<X4> X4, Class<X5> X5)
            throws X1, X2, X3, X4, X5 {
        // Both calls receive the same cause, first to have its stack trace appended, then to be
        // thrown against the five classes plus Error.
        PrivateUtil.appendStackTrace(getCause());
        PrivateUtil.throwException(getCause(), X1, X2, X3, X4, X5, Error.class);
    }

}
