/*
 * Ant task for an internal binding, a host name and time-to-live attached to nested internal
 * addresses. Execute runs the operation through GridTask, then publishes the binding's absolute
 * host name as a project property.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.InternalBindingResource;
import com.sun.caroline.tools.facade.Operation;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class InternalBindingTask extends GridTask<InternalBindingResource> {

    public InternalBindingTask() {
        super();
        setResource(new InternalBindingResource());
    }

    public void setHostname(String hostName) {
        resource.setHostName(hostName);
    }

    public void setTtl(int timeToLive) {
        resource.setTimeToLive(timeToLive);
    }

    public void addConfiguredIntaddress(InternalAddressTask intAddr)
            throws BuildException {
        try {
            // Only the nested task's resource is attached. An IOException is turned into a
            // BuildException, and other failures pass through.
            resource.addInternalAddress(intAddr.getResource());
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
     * calls super and then sets a property to the absolute host name
     * of the returned binding.
     */
    @Override
    public void execute() throws BuildException {
        super.execute();
        // This is skipped for a delete or when no binding was returned, because there is then no
        // host name.
        if (resource.getBinding() == null || resource.getOp() == Operation.DELETE)
            return;

        Project proj = getProject();
        if (proj == null)
            throw new IllegalStateException("project has not been set");
        // For a binding named "db" this writes "db.value", but only when no user property of that
        // name exists.
        String propertyName = resource.getName() + ".value";
        if (proj.getUserProperty(propertyName) == null) {
            proj.setInheritedProperty(propertyName, resource.getBinding()
                    .getAbsoluteHostName());
        }
    }
}
