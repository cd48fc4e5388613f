package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.HttpsVirtualServiceResource;
import com.sun.caroline.tools.facade.RequestPolicyHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class HttpsVirtualServiceTask extends GridTask<HttpsVirtualServiceResource> {

    /**
     * list of policies to be applied to this service.
     */
    private List<RequestPolicyAdapter> policyAdapters = new ArrayList<RequestPolicyAdapter>();

    public HttpsVirtualServiceTask() {
        super();
        setResource(new HttpsVirtualServiceResource());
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
        // Stored until execute, so property references in the policy string are expanded at run
        // time.
        policyAdapters.add(policy);
    }

    public void setPort(int port) {
        resource.setPort(port);
    }

    public void addConfiguredExtAddress(ExternalAddressTask extaddr) {
        resource.addExternalAddressResource(extaddr.getResource());
    }

    public void setKeystore(String keystore) {
        resource.setKeystoreFile(keystore);
    }

    public void setAlias(String alias) {
        resource.setAlias(alias);
    }

    public void setPassword(String password) {
        resource.setPassword(password);
    }

    public void setRewrite(String host) {
        resource.setRewriteHost(host);
    }

    /**
     * override execute() here to set up the request policies and SSL
     * configuration before executing
     */
    @Override
    public void execute() throws BuildException {

        // Configured once, with or without policies, whenever a keystore is given; an operation
        // without one (retrieve, delete, an update of other settings) keeps the service's own.
        if (resource.getKeystoreFile() != null) {
            try {
                resource.configureSSL();
            } catch (Exception e) {
                e.printStackTrace();
                throw new BuildException("unable to configure SSL", e);
            }
        }
        for (RequestPolicyAdapter adapter : policyAdapters) {
            RequestPolicyHolder holder = adapter.getRequestPolicy();
            // Expands ${...} references with the project's current properties, so values published
            // by earlier tasks can be used.
            String policy = getProject().replaceProperties(
                    adapter.getPolicyString());

            try {
                holder.setPolicy(policy);
            } catch (Throwable t) {
                t.printStackTrace();
                // A failure from setPolicy is reported as a policy error, and an Error passes
                // through unchanged.
                if (t instanceof Exception)
                    throw new BuildException("unable to set policy", t);
                else if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                    throw (Error) t;
            }
            resource.addRequestPolicy(holder);
        }
        // The policies and SSL setup must be in place before the operation runs.
        super.execute();
    }
}
