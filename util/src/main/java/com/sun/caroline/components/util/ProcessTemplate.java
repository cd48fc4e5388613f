package com.sun.caroline.components.util;

import com.sun.caroline.platform.DestroyInProgressException;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.IncarnationMismatchException;
import com.sun.caroline.platform.InterruptedStartException;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.RunStateException;
import com.sun.caroline.platform.StartFailureException;

import java.rmi.RemoteException;

/**
 * This interface is component agnostic representation of a process.  
 * It is used to provide a common API among component specific 
 * {@link ProcessConfiguration}. 
 */
public interface ProcessTemplate {

    /**
     * Get the current command line the process template will start use when a <code>start</code>
     * call is made.
     * 
     * @return String[] a String array containing the command line 
     */
    String[] getCommandLine();
    /**
     * Set the command line that the process template will use when a <code>start</code>call is made.
     * 
     * @param commandLine a String array containing the command line for a process.
     */
    void setCommandLine(String[] commandLine);

    /**
     * Get the process template's configuration data - the kind of data put into a 
     * {@link ProcessConfiguration} by a {@link ProcessTemplateBuilder}.
     * 
     * @return GridProcessEnvironment the ProcessTemplate's configuration data.
     */
    GridProcessEnvironment getGridEnvironment();
    /**
     * Set the GridProcessEnvironment for this ProcessTemplate
     * 
     * @param environment 
     */
    void setGridEnvironment(GridProcessEnvironment environment);

    /**
     * Start a new process using this template.
     */
    ProcessRegistration start(Grid grid, String registrationName) 
    throws RemoteException, DuplicateNameException, DestroyInProgressException, StartFailureException, InterruptedStartException, RunStateException, IncarnationMismatchException ;
}
