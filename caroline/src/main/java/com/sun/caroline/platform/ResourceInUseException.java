package com.sun.caroline.platform;

import java.util.UUID;

/**
 * Thrown when an action cannot be completed because a resource 
 * is currently being used by another Caroline resource.
 * <p>
 * Typical conditions where this exception occurs are:<br>
 * <ul>
 * <li> A FileSystem is attempted to delete but Processes are still 
 *    running against it
 * <li> A FileSystem is attached to a Process before it is deleted
 * </ul>
 */

public class ResourceInUseException extends Exception {

    /**
     * UUID of the resource that blocks the action. It may be null, since the constructor stores
     * whatever it is given.
     */
    private final UUID inUse;

    /**
     * Create the exception.
     *
     * @param msg The error message associated with this exception.
     * @param inUse The UUID of the Caroline resource that is in use.
     */

    public ResourceInUseException(String msg, UUID inUse) {
	super(msg);
	this.inUse = inUse;
    }


    /**
     * Get the UUID of the resource that is currently in use.
     *
     * @return UUID Of the in use Caroline resource
     */

    public UUID getInUse() {
	return inUse;
    }

}
