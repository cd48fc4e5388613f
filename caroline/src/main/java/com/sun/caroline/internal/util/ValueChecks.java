/*
 * Static argument checks that return their input, so a caller can check and assign in one
 * expression; wrapForReadObject turns their failures into InvalidObjectException for
 * deserialization hooks.
 */
package com.sun.caroline.internal.util;

import com.sun.caroline.platform.ResourceName;

import java.io.InvalidObjectException;
import java.util.Map;

public class ValueChecks {
    /**
     * Throws even when called by reflection, so no instance ever exists.
     */
    private ValueChecks() {
        throw new AssertionError();
    }

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public static String checkQualified(String name) {
        if (!ResourceName.isQualified(checkNotNull(name))) {
            throw new IllegalArgumentException(name);
        }
        return name;
    }

    /**
     * Each element must be non-null and castable to type; the first failure throws
     * NullPointerException or ClassCastException, and an empty collection passes.
     */
    public static <E, C extends Iterable<? extends E>> C checkElements(C c, Class<E> type) {
        for(Object o : c) {
            type.cast(checkNotNull(o));
        }
        return c;
    }

    /**
     * Applies the same null and type test to every key and every value.
     */
    public static <E, C extends Map<? extends E, ? extends E>> C checkEntries(C c, Class<E> type) {
        for(Map.Entry entry : c.entrySet()) {
            type.cast(checkNotNull(entry.getKey()));
            type.cast(checkNotNull(entry.getValue()));
        }
        return c;
    }

    public static void wrapForReadObject(Runnable runnable)
        throws InvalidObjectException {

        try {
            runnable.run();
        }
        catch(RuntimeException e) {
            // Only these two kinds are wrapped, keeping the original as cause; others, such as
            // ClassCastException from checkElements, propagate unchanged.
            if (e instanceof IllegalArgumentException ||
                    e instanceof NullPointerException) {
                InvalidObjectException ioe =
                    new InvalidObjectException(e.getMessage());
                ioe.initCause(e);
                throw ioe;
            }

            throw e;
        }
    }
}
