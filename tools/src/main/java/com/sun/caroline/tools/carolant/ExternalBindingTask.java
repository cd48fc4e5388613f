/*
 * Ant task for an external binding, a host name with a time-to-live tied to nested external
 * addresses. Execute runs the operation through GridTask, then publishes the binding's absolute
 * host name as a project property.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.ExternalBindingResource;
import com.sun.caroline.tools.facade.Operation;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class ExternalBindingTask extends GridTask<ExternalBindingResource> {

    public ExternalBindingTask() {
        super();
        setResource(new ExternalBindingResource());
    }

    public void setHostname(String hostName) {
        resource.setHostName(hostName);
    }

    public void setTtl(int timeToLive) {
        resource.setTimeToLive(timeToLive);
    }

    /**
     * Only the nested task's resource object is attached to the binding.
     */
    public void addConfiguredExtaddress(ExternalAddressTask extAddr) {
        resource.addExternalAddress(extAddr.getResource());
    }

    /**
     * This override of {@link org.apache.tools.ant.Task#execute()}
     * calls super and then sets a property to the absolute host name
     * of the returned binding.
     */
    @Override
    public void execute() throws BuildException {
        super.execute();
        // This is skipped when no binding came back or the binding was deleted, because there is
        // then no host name to publish.
        if (resource.getBinding() == null || resource.getOp() == Operation.DELETE)
            return;

        Project proj = getProject();
        if (proj == null)
            throw new IllegalStateException("project has not been set");
        // The property is the resource name plus ".value". It is set only if no user property
        // already has that name.
        String propertyName = resource.getName() + ".value";
        if (proj.getUserProperty(propertyName) == null) {
            proj.setInheritedProperty(propertyName, resource.getBinding()
                    .getAbsoluteHostName());
        }
    }
}
