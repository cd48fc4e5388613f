package com.sun.caroline.components.util;

import java.util.Map;

/**
 *  This interface represents a builder that can return process environment 
 *  templates.
 */

public interface ProcessTemplateBuilder {

    /**
     *  Get the grid environment.
     */

    public GridProcessEnvironment getGridEnvironment();

    /**
     *  Set the grid environment.
     */

    public void setGridEnvironment(GridProcessEnvironment gridEnv);

    /**
     *  Get a set of keys to substitute within the process template.
     *
     *  @return  The key/value pairs.
     */

    public Map<String, String> getApplicationKeys();

    /**
     *  Get the description of a key.
     *  @param  key          the key
     *  @return  the description.
     */

    public String getKeyDescription(String key);

    /**
     *  Create and return the template.
     *
     *  @return   the process environment template.
     */

    public ProcessTemplate createTemplate();

    /**
     *  Return the installation image directory.
     *
     *  @param    versionAdd  add a version directory if the package uses versions.
     *
     *  @return   the directory.
     */

    public String getInstallationDirectory(boolean versionAdd);

    /**
     *  Return the installation package name.
     *
     *  @return   the name.
     */

    public String getInstallationName();

    /**
     *  Return the package version.
     *
     *  @return   the version.
     */

    public String getVersion();
}
