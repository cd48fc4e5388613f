package com.sun.caroline.internal.pgnodeagent;

/**
 * Local interface for monitoring status of local PostgreSQL Database Agent
 * remote object
 *
 */
public interface PostgreSQLDBAgentStatus {
    /**
     * Return number of unused zones.
     * @return
     */
    int getFreeZones();

    /**
     * Get database system data.
     * @return
     */
    DBSystemData[] getDBSystemData();

    /**
     * Get host name.
     * @return
     */
    String getHostName();
}
