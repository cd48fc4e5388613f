package com.sun.caroline.internal.storageagent;

/**
 * Status info about a Storage Agent.
 */
public interface StorageAgentStatus
{
    /**
     * One record per file system this agent reports.
     */
    FileSystemData[] getFileSystems();

    long getSpaceAvailable();

    String getHostName();
}
