/*
 * Ant data type that fills a RealServiceHolder with a weight, a port and a nested internal
 * address; getRealService returns that holder. When the type is used by refid, it takes the
 * referenced adapter's holder, so both adapters share one holder object.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.RealServiceHolder;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Reference;

public class RealServiceAdapter
    extends DataType {
    
    /**
     * Replaced by the referenced adapter's holder in setRefid; values set on this adapter before
     * that call are lost.
     */
    RealServiceHolder holder = new RealServiceHolder();
    
    public void setWeight(int weight) {
        holder.setWeight(weight);
    }
    
    public void setPort(int port) {
        holder.setPort(port);
    }
    
    public void addConfiguredIntAddress(InternalAddressTask intaddr) {
        holder.setInternalAddress(intaddr.getResource());
    }
    
    public RealServiceHolder getRealService() {
        return holder;
    }
    
    @Override
    public void setRefid(Reference ref)
        throws BuildException {

        try {
            super.setRefid(ref);
            // The referenced object must be a RealServiceAdapter. Any other type throws
            // ClassCastException, which the catch below wraps in a BuildException.
            RealServiceAdapter c = (RealServiceAdapter)ref.getReferencedObject();
            this.holder = c.holder;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof BuildException) {
                throw (BuildException)e;
            } else {
                throw new BuildException("problem setting reference", e);
            }
        }
    }
}
