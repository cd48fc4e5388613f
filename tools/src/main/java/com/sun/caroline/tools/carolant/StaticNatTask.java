/*
 * Ant task that configures a StaticNatResource from nested extaddress and intaddress elements.
 * Each element passes the resource of its configured child task to the NAT resource before the
 * GridTask base runs it. Failures are printed and rethrown, with an IOException turned into a
 * BuildException.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.StaticNatResource;

import java.io.IOException;

import org.apache.tools.ant.BuildException;

public class StaticNatTask
	extends GridTask<StaticNatResource> {

	public StaticNatTask() {
		setResource(new StaticNatResource());
	}

	public void addConfiguredExtaddress(ExternalAddressTask extAddr)
		throws BuildException {
		try {
			resource.addExternalAddressResource(extAddr.getResource());
		} catch (Throwable t) {
			// Rethrows BuildException and RuntimeException unchanged, wraps an IOException, and
			// casts any other throwable to Error.
			t.printStackTrace();
			if (t instanceof IOException) {
				throw new BuildException("unable to evaluate condition", t);
			} else if (t instanceof BuildException) {
				throw (BuildException)t;
			} else if (t instanceof RuntimeException) {
				throw (RuntimeException)t;
			} else {
				throw (Error)t;
			}
		}
	}

	public void addConfiguredIntaddress(InternalAddressTask intAddr)
		throws BuildException {
		try {
			// Mirrors addConfiguredExtaddress for the internal side, with the same exception
			// translation.
			resource.addInternalAddressResource(intAddr.getResource());
		} catch (Throwable t) {
			t.printStackTrace();
			if (t instanceof IOException) {
				throw new BuildException("unable to evaluate condition", t);
			} else if (t instanceof BuildException) {
				throw (BuildException)t;
			} else if (t instanceof RuntimeException) {
				throw (RuntimeException)t;
			} else {
				throw (Error)t;
			}
		}
	}
}
