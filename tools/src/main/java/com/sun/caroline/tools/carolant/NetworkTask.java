/*
 * Ant task for a network resource whose host count is set by the hosts attribute.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.NetworkResource;

public class NetworkTask extends GridTask<NetworkResource> {

    public NetworkTask() {
        super();
        setResource(new NetworkResource());
    }

    public void setHosts(int hosts) {
        resource.setHosts(hosts);
    }

}
