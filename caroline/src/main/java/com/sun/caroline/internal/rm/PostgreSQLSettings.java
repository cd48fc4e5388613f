/*
 * Serializable, cloneable holder for the JDBC URL, host, port, database name and connection
 * properties used to reach a PostgreSQL database. Values are stored as given and read back through
 * the getters.
 */
package com.sun.caroline.internal.rm;

import java.io.Serializable;
import java.util.Properties;

/**
 * A holder for PostgreSQL JDBC connection settings.
 */
public class PostgreSQLSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
	
    private String jdbcConnectionURL;
    private String jdbcConnectionHost;
    private String jdbcConnectionPort;
    private String jdbcDatabaseName;
    private Properties jdbcConnectionProperties;

    /**
     * Create a new instance with the given settings.
     */
    public PostgreSQLSettings(String jdbcConnectionURL,
                              String jdbcConnectionHost,
                              String jdbcConnectionPort,
                              String jdbcDatabaseName,
                              Properties jdbcConnectionProperties) {
        this.jdbcConnectionURL = jdbcConnectionURL;
        this.jdbcConnectionHost = jdbcConnectionHost;
        this.jdbcConnectionPort = jdbcConnectionPort;
        this.jdbcDatabaseName = jdbcDatabaseName;
        this.jdbcConnectionProperties = jdbcConnectionProperties;
    }

    public String getJdbcConnectionURL() {
        return this.jdbcConnectionURL;
    }

    public String getJdbcConnectionHost() {
        return this.jdbcConnectionHost;
    }

    public String getJdbcConnectionPort() {
        return this.jdbcConnectionPort;
    }

    public String getJdbcDatabaseName() {
        return this.jdbcDatabaseName;
    }

    public Properties getJdbcConnectionProperties() {
        // Returns a copy, so callers cannot alter the stored properties. A null properties value
        // throws NullPointerException here.
        return (Properties) this.jdbcConnectionProperties.clone();
    }

    @Override
    public PostgreSQLSettings clone() {
        try {
            // Object.clone copies the fields one by one, so the clone shares the same Properties
            // instance, though the getter still hands out copies.
            return (PostgreSQLSettings)super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone cannot throw here.
            throw new AssertionError(); // can't happen
        }
    }    
}
