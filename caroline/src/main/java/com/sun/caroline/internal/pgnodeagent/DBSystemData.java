package com.sun.caroline.internal.pgnodeagent;

import java.io.Serializable;
import java.util.UUID;

/**
 * Serializable data object for PostgreSQL databases.
 *
 */
public class DBSystemData implements Serializable {
    
    /**
     * Version of the serialized form. Change it when the fields change incompatibly.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Enumeration of all pending operations
     */
    public enum Operation {
        CREATE,
        UPDATE,
        DESTROY
    };
    
    private PostgreSQLDatabaseConfiguration config; 
    private String zoneName;
    private Operation operation;
    private long sequenceNumber;
    
    
    /**
     * Both arguments are required. A new entry always starts as a pending CREATE with sequence
     * number -1 until setSequenceNumber is called.
     */
    DBSystemData(String zoneName, PostgreSQLDatabaseConfiguration config) {
        if (zoneName == null || config == null) {
            throw new IllegalArgumentException("Zone name and config cannot be null.");
        }
        this.zoneName = zoneName;
        this.config = config;
        operation = Operation.CREATE;
        sequenceNumber = -1;
    }

    /**
     *  Get UUID of database.
     * @return
     */
    public UUID getUUID() {
        return config.getUUID();
    }
    
    /**
     * Get database name.
     *  @return
     */
    public String getResourceName() {
        return config.getRegistrationName();
    }
    
    /**
     * Get database zone.
     * @return
     */
    public String getZoneName() {
        return zoneName;
    }

    /**
     * Get database configuration.
     * @return
     */
    public PostgreSQLDatabaseConfiguration getPostgreSQLDatabaseConfiguration() {
        return config;
    }

    /**
     * Unlike the constructor, this does not check for null.
     */
    void setPostgreSQLDatabaseConfiguration(PostgreSQLDatabaseConfiguration cfg) {
        config = cfg;
    }

    /**
     * Get sequence number for this entry
     * @return
     */
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Set sequence number for this entry.
     * @param sequenceNumber
     */
    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Return pending operation for database.
     * @return
     */
    public Operation getPendingOperation() {
        return operation;
    }

    /**
     * Set pending operation for database.
     * @param operation
     */
    public void setPendingOperation(Operation operation) {
        this.operation = operation;
    }
    
    @Override
    public String toString() {
        // Reads through config, so it needs a non-null configuration.
        return DBSystemData.class.getName() + " : " + getResourceName() + " : " + getUUID() + " : " + getPendingOperation();
    }
    
}
