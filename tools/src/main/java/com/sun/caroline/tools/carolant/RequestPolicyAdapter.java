/*
 * Ant data type that builds a request policy. Real services and cookie info collect in a
 * RequestPolicyHolder. The rule text is kept in a separate RuleAdapter and read back through
 * getPolicyString. setRefid shares both objects with the referenced adapter.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.RequestPolicyHolder;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Reference;

public class RequestPolicyAdapter
    extends DataType {
    
    RequestPolicyHolder holder = new RequestPolicyHolder();
    /**
     * Starts as a default rule, so getPolicyString has a value even with no nested rule element; a
     * later rule element replaces it entirely.
     */
    RuleAdapter rule = new RuleAdapter();
    
    public void addConfiguredRule(RuleAdapter rule) {
        this.rule = rule;
    }
    
    public String getPolicyString() {
        return rule.getPolicyString();
    }
    
    public void addConfiguredRealService(RealServiceAdapter service) {
        // Each nested real service element adds one more service to the holder; the services are
        // not replaced.
        holder.addRealService(service.getRealService());
    }
    
    public void addConfiguredCookieInfo(CookieAdapter cookie) {
        // Cookie info is set, not accumulated, so the last nested cookie element wins.
        holder.setCookieInfo(cookie.getCookieInfo());
    }
    
    public RequestPolicyHolder getRequestPolicy() {
        return holder;
    }
    
    /**
     * The holder and the rule are taken from the referenced adapter, so a policy used by refid
     * keeps its rule.
     */
    @Override
    public void setRefid(Reference ref)
        throws BuildException {

        try {
            super.setRefid(ref);
            RequestPolicyAdapter c = (RequestPolicyAdapter)ref.getReferencedObject();
            this.holder = c.holder;
            this.rule = c.rule;
        } catch (Exception e) {
            // A wrong referenced type arrives here as ClassCastException and is wrapped; a
            // BuildException from the base class is rethrown as is.
            e.printStackTrace();
            if (e instanceof BuildException) {
                throw (BuildException)e;
            } else {
                throw new BuildException("problem setting reference", e);
            }
        }
    }
}
