package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.GridHolder;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Reference;

/**
 * This class is an Ant task that encapsulates a grid connection.
 */
public class GridAdapter extends Task {

    /**
     * Names of the properties that execute publishes when no user property of the same name
     * exists.
     */
    private static final String urlProperty = "com.sun.caroline.gridURL";
    private static final String customerIDProperty = "com.sun.caroline.customerID";
    private static final String passwordProperty = "com.sun.caroline.password";

    /**
     * Null until a setter, setRefid or execute supplies one. All setters fill this same holder, so
     * attributes accumulate in any order.
     */
    private GridHolder grid;

    public GridAdapter() {
        super();
    }

    /**
     * Sets the URL of the Grid to talk to.  If grid is null, then create
     * a GridHolder.
     * 
     * @param url
     *          URL of the grid
     * @throws BuildException
     *           on any failure
     */
    public void setUrl(String url) throws BuildException {
        try {
            // Ensures a holder exists, so the URL is not lost when it is set before the other
            // attributes.
            setGridHolder();
            grid.setUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("problem setting URL", e);
        }
    }

    /**
     * Sets the customer ID for the session.
     * If grid is null, then create a GridHolder.
     * 
     * @param custId
     *          Customer ID
     */
    public void setCustId(String custId) {
        setGridHolder();
        grid.setCustId(custId);
    }

    /**
     * Sets the password for the session.
     * If grid is null, then create a GridHolder.
     * 
     * @param password
     *          Password for session
     */
    public void setPassword(String password) {
        setGridHolder();
        grid.setPassword(password);
    }

    /**
     * Sets the reference ID for this grid.
     * 
     * @param ref
     *          Refid for grid op info
     * @throws BuildException
     *           on failure
     */
    public void setRefid(Reference ref) throws BuildException {
        try {
            // The cast fails unless the reference names a GridAdapter of exactly this class. The
            // holder is shared, and any values set earlier on this adapter are dropped.
            GridAdapter adapter = getClass().cast(ref.getReferencedObject());
            grid = adapter.grid;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BuildException)
                throw (BuildException) e;
            else
                throw new BuildException("problem setting grid reference", e);
        }
    }

    /**
     * get the grid for this Grid instance.
     * 
     * @return the {@link GridHolder} object for the grid
     */

    public GridHolder getGrid() throws BuildException {
        // Returns null when no setter, refid or execute has run on this adapter.
        return grid;
    }

    public void execute() throws BuildException {
        try {
            // With no attributes and no refid, the shared finder-based instance is used.
            if (grid == null) {
                grid = GridHolder.getInstance(GridFinderFactory.getGridFinder());
            }

            Project proj = getProject();
            if (proj == null)
                throw new IllegalStateException("project has not been set");
            // Each property is set only when no user property exists, and setInheritedProperty
            // passes it on to subprojects.
            if (proj.getUserProperty(urlProperty) == null) {
                proj.setInheritedProperty(urlProperty, grid.getGridURL()
                        .toExternalForm());
            }
            if (proj.getUserProperty(customerIDProperty) == null) {
                proj.setInheritedProperty(customerIDProperty, grid.getCustId());
            }
            if (proj.getUserProperty(passwordProperty) == null) {
                proj.setInheritedProperty(passwordProperty, grid.getPassword());
            }

        } catch (Throwable t) {
            t.printStackTrace();
            // An IOException is wrapped. A BuildException or an unchecked exception passes through
            // unchanged.
            if (t instanceof IOException) {
                throw new BuildException("unable to evaluate condition", t);
            } else if (t instanceof BuildException) {
                throw (BuildException) t;
            } else if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else {
                throw (Error) t;
            }
        }
    }

    /**
     * Created lazily, so the first attribute setter called creates the holder and the rest reuse
     * it.
     */
    private void setGridHolder() {
        if (grid == null) {
            grid = new GridHolder();
        }
    }

}
