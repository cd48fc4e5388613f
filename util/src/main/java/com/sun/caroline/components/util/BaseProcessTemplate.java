package com.sun.caroline.components.util;

import com.sun.caroline.platform.DestroyInProgressException;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.FileSystem;
import com.sun.caroline.platform.FileSystemMountParameters;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridFactory;
import com.sun.caroline.platform.IncarnationMismatchException;
import com.sun.caroline.platform.InterruptedStartException;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessContext;
import com.sun.caroline.platform.ProcessExitAction;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.RunStateException;
import com.sun.caroline.platform.StartFailureException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * This implementation of {@link ProcessTemplate} can be used as the basis for component specific
 * implementations of the <code>ProcessTemplate</code> interface.  It provides an implementation
 * of the <code>start</code> method and can be used "as is".  At a minimum a component specific 
 * implementation must set the command line for the process.
 */
public class BaseProcessTemplate implements ProcessTemplate {
	
    /**
     * Set by setGridEnvironment as well as the constructors, so it can become null; start checks
     * it again before use.
     */
    private GridProcessEnvironment env;
    /**
     * Set by each start: true unless it finds a process context on the same grid URL.
     */
    private boolean offGrid = true;
    private ProcessRegistration parentRegistration;
    private ProcessConfiguration parentConfig;
    private String[] cmdline;
    
    /**
     * This constructor must be called if setCommandLine is going to be used
     * to set the command line.
     * 
     * @param gpe a grid process environment representing the meta data for the process
     */
    public BaseProcessTemplate(GridProcessEnvironment gpe ){
        if(gpe == null) {
            throw new NullPointerException("The process environment argument can not be null!");
        }
        this.env =  gpe;
    }
    
    /**
     * This constructor is used to set the command line for the process without
     * calling setCommandLine();
     * 
     * @param gpe a grid process environment representing the meta data for the process
     * @param cmdline a string array containing the command line to start the process for the configured component
     */
    public BaseProcessTemplate(GridProcessEnvironment gpe, String[] cmdline){
        if(gpe == null) {
            throw new NullPointerException("The process environment argument can not be null!");
        }
        
        if(cmdline == null){
            throw new NullPointerException("No command line has been specified.");
        }
        
        this.env =  gpe;
        this.cmdline = cmdline;
    }
    
    /**
     * This method returns the currently configured command line for the process.
     * 
     * @return the component specific command line
     */
    public String[] getCommandLine() {
        return this.cmdline;
    }

    /**
     * This method sets the component specific command line the process will be started with.
     * 
     * @param commandLine
     */
    public void setCommandLine(String[] commandLine) {
        this.cmdline = commandLine;
    }
    
    /**
     * This method returns the grid process environment associated with this <code>ProcessTemplate</code>. 
     * 
     * @return the grid process environment representing the meta data for the process
     */
    public GridProcessEnvironment getGridEnvironment() {
        return this.env;
    }

    /**
     * This method will sets the component specific {@link GridProcessEnvironment} container the process 
     * represented by this <code>ProcessTemplate</code> will be started with.
     * 
     * @param environment thr component specific grid process environment.
     */
    public void setGridEnvironment(GridProcessEnvironment environment) {
        env = environment;
    }
    
