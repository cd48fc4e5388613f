package com.sun.caroline.internal.ta;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;

/**
 * A ClassLoader used to load the transfer agent implementation from URLs.
 */
class ImplClassLoader
    extends URLClassLoader
{
    /**
     * One shared instance, since the permission carries no state.
     */
    private static final AllPermission allPerm = new AllPermission();

    /**
     * Absolute local path, so the implementation jars resolve only on nodes with this install
     * layout.
     */
    private static final String libDir = "file:///opt/javagrid/node/lib/";

    /**
     * Creates a new implementation ClassLoader.
     */
    ImplClassLoader(ClassLoader parent) throws MalformedURLException
    {
        // The listed jars are searched after the parent loader, following normal URLClassLoader
        // delegation.
        super(new URL[]{new URL(libDir + "platformimpl.jar"),
                        new URL(libDir + "jsk-platform.jar")},
              parent);
    }

    /**
     * Creates permissions for classes loaded by this loader.  All
     * permissions are granted.
     */
    protected PermissionCollection getPermissions(CodeSource codesource)
    {
        // Every class this loader defines receives AllPermission regardless of its code source.
        PermissionCollection pc = new Permissions();
        pc.add(allPerm);
        return pc;
    }
}
