/*
 * Holds an immutable, serializable snapshot of one process incarnation: its registration name,
 * UUID, the configuration it runs with, its incarnation number and the outcome of the previous
 * incarnation. The constructor and readObject apply the same rules, so an object built directly
 * and one read from a stream both satisfy them: incarnation numbers start at 1, the name, UUID and
 * configuration are non-null, and only incarnation 1 may lack a previous outcome.
 */
package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessOutcome;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.UUID;

public final class ProcessContextState implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String registrationName;
    private final ProcessConfiguration incarnationConfiguration;
    private final UUID uuid;
    private final long incarnationNumber;
    private final ProcessOutcome outcome;

    public ProcessContextState(String registrationName,
            UUID uuid,
            ProcessConfiguration incarnationConfiguration,
            long incarnationNumber,
            ProcessOutcome previousProcessOutcome) {

        // Incarnation numbers are 1-based: 0 and every negative value are rejected, and this check
        // runs before the null checks.
        if (incarnationNumber<1)
            throw new IllegalArgumentException("incarnationNumber must be non-negative");

        if (registrationName==null)
            throw new NullPointerException("registrationName must be non-null");

        if (uuid==null)
            throw new NullPointerException("uuid must be non-null");

        if (incarnationConfiguration==null)
            throw new NullPointerException("incarnationConfiguration must be non-null");

        // Incarnation 1 has no predecessor, so a null previous outcome is allowed there; for any
        // later incarnation, such as 2, an outcome must be given.
        if (incarnationNumber!=1 && previousProcessOutcome==null)
            throw new NullPointerException("If incarnationConfiguration is not 1, previousProcessOutcome must be non-null");

        this.registrationName = registrationName;
        this.uuid = uuid;
        this.incarnationConfiguration = incarnationConfiguration;
        this.incarnationNumber = incarnationNumber;
        this.outcome = previousProcessOutcome;

    }

    public String getRegistrationName() {
        return registrationName;
    }

    public ProcessConfiguration getIncarnationConfiguration() {
        return incarnationConfiguration;
    }

    public UUID getUUID() {
        return uuid;
    }

    public long getIncarnationNumber() {
        return incarnationNumber;
    }

    public ProcessOutcome getPreviousProcessOutcome() {
        return outcome;
    }

    /**
     * Read this object back from the input stream and check its fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default deserialization fills the final fields straight from the stream without running
        // the constructor, so each constructor check is repeated here to reject stream data that
        // breaks them.
        in.defaultReadObject();

        if (incarnationNumber<1)
            throw new InvalidObjectException("incarnationNumber must be positive");

        if (registrationName==null)
            throw new InvalidObjectException("registrationName must be non-null");

        if (uuid==null)
            throw new InvalidObjectException("uuid must be non-null");

        if (incarnationConfiguration==null)
            throw new InvalidObjectException("incarnationConfiguration must be non-null");

        if (incarnationNumber!=1 && outcome==null)
            throw new InvalidObjectException("If incarnationConfiguration is not 1, previousProcessOutcome must be non-null");

    }

}
