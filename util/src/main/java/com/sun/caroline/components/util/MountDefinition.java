package com.sun.caroline.components.util;

/**
 * This class represents an entry of the <code>MountParameter</code> array of a process configuration.
 * It contains a file system / mount point pair.
 * MountDefinitions are loaded locally and translated into FileSystemParameters
 * on the grid.
 */
public class MountDefinition {

    String name;
    String mount;

    /**
     * Construct a file system mount point.
     * 
     * @param fsName a valid file system name
     * @param fsMount a valid mount point in the context of the process
     */
    public MountDefinition(String fsName, String fsMount) {
        // Empty names and mount points are rejected because start looks the name up on the grid
        // and mounts at the given point.
        if (fsName == null || fsName.equals(""))
        {
            throw new IllegalArgumentException("The file system name must contain a valid string.");
        }

        if (fsMount == null || fsMount.equals(""))
        {
            throw new IllegalArgumentException("The file system mount point must contain a valid string.");
        }

        this.name = fsName;
        this.mount = fsMount;
    }

    /**
     * Get the file system name for this mount definition.
     * 
     * @return String the file system name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the file system mount point for this mount definition.
     * 
     * @return String the file system mount point
     */
    public String getMount() {
        return mount;
    }

}
