/*
 * Ant task for an internal address resource, which is tied to a network in one of three ways: by
 * name, by a nested network element, or by a reference to a network task defined elsewhere in the
 * project. Execute runs the operation through GridTask. It then publishes the resulting host
 * address as a project property named after the resource.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.InternalAddressResource;
import com.sun.caroline.tools.facade.Operation;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Reference;

public class InternalAddressTask extends GridTask<InternalAddressResource> {

    public InternalAddressTask() {
        super();
        setResource(new InternalAddressResource());
    }

    /**
     * Sets the {@link NetworkTask} for this task by evaluating it
     * with respect to the project this task is in.
     * 
     * @param ref
     *            reference in the project to set our network element to
     */
    public void setNetworkref(Reference ref) {
        // A temporary NetworkTask only resolves the reference. Its setRefid casts the referenced
        // object to NetworkTask and adopts that task's grid and resource, so only the network
        // resource is passed on here.
        try {
            NetworkTask netTask = new NetworkTask();
            netTask.setRefid(ref);
            resource.addNetworkResource(netTask.getResource());
        } catch (Throwable t) {
            t.printStackTrace();
            // An IOException becomes a BuildException. Runtime exceptions, such as a
            // ClassCastException from a reference to a different task type, and errors are
            // rethrown as they are.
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

    public void setNetworkname(String networkName) {
        resource.setNetworkname(networkName);
    }

    public void addConfiguredNetwork(NetworkTask net) throws BuildException {
        try {
            resource.addNetworkResource(net.getResource());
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
     * This override of {@link org.apache.tools.ant.Task#execute()}
     * calls super and then sets a property to the value of the
     * returned resource's address.
     */
    @Override
    public void execute() throws BuildException {
        super.execute();
        // No property is set when the operation returned no address or was a delete.
        if (resource.getAddress() == null || resource.getOp() == Operation.DELETE)
            return;

        Project proj = getProject();
        if (proj == null)
            throw new IllegalStateException("project has not been set");
        String propertyName = resource.getName() + ".value";
        if (proj.getUserProperty(propertyName) == null) {
            proj.setInheritedProperty(propertyName, resource.getAddress()
                    .getAddress().getHostAddress());
        }
    }
}
