/*
 * Serializable pair of a resource state and an associated value, created through make, which
 * requires a state; the value may be null.
 */
package com.sun.caroline.internal.rm.protocol;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class StateValuePair<S extends ResourceState, V> implements
        Serializable {
    private static final long serialVersionUID = 2L;

    private final S state;

    private final V value;

    public static <S0 extends ResourceState, V0> StateValuePair<S0, V0> make(
            S0 state, V0 value) {
        if (state == null)
            throw new NullPointerException();
        return new StateValuePair<S0, V0>(state, value);
    }

    private StateValuePair(S state, V value) {
        this.state = state;
        this.value = value;
    }

    public S getState() {
        return this.state;
    }

    public V getValue() {
        // Only a deserialized pair can get here with a null state, because make refuses one and
        // readObject lets a null state through only when the value is also null.
        if (this.state == null)
            throw new IllegalStateException();
        return this.value;
    }

    @Override
    public String toString() {
        return String.format("StateValuePair[%s,%s]", this.state, this.value);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        in.defaultReadObject();
        // A value without a state is refused; both fields null is allowed.
        if (this.state == null && this.value != null)
            throw new InvalidObjectException("XXX");
    }

}
