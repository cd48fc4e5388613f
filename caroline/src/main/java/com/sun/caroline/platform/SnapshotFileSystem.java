package com.sun.caroline.platform;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

/**
 * A read-only snapshot of a file system established at 
 * a moment in time.<br>
 * <p>
 * A snapshot file system is created when a clone action is
 * applied to an existing <tt>BaseFileSystem</tt>.
 * The clone action allows a clone name to be ascribed and
 * a <tt>BaseFileSystemConfiguration</tt> to be applied.
 * The <tt>BaseFileSystemConfiguration</tt> of the clone
 * does not have to match the configuration of its parent.
 * <p>
 * Once instantiated the snapshot file system is independent 
 * of its parent.
 * <p>
 * Although the snapshot file system is independent of its 
 * parent there are some behaviours which tie it to its
 * parent. The key issue is what happens when its parent file
 * system attempt to delete itself if it has active clones.
 * There are 2 possible solutions here:<br>
 * <ol><li>Prevent the parent deleting and report an exception
 * <li>Permit the parent to delete and collapse the snapshot
 *     file system to ensure it can run autonomously.
 * </ol>
 * There is currently no method available to clients that can 
 * remove the tie between the clone and the parent at any other
 * point.
 */


public interface SnapshotFileSystem extends FileSystem {

    /**
     * This represents the EventType generated when by the parent of 
     * this snapshot file system is deleted.
     */
  
    public static final Event.Type PARENT_CHANGE = new Event.Type("parent-change-event");


    /**
     * This represents the EventType generated when by the a new clone is
     * created from this snapshot file system.
     */
  
    public static final Event.Type CLONE_CHANGE = new Event.Type("clone-change-event");


    /**
     * Creates a BaseFileSystem based on the snapshot filesystem.
     * <p>
     * This operation may only be applied to a <tt>SNAPSHOT_CAPABLE</tt> 
     * BaseFileSystem. 
     * @param name Fully qualified name for new filesystem
     * @param configuration Instance of a BaseFileSystemConfiguration
     * @return an instance of a BaseFileSystem
     * @throws StorageManagementException If the action to create the 
     *	clone fails.
     */

    BaseFileSystem createClone(String name, BaseFileSystemConfiguration configuration)
	throws RemoteException, DuplicateNameException, NoSuchObjectException, StorageManagementException;


    /**
     * Get a collection of current clones
     *
     * @return A collection of <tt>UUID</tt>s of clones 
     */

    Collection<UUID> getClones();


    /**
     * Get the unique <tt>UUID</tt> ofSnapshotFileSystem's parent.
     *
     * @return the parent name of the SnapshotFileSystem instance.
     */

    UUID getParent();

    
    /**
     * Rollback the parent filesystem to this snapshot.
     *
     * @throws StorageManagementException if the action is not allowed.
     */

    void rollbackParent() throws RemoteException, NoSuchObjectException, StorageManagementException;


    /**
     * Get the current SnapshotFileSystemConfiguration of this snapshot file system.
     *
     * @return a SnapshotFileSystemConfiguration instance.
     */
    
    SnapshotFileSystemConfiguration getConfiguration();
    
    
    /**
     * Apply a new configuration to a Caroline FileSystem instance.
     * Both the old and the new configuration values are included.
     * If the operation fails the configuration will not have been
     * applied to the instance.
     *
     * @param configuration A instance of a SnapshotFileSystemConfiguration.
     * @throws StorageManagementException  if the configuration specified is invalid.
     */
    void changeConfiguration(SnapshotFileSystemConfiguration configuration) throws NoSuchObjectException, RemoteException, StorageManagementException;
    

    }
