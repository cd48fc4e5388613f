package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.FileSystemMountParameters;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessOutcome;
import com.sun.caroline.platform.RunState;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * State snapshot of a process registration; only incarnationNumber is checked, other fields may be
 * null.
 */
public final class ProcessRegistrationState extends ResourceState {
    private static final long serialVersionUID = 2L;

    private final RunState runState;
    private final long incarnationNumber;
    private final boolean destroyPending;
    private final boolean stuck;
    private final ProcessConfiguration registrationConfiguration;
    private final ProcessConfiguration incarnationConfiguration;
    private final ProcessOutcome processOutcome;
    private final Collection<FileSystemMountParameters> mountedFileSystems;

    /**
     * Make a state object from the given parameters.
     *
     * @param nativeName the native name of the object.
     * @param uuid the uuid of the object.
     * @param sequenceNumber the sequence number identifying the state
     * of the object at some instant in time.
     * @param runState the run state of the object.
     * @param incarnationNumber the non-negative incarnation number.
     * @param incarnationConfiguration the deployment configuration for this incarnation
     * @param processOutcome the outcome of the process, may be null
     */
    public ProcessRegistrationState(
            String nativeName,
            UUID uuid,
            long sequenceNumber,
            RunState runState,
            long incarnationNumber,
            boolean destroyPending,
            boolean stuck,
            ProcessConfiguration registrationConfiguration,
            ProcessConfiguration incarnationConfiguration,
            ProcessOutcome processOutcome,
            Collection<FileSystemMountParameters> mountedFileSystems
    ) {
        super(nativeName, uuid, sequenceNumber);
        // Zero is allowed here, unlike ProcessContextState, which requires at least 1.
        if (incarnationNumber < 0)
            throw new IllegalArgumentException();

        this.runState = runState;
        this.incarnationNumber = incarnationNumber;
        this.destroyPending = destroyPending;
        this.stuck = stuck;
        this.registrationConfiguration = registrationConfiguration;
        this.incarnationConfiguration = incarnationConfiguration;
        this.processOutcome = processOutcome;
        // The collection is stored as given, so later changes by the caller show through; only the
        // getter copies it.
        this.mountedFileSystems = mountedFileSystems;
    }

    public RunState getRunState() {
        return runState;
    }

    public long getIncarnationNumber() {
        return incarnationNumber;
    }

    public boolean isDestroyPending() {
        return destroyPending;
    }

    public boolean isStuck() {
        return stuck;
    }

    public ProcessConfiguration getRegistrationConfiguration() {
        return registrationConfiguration;
    }

    public ProcessConfiguration getIncarnationConfiguration() {
        return incarnationConfiguration;
    }

    public ProcessOutcome getProcessOutcome() {
        return processOutcome;
    }

    public Collection<FileSystemMountParameters> getMountedFileSystems() {
        // Returns a fresh HashSet so callers cannot change the stored collection; a null
        // collection stays null.
        return mountedFileSystems != null ? new HashSet<>(mountedFileSystems) : null;
    }

    // --- Methods for serialization follow this point ---

    /**
     * Read this object back from the stream and check the incarnation number.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Only the incarnation number is checked after reading; null fields are accepted as the
        // constructor accepts them.
        in.defaultReadObject();

        if (incarnationNumber < 0)
            throw new InvalidObjectException("XXX");
    }
}
