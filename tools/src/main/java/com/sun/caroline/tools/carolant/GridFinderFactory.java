package com.sun.caroline.tools.carolant;

import com.sun.caroline.util.GridFinder;

import java.io.IOException;

import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Simple class that creates a grid finder.
 * <p>
 * The grid finder is created once here and shared; the grid adapter
 * task and the resource tasks fetch it to create the grid.
 */

public class GridFinderFactory {

    /**
     * Created on the first call and then shared by every task that asks for it.
     */
    private static GridFinder finder = null;

    /**
     * Create and return a grid finder.
     * 
     * @return the grid finder
     */
    synchronized public static GridFinder getGridFinder() throws IOException,
            UnsupportedCallbackException {
        // The method is synchronized, so concurrent first calls create only one finder.
        if (finder == null) {
            // If construction throws, the finder stays null and the next call tries again.
            finder = new GridFinder(null, null);
        }
        return finder;
    }
}
