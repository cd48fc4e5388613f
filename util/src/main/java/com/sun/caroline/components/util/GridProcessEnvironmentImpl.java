package com.sun.caroline.components.util;

import com.sun.caroline.platform.Grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple implementation of the GridProcessEnvironment API.
 */
public class GridProcessEnvironmentImpl implements GridProcessEnvironment{
    
    Map<String, String[]> networkAddrs = new HashMap<String, String[]>();
    Collection <MountDefinition> mountParams = new ArrayList<MountDefinition>();
    Map<String, String> metaData = new HashMap<String, String>();
    Map<String,String> env = new HashMap<String, String>();
    Grid grid;
    ProcessTemplateBuilder builder;
    
    
    /**
     * This constructor provides the component specific data needed to 
     * specify the required process meta data.
     * 
     * @param builder
     */
    public GridProcessEnvironmentImpl(ProcessTemplateBuilder builder){
        // The builder must not be null; init calls it at once.
        init(builder);
    }
    
    private void init(ProcessTemplateBuilder builder){
        // Assigns the field to itself, so grid stays null.
        this.grid = grid;
        this.builder = builder;
        // Defaults: empty strings mean unset to start, and "/files/" gives a working directory
        // even off grid.
        metaData.put(APPEND_OUTPUT, "true");
        metaData.put(CONSTRAINT, "false");
        // Must name a ProcessExitAction constant, since start passes it to valueOf.
        metaData.put(EXIT_ACTION, "DESTROY");
        metaData.put(HOME_DIR, "");
        metaData.put(SYS_ERRFILE, "");
        metaData.put(SYS_INFILE, "");
        metaData.put(SYS_OUTFILE, "");
        metaData.put(WORKING_DIR, "/files/");
        metaData.put(INSTALL_DIR, builder.getInstallationDirectory(false));
        metaData.put(EXEC_NAME, builder.getInstallationName());
        metaData.put(VERSION, builder.getVersion());
    }
    
    /**
     * This method provides collection of the network address the process is
     * to be associated with.
     * 
     * @return Map a map of network names with an array if addresses to associated
     *         with the process.
     */
    public Map<String, String[]> getNetworkAddresses() {
        // The live map is returned, so callers that change it change this environment.
        return networkAddrs;
    }

    public void setNetworkAddresses(Map<String, String[]> addrs) {
        this.networkAddrs = addrs;
    }
    
    /**
     * This method provides a collection of the file system mount parameters that the process is
     * to be associated with.
     * 
     * @return Collection a list of the mount definitions associated with this process 
     */
    public Collection<MountDefinition> getFileSystemMountParameters() {
        return this.mountParams;
    }

    public void setFileSystemMountParameters(Collection<MountDefinition> params) {
        this.mountParams = params;
    }
    
    public Map<String, String> getMetadata() {
        return this.metaData;
    }

    public void setMetaData(Map<String, String> data) {
        this.metaData = data;
    }

    public Map<String, String> getEnvironmentMap() {
        return this.env;
    }

    public void setEnvironmentMap(Map<String, String> env) {
        this.env = env;
    }


}
