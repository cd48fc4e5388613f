package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.HttpVirtualServiceResource;
import com.sun.caroline.tools.facade.RequestPolicyHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class HttpVirtualServiceTask extends GridTask<HttpVirtualServiceResource> {

    /**
     * Request policies to be added to this service on execute.
     */
    private List<RequestPolicyAdapter> policyAdapters = new ArrayList<RequestPolicyAdapter>();

    /**
     * Constructor that creates and sets the resource.
     */
    public HttpVirtualServiceTask() {
        super();
        setResource(new HttpVirtualServiceResource());
    }


    /**
     * Add a request policy to the virtual service.
     * 
     * @param policy
     *          the policy to add
     * @throws BuildException
     *           on all errors
     */
    public void addConfiguredRequestpolicy(RequestPolicyAdapter policy)
            throws BuildException {
        // Stored until execute, so property references in the policy string are expanded with the
        // properties in effect at run time.
        policyAdapters.add(policy);
    }

    public void setPort(int port) {
        resource.setPort(port);
    }

    public void setTimeout(int timeout) {
        resource.setTimeout(timeout);
    }

    public void addConfiguredExtAddress(ExternalAddressTask extaddr) {
        resource.addExternalAddressResource(extaddr.getResource());
    }

    /**
     * override execute() here to add the configured request policies
     * to the resource before executing
     */
    @Override
    public void execute() throws BuildException {

        for (RequestPolicyAdapter adapter : policyAdapters) {
            RequestPolicyHolder holder = adapter.getRequestPolicy();
            // Expands ${...} references, so a value published by an earlier task, such as
            // "web.value", can appear in the policy.
            String policy = getProject().replaceProperties(
                    adapter.getPolicyString());

            try {
                holder.setPolicy(policy);

            } catch (Throwable t) {
                t.printStackTrace();
                // Any exception is wrapped as a policy error, and an Error passes through
                // unchanged.
                if (t instanceof Exception)
                    throw new BuildException("unable to set policy", t);
                else if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                    throw (Error) t;
            }
            // Reached only when the policy string was accepted.
            resource.addRequestPolicy(holder);
        }
        // The policies must be on the resource before the operation runs.
        super.execute();
    }
}
