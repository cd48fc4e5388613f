/*
 * Network configuration passed to Grid.createNetwork; its own state is a metadata copy kept only
 * for serialization, and clone returns this subclass type.
 */
package com.sun.caroline.platform;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public class CustomerNetworkConfiguration extends ResourceConfiguration
    implements Serializable, Cloneable {

    private static final long serialVersionUID = 2L;

    /**
     * writeObject fills this from the inherited metadata before default serialization; readObject
     * hands it back to the superclass.
     */
    private Map<String,String> metadata = Collections.emptyMap();

    private void writeObject(ObjectOutputStream os) throws IOException {
        this.metadata = getMetadata();
        // default serialization with the injected metadata
        os.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
        throws IOException,
               ClassNotFoundException {

        // default deserialization, which may alter the metadata instance
        in.defaultReadObject();
        // so rebind it back before returning
        if (getMetadata() == null) {
            // Restored only when the superclass left its metadata null after deserializing, so a
            // non-null value it read wins.
            setMetadata(metadata);
        }
    }

    @Override
    public CustomerNetworkConfiguration clone() {
        return (CustomerNetworkConfiguration) super.clone();
    }
}
