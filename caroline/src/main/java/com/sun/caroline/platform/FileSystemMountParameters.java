package com.sun.caroline.platform;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * A set of parameters for mounting {@link FileSystem} resources
 */
public class FileSystemMountParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    private final UUID uuid;
    private final String mountPoint;
    private final String mountOptions;

    /**
     * Constructs an instance of this class with an associated mount point and a default set of mount options
     * @param uuid the UUID of the <code>FileSystem</code> to mount
     * @param mountPoint the mount point for the <code>FileSystem</code>
     */
    public FileSystemMountParameters(UUID uuid, String mountPoint) {
        // Default options are the empty string, not null.
        this(uuid, mountPoint, "");
    }

    /**
     * Constructs an instance of this class with an associated mount point and a set of mount options
     * @param uuid the UUID of the <code>FileSystem</code> to mount
     * @param mountPoint the mount point for the <code>FileSystem</code>
     * @param mountOptions the mount options for the <code>FileSystem</code>
     */
    public FileSystemMountParameters(UUID uuid, String mountPoint, String mountOptions) {
        // All three arguments are checked before any field is set, so a rejected call leaves
        // nothing half-built.
        if(uuid == null)
            throw new NullPointerException("uuid can not be null");
        if(mountOptions == null)
            throw new NullPointerException("mountOptions can not be null");
        if(mountPoint == null)
            throw new NullPointerException("mountPoint can not be null");

        this.uuid = uuid;
        // mount point is just the final directory name - for example, in
        // /mnt/base/foo/bar, mount point is "bar" and the base is /mnt/base/foo.
        if(mountPoint.contains("/"))
            throw new IllegalArgumentException("mountPoint is a path, not a directory name (" + mountPoint + ")");
        // Only a bare name such as "bar" reaches this line. "foo/bar" was rejected above.
        this.mountPoint = mountPoint;
        this.mountOptions = mountOptions;
    }

    /**
     * Returns the {@link Resource#getUUID UUID} of the {@link FileSystem} to be mounted
     * @return the {@link Resource#getUUID UUID} of the {@link FileSystem} to be mounted
     */
    public UUID getUUID() {
        return uuid;
    }

    /**
     * Returns the mount point for the file system.
     *
     * <p>Note that this is a simple name, not a path, so any host will place it relative to some chosen
     * base directory. For example, for an absolute mount point of <code>/mnt/base/foo/bar</code>,
     * <code>getMountPoint()</code> will return <code>bar</code>.
     *
     * <p>The base directory from which the mount point is realised will be
     * chosen by the underlying implementation, so each mount point should be
     * chosen so that it is not likely to conflict with other mount points
     * for other volumes a customer may use.
     *
     * <p>For example, for a unix operating system, mount points may be
     * <code>/mnt/base/foo</code> and <code>/mnt/base/bar</code>.
     * @return the directory name used for mounting this <code>FileSystem</code>
     */
    public String getMountPoint() {
        return mountPoint;
    }

    /**
     * Returns the mount options for the file system.<p>
     * <i>Currently the format is platform specific.</i>
     * @return the mount options for the file system
     */
    public String getMountOptions() {
        return mountOptions;
    }

    /**{@inheritDoc}*/
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        // Comparing getClass means a subclass instance never equals a base instance, which keeps
        // equals symmetric.
        if((obj == null) || (getClass() != obj.getClass()))
            return false;

        FileSystemMountParameters other = (FileSystemMountParameters)obj;

        return uuid.equals(other.uuid) && mountPoint.equals(other.mountPoint)
            && mountOptions.equals(other.mountOptions);
    }

    /**{@inheritDoc}*/
    public int hashCode() {
        // XOR of the same three fields that equals compares, so equal objects hash equally.
        return uuid.hashCode() ^ mountPoint.hashCode() ^ mountOptions.hashCode();
    }
    
    /**
     * Runs when the stream has no data for this class. An instance without a UUID and mount point
     * must not exist.
     */
    private void readObjectNoData()
        throws InvalidObjectException {

        throw new InvalidObjectException("FileSystemMountParameters should always have data");
    }

    /**
     * The constructor is skipped during deserialization, so the null checks and the no-'/' rule
     * are repeated here.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        
        in.defaultReadObject();    
        
        if (mountPoint == null) {
            throw new InvalidObjectException("null mountPoint field");
        }
        
        if (uuid == null) {
            throw new InvalidObjectException("null uuid field");
        }
        
        if(mountPoint.contains("/")) {
            throw new InvalidObjectException("mountPoint is a path, not a directory name (" + mountPoint + ")");
        }
    }

    public String toString()
    {
        // getClass() prints as "class " followed by the full class name.
        return getClass() + " file system:" + uuid + " mount point:" +
            mountPoint + " options:" + mountOptions;
    }
}
