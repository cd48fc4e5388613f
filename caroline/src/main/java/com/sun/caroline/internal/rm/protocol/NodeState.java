/*
 * Serializable record of one host: its name, its total and free zone counts, and the process
 * registrations on it. The process collection is copied into a private ArrayList at construction,
 * at deserialization and on every get, so no caller shares it. Null elements are rejected on both
 * entry paths.
 */
package com.sun.caroline.internal.rm.protocol;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public final class NodeState implements Serializable {

    private static final long serialVersionUID = 2L;

    private final String hostName;

    private final int totalZones;

    private final int freeZones;

    /**
     * Not final, so that readObject can replace the deserialized collection with its own copy.
     */
    private Collection<ProcessRegistrationState> processes;

    public NodeState(String hostName, int totalZones, int freeZones,
            Collection<ProcessRegistrationState> processes) {
        if ((hostName == null) || (processes == null)) {
            throw new NullPointerException();
        }
        this.hostName = hostName;
        this.totalZones = totalZones;
        this.freeZones = freeZones;
        this.processes = new ArrayList<ProcessRegistrationState>(processes);
        // The copy is checked rather than the argument, so a null element fails after copying; for
        // example, a list [p, null] throws NullPointerException.
        if (this.processes.contains(null)) {
            throw new NullPointerException();
        }
    }

    public String getHostName() {
        return hostName;
    }

    public int getTotalZones() {
        return totalZones;
    }

    public int getFreeZones() {
        return freeZones;
    }

    public Collection<ProcessRegistrationState> getProcesses() {
        return new ArrayList<ProcessRegistrationState>(processes);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if ((hostName == null) || (processes == null)) {
            throw new InvalidObjectException("XXX");
        }
        processes = new ArrayList<ProcessRegistrationState>(processes);
        if (processes.contains(null)) {
            throw new InvalidObjectException("XXX");
        }
    }
}
