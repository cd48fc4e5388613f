/*
 * Ant task for an external address resource. Execute runs the operation through GridTask, then
 * publishes the resulting address as a project property named after the resource.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.ExternalAddressResource;
import com.sun.caroline.tools.facade.Operation;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class ExternalAddressTask extends GridTask<ExternalAddressResource> {

    public ExternalAddressTask() {
        super();
        setResource(new ExternalAddressResource());
    }

    /**
     * This override of {@link org.apache.tools.ant.Task#execute()}
     * calls super and then sets a property to the value of the
     * returned resource's address.
     */
    @Override
    public void execute() throws BuildException {
        super.execute();
        // Nothing is published when the operation returned no address or deleted it.
        if (resource.getAddress() == null || resource.getOp() == Operation.DELETE)
            return;

        Project proj = getProject();
        if (proj == null)
            throw new IllegalStateException("project has not been set");
        // A resource named "web" gives the property "web.value". A user property that already has
        // that name wins and is left unchanged.
        String propertyName = resource.getName() + ".value";
        if (proj.getUserProperty(propertyName) == null) {
            proj.setInheritedProperty(propertyName, resource.getAddress()
                    .getAddress().getHostAddress());
        }
    }
}
