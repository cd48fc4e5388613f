package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.GridHolder;
import com.sun.caroline.tools.facade.GridResource;
import com.sun.caroline.tools.facade.Operation;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.condition.Condition;
import org.apache.tools.ant.types.Reference;

/**
 * This is the abstract base class for all Ant tasks representing
 * individual integrated resources.
 *
 * @param <T> the type of the underlying resource
 */
public abstract class GridTask<T extends GridResource>
        extends Task
        implements Condition {

    /**
     * Refid name for the grid to use in tasks.
     */
    public static final String GRID_REFID = "com.sun.caroline.grid";

    /**
     * Holder object for the grid connection.
     */
    protected GridHolder grid;

    /**
     * Holder object for the GridResource.
     *
     * Not final because it is set by the subclasses and may be
     * replaced through a refid.
     */
    protected T resource;

    /**
     * Sets the resource instance.
     *
     * @param resource the resource instance
     */
    protected void setResource(T resource) {
        // Subclass constructors call this before Ant invokes any attribute setter, because those
        // setters write through the resource.
        this.resource = resource;
    }

    protected T getResource() {
        return this.resource;
    }

    /**
     * Evaluates to whether the resource exists on the grid.
     */
    public boolean eval() throws BuildException {
        try {
            // A grid set by addConfiguredGrid, setGridref or setRefid is already attached to the
            // resource. getGrid also stores its result in grid, so this runs at most once.
            if (grid == null)
                resource.addConfiguredGrid(getGrid());
            return resource.exists();
        } catch (Throwable t) {
            t.printStackTrace();
            // Every exception, including a BuildException, is wrapped, while an Error passes
            // through unchanged.
            if (t instanceof Exception)
                throw new BuildException("unable to evaluate condition", t);
            else
                throw (Error) t;
        }
    }

    /**
     * Sets the name of the resource being modified.
     * 
     * @param name
     *            resource name
     */
    public void setName(String name) {
        // Like every attribute setter, this needs the resource that the subclass constructor sets.
        resource.setName(name);
    }

    /**
     * Sets the opcode for the distributed operation.
     * 
     * @param operation
     *            opcode for the distributed operation
     */
    public void setOp(String operation) {
        resource.setOp(Operation.RETRIEVE.getOp(operation));
    }

    /**
     * Sets the {@link GridAdapter} to use "imperatively".
     * 
     * @param gridComponent
     *            grid holder component
     */
    public void addConfiguredGrid(GridAdapter gridComponent)
            throws BuildException {
        try {
            // The nested adapter's holder is null if it was given no attributes and never
            // executed. In that case execute falls back to getGrid.
            grid = gridComponent.getGrid();
            resource.addConfiguredGrid(grid);
        } catch (Throwable t) {
            t.printStackTrace();
            if (t instanceof IOException)
                throw new BuildException("unable to evaluate condition", t);
            else if (t instanceof BuildException)
                throw (BuildException) t;
            else
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                throw (Error) t;
        }
    }

    /**
     * Sets the {@link GridAdapter} for this resource by evaluating it
     * with respect to the project this task is in.
     * 
     * @param ref
     *            reference in the project to set our grid element to
     */
    public void setGridref(Reference ref) throws BuildException {
        try {
            // A temporary adapter used only to resolve the refid; the grid holder it resolves is
            // then used by this task.
            GridAdapter gridC = new GridAdapter();
            gridC.setRefid(ref);
            grid = gridC.getGrid();
            // Returns early with no grid attached if the referenced adapter had no holder yet.
            resource.addConfiguredGrid(grid);
        } catch (Throwable t) {
            t.printStackTrace();
            if (t instanceof IOException)
                throw new BuildException("unable to evaluate condition", t);
            else if (t instanceof BuildException)
                throw (BuildException) t;
            else
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                throw (Error) t;
        }
    }

    /**
     * make sure the internal state has a grid holder, then execute
     * the resource's operation
     * 
     * @throws BuildException
     *            on most errors.
     */
    public void execute() throws BuildException {
        try {
            if (grid == null) {
                // getGrid stores its result in grid, so later calls skip attaching again.
                resource.addConfiguredGrid(getGrid());
            }
            resource.executeOperation();
        } catch (Throwable t) {
            t.printStackTrace();
            if (t instanceof IOException)
                throw new BuildException("unable to evaluate condition", t);
            else if (t instanceof BuildException)
                throw (BuildException) t;
            else
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                throw (Error) t;
        }
    }

    /**
     * Set refid
     */
    public void setRefid(Reference ref) throws BuildException {
        try {
            // The cast fails unless the reference names a task of this same concrete class. Grid
            // and resource are then shared with that task, and earlier setter values on this task
            // are dropped.
            GridTask<T> task = getClass().cast(ref.getReferencedObject());
            grid = task.grid;
            resource = task.resource;
            // Attaches the referenced task's grid, which may still be null if that task had none.
            resource.addConfiguredGrid(grid);
        } catch (Throwable t) {
            t.printStackTrace();
            if (t instanceof IOException)
                throw new BuildException("unable to evaluate condition", t);
            else if (t instanceof BuildException)
                throw (BuildException) t;
            else
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                throw (Error) t;
        }
    }

    /**
     * Gets a grid holder for this GridTask.
     * 
     * @return the grid holder, taken from the project's grid reference
     *         if present, otherwise created from the grid finder
     */
    public GridHolder getGrid() {
        // Returns the cached holder, so the project lookup and finder run at most once per task.
        if (grid != null)
            return grid;

        try {
            // Requires the project to be set. An object stored under GRID_REFID that is not a
            // GridAdapter causes a ClassCastException.
            GridAdapter gridC = (GridAdapter) getProject().getReference(
                    GRID_REFID);
            // With no project-wide grid, the shared finder from GridFinderFactory is used.
            if (gridC == null)
                grid = GridHolder.getInstance(GridFinderFactory.getGridFinder());
            else
                grid = gridC.getGrid();
            return grid;
        } catch (Throwable t) {
            t.printStackTrace();
            if (t instanceof IOException || t instanceof UnsupportedCallbackException)
                throw new BuildException("unable to evaluate condition", t);
            else if (t instanceof BuildException)
                throw (BuildException) t;
            else
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                throw (Error) t;
        }
    }
}
