package com.sun.caroline.platform;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

/**
* The <tt>Resource</tt> interface represents abstract entities that may be
* allocated to service the operation of infrastructure components. Each
* resource has a unique name and UUID.
*
* In addition to the name and UUID this interface supplies support methods
* that enables the resource configuration status to be synchronized across 
* the grid and to subscribe to state change events.
* <p>
* <tt>Resource</tt> instances must define equals and hashCode methods
* that apply to the entity represented by the instance such that
* two <tt>Resource</tt> handles for the same entity are equivalent.
*/


public interface Resource extends GridReference {

    /**
     * Kinds of resource the platform models. Base and snapshot file systems have their own
     * constants alongside the general FILE_SYSTEM kind.
     */
    public static enum Type {
        PROCESS_REGISTRATION,
        FILE_SYSTEM,
        BASE_FILE_SYSTEM,
        SNAPSHOT_FILE_SYSTEM,
        NETWORK,
        NETWORK_ADDRESS,
        NETWORK_SETTING,
        POSTGRESQL_DATABASE,
        HOST_NAME_BINDING
        };


    /**
     * Get the unique name for this resource.
     *
     * @return the name of the resource
     */

    String getName();


    /**
     * Get the unique UUID for this resource.
     *
     * @return The unique UUID for this resource.
     */

    UUID getUUID();


    /**
     * Ensure that all cached data for this resource is up-to-date.
     *
     * @throws RemoteException if a failure occurs while communicating with the
     * infrastructure.
     * @throws NoSuchObjectException if this resource is no longer available.
     */

    void refresh() throws RemoteException, NoSuchObjectException;


    /**
     * Get the total number of mutations that have been applied to the state
     * of the resource represented by this instance.
     *
     * @return a sequence number
     */

    long getSequenceNumber();


    /**
     * Open a new event stream configured to report changes to this Resource.
     *
     * @param events set of event types to receive
     *
     * @return a new EventStream instance
     *
     * @throws RemoteException if an infrastructure failure occurs
     */

    EventStream openEventStream(Collection<Event.Type> events) throws RemoteException;


    /**
     * Event types that can be passed to openEventStream. Interface fields are implicitly public
     * static final, so every implementation shares these three instances. They are created once,
     * when the interface is initialized.
     */
    public static final Event.Type CREATION = new Event.Type("creation-event");
    public static final Event.Type DESTRUCTION = new Event.Type("destruction-event");
    public static final Event.Type CONFIGURATION_CHANGE = new Event.Type("configuration-change-event");

    }
