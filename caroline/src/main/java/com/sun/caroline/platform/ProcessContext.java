package com.sun.caroline.platform;

import java.net.URL;
import java.util.UUID;

/**
 * What a process running on the grid knows of itself: its registration, its incarnation and the
 * grid it runs on.
 */
public interface ProcessContext {

    String getProcessRegistrationName();

    UUID getProcessRegistrationUUID();

    ProcessConfiguration getIncarnationConfiguration();

    /**
     * Read this together with getPreviousProcessOutcome, which is null only for the first
     * incarnation.
     */
    long getIncarnationNumber();

    /**
     * Returns how the previous incarnation ended, or null for the first one.
     */
    ProcessOutcome getPreviousProcessOutcome();

    Grid getGrid();

    String getCustomerId();

    URL getGridURL();
}
