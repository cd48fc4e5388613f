/*
 * Holds the policy text of a rule element; it defaults to a URI pattern matching everything until
 * nested text replaces it.
 */
package com.sun.caroline.tools.carolant;

public class RuleAdapter {
    
    private String policy;
    
    public RuleAdapter() {
        super();
        this.policy = "uri matches \"*\"";
    }
    
    public void addText(String policy) {
        // Each call overwrites the previous text rather than appending to it.
        this.policy = policy;
    }
    
    public String getPolicyString() {
        return policy;
    }
}
