/*
 * Serializable record of one file system's identity, space figures and lineage (the origin and
 * parent UUIDs), as returned by StorageAgent operations. The package-private constructor sets
 * every field once and the class has no setters, only getters. Quota, reservation and the
 * read-only flag are not kept as separate fields. They are folded into a
 * BaseFileSystemConfiguration built in the constructor and exposed through getConfiguration.
 */
package com.sun.caroline.internal.storageagent;

import com.sun.caroline.platform.BaseFileSystemConfiguration;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class FileSystemData
    implements Serializable
{
    /**
     * Fixed serialVersionUID keeps serialized instances readable across builds; it must change if
     * the serialized field layout changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private UUID uuid;
    private String resourceName;
    private String nfsResource;
    private Date creationDate;
    private long spaceReferenced;
    private long spaceUsed;
    private long spaceAvailable;
    private UUID origin;
    private UUID parent;
    private BaseFileSystemConfiguration config;

    FileSystemData(
        UUID uuid,
        String resourceName,
        String nfsResource,
        Date creationDate,
        long spaceReferenced,
        long spaceUsed,
        long spaceAvailable,
        UUID origin,
        UUID parent,
        long quota,
        long reservation,
        boolean readOnly)
    {
        this.uuid = uuid;
        // A null name becomes "unknown", so getResourceName never returns null; nfsResource,
        // creationDate, origin and parent are stored as given and may be null.
        this.resourceName = (resourceName != null ? resourceName : "unknown");
        this.nfsResource = nfsResource;
        this.creationDate = creationDate;
        this.spaceReferenced = spaceReferenced;
        this.spaceUsed = spaceUsed;
        this.spaceAvailable = spaceAvailable;
        this.origin = origin;
        this.parent = parent;
        // The three configuration arguments are consumed here, and toString and getConfiguration
        // read them back only through config.
        config = new BaseFileSystemConfiguration(quota, reservation, readOnly);
    }

    public UUID getUUID()
    {
        return uuid;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public String getNFSResource()
    {
        return nfsResource;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public long getSpaceReferenced()
    {
        return spaceReferenced;
    }

    public long getSpaceUsed()
    {
        return spaceUsed;
    }

    public long getSpaceAvailable()
    {
        return spaceAvailable;
    }

    public UUID getOrigin()
    {
        return origin;
    }

    public UUID getParent()
    {
        return parent;
    }

    public BaseFileSystemConfiguration getConfiguration()
    {
        return config;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Only uuid is converted with an explicit toString call, so a null uuid throws
        // NullPointerException here. The other nullable fields print as "null" through append.
        sb.append("UUID:").append(uuid.toString()).append(",  ");
        sb.append("Name: ").append(resourceName).append(",  ");
        sb.append("NFS: ").append(nfsResource).append(",  ");
        sb.append("Date: ").append(creationDate).append(",  ");
        sb.append("Ref: ").append(spaceReferenced).append(",  ");
        sb.append("Used: ").append(spaceUsed).append(",  ");
        sb.append("Avail: ").append(spaceAvailable).append(",  ");
        sb.append("Origin: ").append(origin).append(",  ");
        sb.append("Parent: ").append(parent).append(",  ");
        sb.append("Quota: ").append(config.getQuota()).append(",  ");
        sb.append("Reserv: ").append(config.getReservation()).append(",  ");
        sb.append("ReadOnly: ").append(config.isReadOnly());
        return sb.toString();
    }
}
