package com.sun.caroline.platform;

import java.util.UUID;

/**
 * Acts as a basis for all fo the returned states that are
 * obtained for the resources.
 */

public interface ResourceState {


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
     * Get the total number of mutations that have been applied to the state
     * of the resource represented by this instance.
     *
     * @return a sequence number
     */

    long getSequenceNumber();

}
