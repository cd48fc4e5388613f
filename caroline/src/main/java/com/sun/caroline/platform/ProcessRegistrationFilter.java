package com.sun.caroline.platform;

import java.io.Serializable;

/**
 * Criteria for {@link Grid#findProcessRegistrations}; null criteria select all of the customer's
 * registrations.
 */
public class ProcessRegistrationFilter implements Serializable {
    /**
     * There are no criteria fields, so every filter selects all of the customer's registrations.
     */
    private static final long serialVersionUID = 1L;
}