    /**
     * This implementation uses the information in the grid process environment and the
     * command line to create and start a process registration with the given name.
     */
    public ProcessRegistration start(Grid grid, String registrationName) 
    throws RemoteException, DuplicateNameException, DestroyInProgressException, StartFailureException, InterruptedStartException, RunStateException, IncarnationMismatchException {
        // The template fields are read fresh on every call, so changes made through the setters
        // apply to the next start.
        ProcessConfiguration config = new ProcessConfiguration();
        
        if(grid == null){
            throw new NullPointerException(" A valid grid must be specified!");
        }
        
        if(registrationName == null){
            throw new NullPointerException(" A valid registration name must be specified!");
        }

       // setGridEnvironment accepts null, so the constructor check alone does not hold here.
       if(env == null)
            throw new NullPointerException("Cannot create registration. Grid Process Environment must not be null.");
        
       // The one-argument constructor leaves the command line null until setCommandLine is called.
       if(cmdline == null){
           throw new NullPointerException("Cannot start registration, no command line has been specified.");
       }
        config.setCommandLine(cmdline);
        
        // Keys are removed from this copy below; the environment's own metadata stays whole.
        Map<String, String> metaData = new HashMap<String, String>(env.getMetadata());
        
        ProcessContext pc = GridFactory.getProcessContext();
        offGrid = true;
        
        //if the pc is null or a different grid
        //TODO: Make sure the pc is in the same contextual scope (same customer / grid).
        if( pc != null && Objects.equals(grid.getGridURL(), pc.getGrid().getGridURL())){
            // Running inside a process on the same grid lets unset settings such as the working
            // directory fall back to the parent registration.
            offGrid = false;
            String parent = pc.getProcessRegistrationName();
            parentRegistration = grid.getProcessRegistration(parent);
            parentConfig = parentRegistration.getRegistrationConfiguration();
        }
        
        if(metaData.containsKey(GridProcessEnvironment.WORKING_DIR)){
            String workDir = metaData.get(GridProcessEnvironment.WORKING_DIR);
            // An empty working directory is allowed only on grid; the config then sets none.
            if(workDir.equals("")){
                if(offGrid){
                    throw new NullPointerException("The process working directory must be specified when launched from off grid ");
                }else {
                    // do nothing since we are using the parents.
                }
            }else {
                config.setWorkingDirectory(workDir);
            }
            metaData.remove(GridProcessEnvironment.WORKING_DIR);
        }else if(offGrid){
            throw new NullPointerException("The process working directory must be specified when launched from off grid ");
        } else {
            // With no WORKING_DIR key at all, the parent's working directory is copied explicitly.
            config.setWorkingDirectory(parentConfig.getWorkingDirectory());
        }
        
        if(metaData.containsKey(GridProcessEnvironment.HOME_DIR)){
            String homeDir = metaData.get(GridProcessEnvironment.HOME_DIR);
            // Empty means unset here; the config keeps whatever default it has.
            if(!homeDir.equals("")){
                config.setHomeDirectory(homeDir);
            } else {
                // do nothing if no home directory is specified 
            }
            metaData.remove(GridProcessEnvironment.HOME_DIR);
        }
        
        if(metaData.containsKey(GridProcessEnvironment.SYS_INFILE)){
            String infile = metaData.get(GridProcessEnvironment.SYS_INFILE);
            if(!infile.equals("")){
                config.setSystemInFile(metaData.get(GridProcessEnvironment.SYS_INFILE));
            } else {
                // do nothing if no input file is specified 
            }
            metaData.remove(GridProcessEnvironment.SYS_INFILE);
        }
        
        String outfile = null, errfile = null;
        boolean append = false;
        
        if(metaData.containsKey(GridProcessEnvironment.SYS_OUTFILE)){
             outfile = metaData.get(GridProcessEnvironment.SYS_OUTFILE);
             // Empty output or error file names become null so setSystemSinks receives no sink
             // rather than an empty path.
             if (outfile.equals("")) {
                 outfile = null;
             }
             metaData.remove(GridProcessEnvironment.SYS_OUTFILE);
        } 
        
        if(metaData.containsKey(GridProcessEnvironment.SYS_ERRFILE)){
            errfile = metaData.get(GridProcessEnvironment.SYS_ERRFILE);
            if (errfile.equals("")) {
                errfile = null;
            }
            metaData.remove(GridProcessEnvironment.SYS_ERRFILE);
       } 
       
        if(metaData.containsKey(GridProcessEnvironment.APPEND_OUTPUT)){
            // Any value other than "true", ignoring case, gives false; the same flag applies to
            // both output and error.
            append = Boolean.parseBoolean(metaData.get(GridProcessEnvironment.APPEND_OUTPUT));
            metaData.remove(GridProcessEnvironment.APPEND_OUTPUT);
        }
        
        config.setSystemSinks(outfile, append, errfile, append);
        
        if(metaData.containsKey(GridProcessEnvironment.EXIT_ACTION)){
            String action = metaData.get(GridProcessEnvironment.EXIT_ACTION);
            // The value must match a ProcessExitAction constant name exactly, for example
            // "DESTROY", or valueOf throws IllegalArgumentException.
            config.setProcessExitAction(ProcessExitAction.valueOf(action));
            metaData.remove(GridProcessEnvironment.EXIT_ACTION);
        }
        
        if(metaData.containsKey(GridProcessEnvironment.CONSTRAINT)){
            // TODO figure out how to deal with binding URIs and hand them into the 
            // ProcessRegistration
            metaData.remove(GridProcessEnvironment.CONSTRAINT);
        }
        
        // Only keys not consumed above travel as metadata, for example installDir, executableName
        // and version.
        config.setMetadata(metaData);
        
        config.setEnvironmentVariableMap(env.getEnvironmentMap());

        Collection <MountDefinition> fsMountParams = env.getFileSystemMountParameters();
        if(fsMountParams != null){
            Collection<FileSystemMountParameters> mountParams = new ArrayList<FileSystemMountParameters>();
            Iterator<MountDefinition> i = fsMountParams.iterator();
            while(i.hasNext()){
                MountDefinition mount = i.next();

                // Each mount names a file system that must already exist on this grid; its UUID is
                // what the config stores.
                FileSystem fs = grid.getFileSystem(mount.getName());
                mountParams.add(new FileSystemMountParameters(fs.getUUID(), mount.getMount()));
            }
            config.setFileSystems(mountParams);
        }
        
        Map<String, String[]> netAddrs = env.getNetworkAddresses();

        Collection<UUID> networkAddresses = new ArrayList<UUID>();
        // The network address map must not be null; each name maps to address names on that
        // network, and every one is added by UUID.
        for(String networkName:netAddrs.keySet()){
            Network network = grid.getNetwork(networkName);
           String[] netAddr = netAddrs.get(networkName);
            for(int i=0; i < netAddr.length; i++){
                networkAddresses.add(network.getAddress(netAddr[i]).getUUID());
            }
        }       
        
        config.setNetworkAddresses(networkAddresses);

        // The registration is created before the start; a start that fails destroys it again, so
        // that the name can be used for another try.
        ProcessRegistration preg = grid.createProcessRegistration(registrationName, config);
        try {
            preg.start(false);
        } catch (StartFailureException e) {
            preg.destroy(0);
            throw e;
        }
        
        return preg;
    }
}
