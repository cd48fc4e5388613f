package com.sun.caroline.platform;

/**
 * This interface defines an object that refers to a {@link Grid} object.
 */
public interface GridReference {

    /**
     * Returns the {@link Grid} that contains this resource. This can be used to find resources from other
     * resources.
     * @return a reference to the <code>Grid</code> that contains this resource.
     */
    public Grid getGrid();
}
