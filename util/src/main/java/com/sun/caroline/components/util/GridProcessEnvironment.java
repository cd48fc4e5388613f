/*
 * Declares the metadata keys and the accessor pairs from which BaseProcessTemplate.start builds a
 * process configuration; start copies the metadata, turns the keys it knows into configuration
 * settings and passes the rest on as process metadata.
 */
package com.sun.caroline.components.util;

import java.util.Collection;
import java.util.Map;

/**
 * API for accessing component specific information needed by {@link ProcessTemplate}s
 * to start a process.  
 */
public interface GridProcessEnvironment {
    
    static final String SYS_INFILE = "SystemInFile";
    static final String SYS_OUTFILE = "SystemOutFile";
    static final String SYS_ERRFILE = "SystemErrFile";
    /**
     * Read with Boolean.parseBoolean, so any value but "true" (in any case) means no append; it
     * applies to both output and error sinks.
     */
    static final String APPEND_OUTPUT = "AppendOutput";
    /**
     * Passed to ProcessExitAction.valueOf, so it must match a constant name exactly.
     */
    static final String EXIT_ACTION = "ExitAction";
    /**
     * When absent, start takes the parent's working directory on grid; off grid, an absent or
     * empty value makes start throw.
     */
    static final String WORKING_DIR = "WorkingDirectory";
    static final String HOME_DIR = "HomeDirectory";
    static final String CONSTRAINT = "LocationContsraint";
    static final String OFF_GRID = "offGrid";
    
    static final String INSTALL_DIR = "installDir";
    static final String EXEC_NAME   = "executableName";
    static final String VERSION = "version";
    
    /**
     * Maps each network name to address names; start resolves each one on that network and passes
     * its UUID.
     */
    Map<String, String[]> getNetworkAddresses();
    void setNetworkAddresses(Map<String, String[]> networkAddresses);

    Collection<MountDefinition> getFileSystemMountParameters();
    void setFileSystemMountParameters(Collection<MountDefinition> mountParameters);

    Map<String, String> getMetadata();
    void setMetaData(Map<String, String> metaData);

    Map<String,String> getEnvironmentMap();
    void setEnvironmentMap(Map<String, String> environmentMap);
    
}
