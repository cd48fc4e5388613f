/*
 * Base for objects that keep a non-null GridImpl, which they return from getGrid and show in
 * toString along with its URL and customer id.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.GridReference;

public class GridReferenceImpl implements GridReference {
    protected final GridImpl grid;

    GridReferenceImpl(GridImpl grid) {
	assert grid != null;
	this.grid = grid;
    }

    public Grid getGrid() {
	return grid;
    }

    @Override
    public String toString() {
        return super.toString() +
            ":" + grid.getGridURL() +
            " as:" + grid.getCustomerId();
    }
}
