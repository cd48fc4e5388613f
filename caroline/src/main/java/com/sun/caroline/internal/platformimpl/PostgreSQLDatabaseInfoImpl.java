package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.platform.PostgreSQLDatabaseInfo;

/**
 * An implementation of {@code PostgreSQLDatabaseInfo}
 * representing the PostgreSQL database runtime framework.
 *
 */
public class PostgreSQLDatabaseInfoImpl implements PostgreSQLDatabaseInfo {

    //
    // Construction
    //

    /** Creates an instance of {@code PostgreSQLDatabaseInfoImpl}. */
    public PostgreSQLDatabaseInfoImpl() {

    }

    //
    // Part of the PostgreSQLDatabaseInfo API
    //

    /** {@inheritDoc} */
    public String getPostgreSQLJDBCDriverClassName() {
        // The JDBC driver class; it must be present in the jar named by
        // getPostgreSQLJDBCDriverClassPath().
        return "org.postgresql.Driver";
    }

    /**
     * {@inheritDoc}
     *
     * <p>For the current implementation, this is equal to
     * {@link #getPostgreSQLDataSourceDriverClassPath()}
     */
    public String getPostgreSQLJDBCDriverClassPath() {
        // Both the driver and the data source come from the same jar, so one path serves both.
        return getPostgreSQLDataSourceDriverClassPath();
    }

    /** {@inheritDoc} */
    public String getPostgreSQLDataSourceDriverClassName() {
        // The DataSource implementation; it lives in the same jar as the driver class.
        return "org.postgresql.ds.PGSimpleDataSource";
    }

    /** {@inheritDoc} */
    public String getPostgreSQLDataSourceDriverClassPath() {
        // Hard-coded path of the PostgreSQL 8.2 JDBC driver.
        return "/usr/postgres/8.2/jdbc/postgresql.jar";
    }

    /** {@inheritDoc} */
    public String getPostgreSQLVersion() {
        // Keep this in step with the hard-coded driver path above.
        return "8.2.4";
    }
}
