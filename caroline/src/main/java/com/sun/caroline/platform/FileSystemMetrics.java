package com.sun.caroline.platform;

/**
 * This interface represents the Metrics on a FileSystem.
 *
 */
public interface FileSystemMetrics {
    /**
     * Returns the total space used by this FileSystem minus
     * any snapshot obligations.
     *
     * @return The total space used by this FileSystem in bytes.
     */
    public long getSpaceUsed();

    /**
     * Returns the total space referenced by this FileSystem including
     * any snapshot obligations.
     *
     * @return The total space referenced by this FileSystem including
     *         any snapshot obligations in bytes.
     */
    public long getSpaceReferenced();


}
