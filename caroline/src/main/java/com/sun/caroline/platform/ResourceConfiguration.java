package com.sun.caroline.platform;

import com.sun.caroline.internal.util.ValueChecks;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as a basis for all the returned configurations that are
 * obtained for the resources.
 */

public class ResourceConfiguration implements Serializable, Cloneable {
    
    private static final long serialVersionUID = 1L;


    private Map<String,String> metadata = new HashMap<String, String>();


    /**
     * Get the metadata map.
     * 
     * @return content of this instance's metadata
     */

    public Map<String,String> getMetadata() {
	// Hands out a copy, so changes the caller makes never reach this configuration.
	return (metadata == null) ? null : new HashMap<String, String>(metadata);
    }


    /**
     * Set the metadata map.
     *
     * @param data metadata entries
     */

    public void setMetadata(Map<String,String> data) {
	if (data == null) throw new NullPointerException("data is null");
	// Raw or unchecked maps can hold non-String entries, so each entry is checked before it is
	// accepted. The copy on the next line keeps later changes to the caller's map out.
	ValueChecks.checkEntries(data, String.class);
	metadata = new HashMap<String,String>(data);
    }


    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {

	// A deserialized map arrives unchecked and could be of any Map class. It is validated and then
	// rebuilt as a HashMap that only this instance holds.
	in.defaultReadObject();

	ValueChecks.checkEntries(metadata, String.class);
	metadata = new HashMap<String,String>(metadata);
    }
	

    /**
     * The copy is shallow and shares the metadata map with the original. setMetadata replaces the
     * field rather than mutating the map, and getMetadata returns a copy.
     */
    @Override public ResourceConfiguration clone() {
	try {
	    return (ResourceConfiguration) super.clone();

	} catch (CloneNotSupportedException ex) {
	    throw new AssertionError("XXX not cloneable");
	}
    }

}
