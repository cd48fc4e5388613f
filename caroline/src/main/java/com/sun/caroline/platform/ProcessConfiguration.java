/*
 * Holds what the grid needs to launch a process: command line, environment variables, file systems
 * to mount, network address UUIDs, exit action, runtime, standard stream files and directories.
 * The array and collection fields are copied both when set and when read. A caller can therefore
 * change an array or list it passed in, or one it got back, without changing the configuration.
 * Setters for those fields and for the exit action and runtime reject null. The stream-file and
 * directory fields accept null and start as null.
 */
package com.sun.caroline.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The configuration of a {@link ProcessRegistration}: what the grid runs, in which environment,
 * with which file systems and network addresses, and what it does when the process exits.
 */
public class ProcessConfiguration extends ResourceConfiguration {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array rather than null, so getCommandLine can clone it on a configuration
     * whose command line was never set.
     */
    private String[] commandLine = new String[0];
    private Map<String, String> environment = new HashMap<String, String>();
    private Collection<FileSystemMountParameters> fileSystems =
        new ArrayList<FileSystemMountParameters>();
    private Collection<UUID> networkAddresses = new ArrayList<UUID>();
    /**
     * Defaults: a process that exits is restarted, and it runs as Java, until the setters choose
     * otherwise.
     */
    private ProcessExitAction exitAction = ProcessExitAction.RESTART;
    private RuntimeEnvironment runtime = RuntimeEnvironment.JAVA;
    /**
     * The stream, directory and append fields have no default and stay null or false until set.
     */
    private String systemInFile;
    private String systemOutFile;
    private boolean systemOutAppend;
    private String systemErrFile;
    private boolean systemErrAppend;
    private String homeDirectory;
    private String workingDirectory;

    public String[] getCommandLine() {
        // Returns a copy, so writing into the returned array leaves the stored command line as it
        // was.
        return commandLine.clone();
    }

    public void setCommandLine(String[] commandLine) {
        if (commandLine == null) {
            throw new NullPointerException("commandLine can not be null");
        }
        // Cloned so that later edits to the caller's array do not reach this configuration; an
        // empty array is accepted.
        this.commandLine = commandLine.clone();
    }

    public Map<String, String> getEnvironmentVariableMap() {
        return new HashMap<String, String>(environment);
    }

    public void setEnvironmentVariableMap(Map<String, String> environment) {
        if (environment == null) {
            throw new NullPointerException("environment can not be null");
        }
        // Copied into a new HashMap whatever map type the caller passes, so the stored map always
        // follows HashMap's rules and later changes to the caller's map are not seen.
        this.environment = new HashMap<String, String>(environment);
    }

    public Collection<FileSystemMountParameters> getFileSystems() {
        return new ArrayList<FileSystemMountParameters>(fileSystems);
    }

    public void setFileSystems(Collection<FileSystemMountParameters> fileSystems) {
        if (fileSystems == null) {
            throw new NullPointerException("fileSystems can not be null");
        }
        this.fileSystems = new ArrayList<FileSystemMountParameters>(fileSystems);
    }

    public Collection<UUID> getNetworkAddresses() {
        return new ArrayList<UUID>(networkAddresses);
    }

    public void setNetworkAddresses(Collection<UUID> networkAddresses) {
        if (networkAddresses == null) {
            throw new NullPointerException("networkAddresses can not be null");
        }
        // Kept as a list, so the order and any repeated UUIDs in the caller's collection are kept
        // as given.
        this.networkAddresses = new ArrayList<UUID>(networkAddresses);
    }

    public ProcessExitAction getProcessExitAction() {
        return exitAction;
    }

    public void setProcessExitAction(ProcessExitAction exitAction) {
        if (exitAction == null) {
            throw new NullPointerException("exitAction can not be null");
        }
        this.exitAction = exitAction;
    }

    public RuntimeEnvironment getRuntimeEnvironment() {
        return runtime;
    }

    public void setRuntimeEnvironment(RuntimeEnvironment runtime) {
        if (runtime == null) {
            throw new NullPointerException("runtime can not be null");
        }
        this.runtime = runtime;
    }

    public String getSystemInFile() {
        return systemInFile;
    }

    public void setSystemInFile(String systemInFile) {
        // No null check: passing null leaves standard input unset.
        this.systemInFile = systemInFile;
    }

    /**
     * Sets the files that standard output and standard error go to; a null file discards the
     * stream.
     */
    public void setSystemSinks(String outFile, boolean outAppend,
                               String errFile, boolean errAppend) {
        // All four values are replaced together, so a caller that means to change only standard
        // output must pass the current error settings back in, e.g. setSystemSinks("out.log",
        // true, getSystemErrFile(), isSystemErrAppend()).
        this.systemOutFile = outFile;
        this.systemOutAppend = outAppend;
        this.systemErrFile = errFile;
        this.systemErrAppend = errAppend;
    }

    public String getSystemOutFile() {
        return systemOutFile;
    }

    public boolean isSystemOutAppend() {
        return systemOutAppend;
    }

    public String getSystemErrFile() {
        return systemErrFile;
    }

    public boolean isSystemErrAppend() {
        return systemErrAppend;
    }

    public String getHomeDirectory() {
        return homeDirectory;
    }

    public void setHomeDirectory(String homeDirectory) {
        this.homeDirectory = homeDirectory;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    @Override
    public ProcessConfiguration clone() {
        // The cast only narrows the type returned by ResourceConfiguration.clone to this class.
        return (ProcessConfiguration) super.clone();
    }
}
