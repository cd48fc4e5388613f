package com.sun.caroline.platform;

/**
 * Identifies the runtime environment with which a Process definition
 * is compatible.
 */

public enum RuntimeEnvironment {
    /**
     * Runtimes that a Process definition can declare compatibility with.
     */
    JAVA,
    PERL,
    PYTHON
    };
