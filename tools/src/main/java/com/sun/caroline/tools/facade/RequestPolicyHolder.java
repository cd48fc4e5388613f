package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.HttpVirtualServiceConfiguration;
import com.sun.caroline.tools.parser.ObjectRuleParseException;
import com.sun.caroline.tools.parser.ObjectRuleParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The cookieInfo property is a strong reference to the connected info, so there
 * is not need for a dedicated removeInfo operation
 */
public class RequestPolicyHolder {

	private HttpVirtualServiceConfiguration.ObjectRule policyRule;
	/**
	 * A HashSet, so equal real-service holders are stored only once.
	 */
	private Set<RealServiceHolder> realServices = new HashSet<RealServiceHolder>();
	private CookieHolder cookieInfo;

	/**
	 * Add a real service holder
	 * 
	 * @param realService
	 *            The realService information
	 */
	public void addRealService(RealServiceHolder realService) {
		realServices.add(realService);
	}

	/**
	 * Retrieve the real services as an unmodifiable set
	 * 
	 * @return The real services
	 */
	public Set<? extends RealServiceHolder> getRealServices() {
		// Callers get a read-only view that reflects later additions; changes have to go through
		// addRealService.
		return Collections.unmodifiableSet(realServices);
	}

	/**
	 * Throws ObjectRuleParseException on bad input, leaving the previous rule unchanged.
	 */
	public void setPolicy(String policy) throws ObjectRuleParseException {
		this.policyRule = ObjectRuleParser.parse(policy);
	}

	public HttpVirtualServiceConfiguration.ObjectRule getPolicy() {
		return this.policyRule;
	}

	public void setCookieInfo(CookieHolder holder) {
		this.cookieInfo = holder;
	}

	public CookieHolder getCookieInfo() {
		return this.cookieInfo;
	}

}
