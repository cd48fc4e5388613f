package com.sun.caroline.internal.rm.protocol;

import com.sun.caroline.internal.rm.PostgreSQLSettings;
import com.sun.caroline.platform.PostgreSQLConfiguration;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * Contains the state of a {@link PostgreSQLDatabase}.  This class extends {@link ResourceState}.
 * In addition to the inherited state, this class stores:
 * <ul>
 *   <li>the database registration configuration.
 *   <li>additional settings to be used when making a jdbc connection to a {@code PostgreSQLDatabase}.
 * </ul>
 *
 * @see ResourceState
 * @see PostgreSQLDatabaseOps
 */
public final class PostgreSQLDatabaseState extends ResourceState {
    private static final long serialVersionUID = 1L;

    private final PostgreSQLConfiguration registrationConfiguration;

    private final PostgreSQLSettings settings;

    /**
     * Make a database state object from the given parameters.
     *
     * @param nativeName the non-null native name of the object.
     * @param uuid the non-null uuid of the object.
     * @param sequenceNumber the sequence number identifying the state
     *   of the object at some instant in time.
     * @param registrationConfiguration the database-registration configuration for this database
     * @param settings the settings for this database (mostly, its jdbc settings)
     */
    public PostgreSQLDatabaseState(String nativeName, UUID uuid, long sequenceNumber, PostgreSQLConfiguration registrationConfiguration, PostgreSQLSettings settings) {
        // The superclass receives nativeName, uuid and sequenceNumber first; only the two fields
        // of this class are checked here.
        super(nativeName, uuid, sequenceNumber);
        // Both fields must be non-null; readObject enforces the same rule for objects read from a
        // stream.
        if (registrationConfiguration==null || settings==null)
            throw new NullPointerException("PostgreSQLDatabaseState had a  null registrationConfiguration or settings argument.");

        this.registrationConfiguration = registrationConfiguration;
        this.settings = settings;
    }


    /**
     * Get the database-registration configuration of this database.
     */
    public PostgreSQLConfiguration getRegistrationConfiguration() {
        // A clone is returned so callers cannot change the configuration held by this state.
        return registrationConfiguration.clone();
    }

    /**
     * Get the jdbc connection url string for this database.
     */
    public String getJdbcConnectionURLString() {
        // The jdbc getters delegate to settings, which the constructor ensures is non-null.
        return settings.getJdbcConnectionURL();
    }

    /**
     * Get the host name or ip address to be used when making a jdbc connection to this database.
     */
    public String getJdbcConnectionHost() {
        return settings.getJdbcConnectionHost();
    }

    /**
     * Get the host name port to be used when making a jdbc connection to this database.
     */
    public String getJdbcConnectionPort() {
        return settings.getJdbcConnectionPort();
    }

    /**
     * Get the database name to be used when making a jdbc connection to this database.
     */
    public String getJdbcDatabaseName() {
        return settings.getJdbcDatabaseName();
    }

    /**
     * Get the java.util.Properties object to be used when making a jdbc connection to this database.
     */
    public Properties getJdbcConnectionProperties() {
        // Returned as given by settings; whether it is a copy depends on PostgreSQLSettings.
        return settings.getJdbcConnectionProperties();
    }

    // --- Methods for de-serialization follow this point ---

    /**
     * Read this object back from the input stream and check its fields.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The stream bypasses the constructor, so the non-null rules for both fields are checked
        // again here.
        in.defaultReadObject();

        if (registrationConfiguration==null)
            throw new InvalidObjectException("null registrationConfiguration field");

        if (settings==null)
            throw new InvalidObjectException("null settings field");
        
    }
}
