package com.sun.caroline.components.util;

import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.StorageManagementException;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * File/Directory helper class.
 */
public class GridInstaller
{
    /**
     * File system name; the same string is used as the mount name.
     */
    public static final String INSTALL_FS = "sys.packages";
    public static final String INSTALL_MOUNT = "sys.packages";
    public static final String INSTALL_DIR = "/files/sys.packages";
    
    /**
     * This creates the file system used for installing packages into.
     *  
     * @param grid the grid this connector represents
     * @param passwd the file systems password
     * @throws IOException
     */
    public static final void createPackagesFileSystem(Grid grid, String passwd)
    throws IOException
    {
        if(grid == null || passwd == null)
        {
            throw new NullPointerException("Null arguments are not allowed.");
        }
            
        try
        {
            // Created with default configuration; an existing one with this name is kept as is.
            grid.createBaseFileSystem(INSTALL_FS, new BaseFileSystemConfiguration());
        }
        catch(DuplicateNameException ex)
        {
            // Ignore since we just need to make sure this file system
            // exists in here
        }
        catch(StorageManagementException ex)
        {
            // Storage errors are surfaced as RemoteException so the method only declares
            // IOException.
            throw new RemoteException("On grid storage management failure", ex);
        }
    }

    /**
     * This method installs the package represented by the builder on the grid
     * specified by the GridFileOperations.
     * 
     * @param grid the file system to install this package into
     * @param passwd the file systems password
     * @param builder
     * @param pkg
     * @throws IOException
     */
    public static final void install(Grid grid, String passwd, ProcessTemplateBuilder builder, InputStream pkg)
    throws IOException
    {
        if(grid == null || passwd == null || builder == null || pkg == null)
            throw new NullPointerException(" Null arguments are not allowed.");

        // The packages file system must already exist; createPackagesFileSystem makes it.
        if(grid.getFileSystem(INSTALL_FS) == null)
            throw new IllegalStateException(INSTALL_FS + "does not exist!");
        GridFileOperations gfo = new GridFileOperations(grid, passwd, INSTALL_FS);

        String targetDir = getInstallationDirectory(builder);

        // Creates every directory in the package path before writing the package into it.
        gfo.mkdirs(targetDir);

        gfo.copyStreamToGrid(pkg, targetDir + "/" + builder.getInstallationName());
    }

    /**
     * This method removes the package for the builder from the grid represented by the
     * GridFileOperations object.
     * 
     * @param grid
     * @param passwd
     * @param builder the builder for the package, the installation directory and name are determined
     *        using the builder
     * @throws IOException
     */
    public static final void uninstall(Grid grid, String passwd, ProcessTemplateBuilder builder)
    throws IOException
    {
        if(grid == null || passwd == null || builder == null)
            throw new NullPointerException("Null arguments are not allowed.");

        if(grid.getFileSystem(INSTALL_FS) == null)
            throw new IllegalStateException(INSTALL_FS + "does not exist!");

        GridFileOperations gfo = new GridFileOperations(grid, passwd, INSTALL_FS);

        String directory = getInstallationDirectory(builder);

        // Removes the whole version directory, not just the package file.
        gfo.remove(directory);
    }

    /**
     * This method returns true if the package represented by the builder has been
     * installed.
     * 
     * @param grid the grid that represents the connection to the data grid
     * @param passwd the password of the file system to access
     * @param builder the builder returned by a call to <code> ProcessTemplateBuilder.getBuilder();</code>
     * 
     * @return true is if the package represented by the builder is installed on the grid
     * represented by the GridFileOperations object.
     * @throws IOException
     */
    public static boolean isInstalled(Grid grid, String passwd, ProcessTemplateBuilder builder)
    throws IOException
    {        
        if(grid == null || passwd == null || builder == null)
        {        
            throw new NullPointerException("Null arguments are not allowed.");
        }

        // check if the package file exists
        // as the assumption is that there is a fs for the packages
        // if not, then the package can't be installed
        // No packages file system means nothing can be installed, so false is returned without
        // connecting.
        if(grid.getFileSystem(INSTALL_FS) == null)
            return false;

        GridFileOperations gfo = new GridFileOperations(grid, passwd, INSTALL_FS);

        return gfo.exists(getInstallationDirectory(builder) + "/" + builder.getInstallationName());
    }

    /**
     * This method returns the installation directory based on the builder's package name + 
     * component version
     */
    public static String getInstallationDirectory(ProcessTemplateBuilder builder)
    {
        // turn the builder's package name into a path
        // builder's package info returns the whole name - not just the custom bits
        String pkg = builder.getClass().getPackage().getName();
        // The builder class's package gives the path, so builders in one package and version share
        // a directory.
        pkg = pkg.replace('.', '/');
        String version = builder.getVersion();
        // Ends with a slash, so callers adding "/" get a double slash; buildPath drops the empty
        // segment.
        return pkg + "/" + version + "/";
    }

}
