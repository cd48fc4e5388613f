/*
 * Checks how Result and WrappedException rethrow an exception from the grid on the client. When it
 * matches one of the passed types it is thrown as that type. A checked exception that matches none
 * comes out as a ServerException or an UndeclaredThrowableException. An unchecked one is thrown
 * unchanged.
 */
package com.sun.caroline.internal.rm.protocol;

import static org.junit.Assert.*;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.RunStateException;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.ServerException;
import java.util.UUID;
import org.junit.Test;

public class ResultTest {

    @Test
    public void getOrThrowMapsTheGridsException() throws Exception {
        // A normal result returns its value and throws nothing.
        assertEquals("x", Result.makeNormal("x").getOrThrow());

        DuplicateNameException dne = new DuplicateNameException("taken", UUID.randomUUID());
        // The frame count before the rethrow, so the assertion below can show that the client's
        // frames were appended.
        int gridFrames = dne.getStackTrace().length;
        try {
            Result.makeExceptional(dne).getOrThrow(DuplicateNameException.class);
            fail();
        } catch (DuplicateNameException e) {
            // The very same instance is rethrown, not a copy.
            assertSame(dne, e);
            // the client's own frames follow the grid's
            assertTrue(e.getStackTrace().length > gridFrames);
        }
        // a checked exception none of the types allow comes as a ServerException
        try {
            Result.makeExceptional(new IOException("disk")).getOrThrow(DuplicateNameException.class);
            fail();
        } catch (ServerException e) {
            // The ServerException carries the original IOException as its cause.
            assertEquals("disk", e.getCause().getMessage());
        }
        // unchecked ones pass as they are
        try {
            Result.makeExceptional(new IllegalStateException("bad")).getOrThrow();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("bad", e.getMessage());
        }
    }

    @Test
    public void throwCauseMapsTheWrappedException() throws Exception {
        ResourceState state = new ProcessRegistrationState("c@:/p", UUID.randomUUID(), 1, null,
                                                           0, false, false, null, null, null, null);
        WrappedException w = new WrappedException(new RunStateException("stopped"), state);
        try {
            // RunStateException matches the second type passed, so it is thrown as itself.
            w.throwCause(DuplicateNameException.class, RunStateException.class);
            fail();
        } catch (RunStateException e) {
            assertEquals("stopped", e.getMessage());
        }
        // none of the types: no ServerException slot, so it is undeclared
        try {
            w.throwCause(DuplicateNameException.class);
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof RunStateException);
        }
    }
}
