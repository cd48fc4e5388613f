package com.sun.caroline.platform;

import java.io.Serializable;

/**
 * Configuration for a SnapshotFileSystem.
 */

public class SnapshotFileSystemConfiguration extends ResourceConfiguration
                                        implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;


    /**
     * Return a copy of this instance.
     *
     * @return Copy of this instance
     */

    @Override public SnapshotFileSystemConfiguration clone() {
	// The cast holds because Object.clone keeps the runtime class. The copy is shallow, as in
	// ResourceConfiguration.
	return (SnapshotFileSystemConfiguration) super.clone();
    }



}
