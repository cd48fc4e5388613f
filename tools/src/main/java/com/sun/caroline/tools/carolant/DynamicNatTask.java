/*
 * Ant task that builds a dynamic NAT resource from nested external and internal address elements,
 * passing each one's resource object to the NAT resource. GridTask's execute then runs the
 * operation on the grid.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.DynamicNatResource;

/**
 * Ant task for dynamic NAT resources, connecting external addresses
 * with internal addresses.
 */

public class DynamicNatTask extends GridTask<DynamicNatResource> {

    public DynamicNatTask() {
        super();
        setResource(new DynamicNatResource());
    }


    public void addConfiguredExtaddress(ExternalAddressTask extAddr) {
        resource.addExternalAddressResource(extAddr.getResource());
    }

    public void addConfiguredIntaddress(InternalAddressTask intAddr) {
        resource.addInternalAddressResource(intAddr.getResource());
    }
}
