package com.sun.caroline.platform;

/**
 * Provides Platform-related information about how to
 * setup and use PostgreSQL in client applications.
 *
 */
public interface PostgreSQLDatabaseInfo {
        
    /**
     * Returns the JDBC driver class name. The class path for it comes from
     * getPostgreSQLJDBCDriverClassPath.
     */
    public String getPostgreSQLJDBCDriverClassName();
    
    public String getPostgreSQLJDBCDriverClassPath();
    
    public String getPostgreSQLDataSourceDriverClassName();
    
    public String getPostgreSQLDataSourceDriverClassPath();
    
    /**
     * Returns the PostgreSQL version in use.
     * @return the version string
     */
    public String getPostgreSQLVersion();
}
