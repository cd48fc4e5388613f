package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.platform.FileSystemMetrics;

import java.io.Serializable;

/**
 * Provides primitive implementation of the {@link FileSystemMetrics} interface.
 *  All the data is simple data types passed into the constructor.
 *  The instances are immutable and can be serialized.
 *  @see FileSystemMetrics
 */
public class FileSystemMetricsImpl implements FileSystemMetrics, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and set once, so an instance never changes after construction. Byte amounts are stored
     * without range checks, so zero or negative values pass through.
     */
    private final long spaceUsed;
    private final long spaceReferenced;

    /**
     * Creates a metrics object for a file system.
     * @param spaceUsed The total amount of space used by a file system.
     * @param spaceReferenced The total amount of space referenced by a file system.
     */
    public FileSystemMetricsImpl(long spaceUsed, long spaceReferenced) {
        this.spaceUsed = spaceUsed;
        this.spaceReferenced = spaceReferenced;
    }

    /**
     * Get the total amount of space used by the file system.
     * @return a long representing the amount of space used in bytes.
     */
    @Override
    public long getSpaceUsed() {
        return this.spaceUsed;
    }

    /**
     * Get the amount of space referenced by the file system.
     * @return a long representing the amount of space referenced in bytes.
     */
    @Override
    public long getSpaceReferenced() {
        return this.spaceReferenced;
    }
}
