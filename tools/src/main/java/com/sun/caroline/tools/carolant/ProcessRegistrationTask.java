/*
 * Configures a ProcessResource for the grid from an Ant build file, then runs the GridTask base.
 * Attribute setters write straight into the resource. Nested arg and env elements are first
 * collected in an Ant Commandline and Environment. They are copied into the resource only when
 * execute runs. Nested filesystem, intaddress and extaddress elements hand the resource of the
 * configured child task to the process resource.
 */
package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.ProcessResource;

import java.io.IOException;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.Environment;

public class ProcessRegistrationTask
	extends GridTask<ProcessResource> {

	/**
	 * Collects nested arg elements; their values reach the resource only in execute.
	 */
	private Commandline cmdLine = new Commandline();
	/**
	 * Collects nested env elements; each key and value pair is copied into the resource in
	 * setEnvMap.
	 */
	private Environment environment = new Environment();

	public ProcessRegistrationTask() {
		setResource(new ProcessResource());
	}

	public void addEnv(Environment.Variable var) {
		environment.addVariable(var);
	}

	public Commandline.Argument createArg() {
		return cmdLine.createArgument();
	}

	public void addConfiguredFilesystem(FileSystemTask fs)
		throws BuildException {
		try {
			resource.addConfiguredFilesystem(fs.getResource());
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

	public void addConfiguredIntaddress(InternalAddressTask intAddress)
		throws BuildException {
		try {
			resource.addConfiguredIntaddress(intAddress.getResource());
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

	public void addConfiguredExtaddress(ExternalAddressTask extAddress)
		throws BuildException {
		try {
			resource.addConfiguredExtaddress(extAddress.getResource());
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
	
	public void setWorkingdir(String workingDir) {
		resource.setWorkingdir(workingDir);
	}
	
	public void setDuration(String type) {
		resource.setDuration(type);
	}
	
	public void setTimeout(long timeout) {
		resource.setTimeout(timeout);
	}
	
	public void setHomedir(String homedir) {
		resource.setHomedir(homedir);
	}
	
	public void setInputfile(String file) {
		resource.setInputfile(file);
	}
	
	public void setOutputfile(String file) {
		resource.setOutputfile(file);
	}
	
	public void setErrorfile(String file) {
		resource.setErrorfile(file);
	}
	
	public void setOutputappend(boolean append) {
		resource.setOutputappend(append);
	}
	
	public void setErrorappend(boolean append) {
		resource.setErrorappend(append);
	}
	
	public void setRuntime(String name) {
		// The runtime name is upper-cased before it is stored, so "java" and "Java" store the same
		// value; a null name throws NullPointerException here.
		resource.setRuntime(name.toUpperCase());
	}
	
	@Override
	public void execute()
		throws BuildException
	{
		// Pushes the variables and arguments into the resource before the base task runs, so the
		// resource already holds them when it is executed.
		setEnvMap();
		resource.addArgs(cmdLine.getArguments());
		super.execute();
	}

	@SuppressWarnings("unchecked")
	private void setEnvMap() {
		// getVariablesVector returns a raw collection, hence the unchecked suppression; pairs are
		// added in the order the env elements were declared.
		Collection<Environment.Variable> vars = environment.getVariablesVector();
		for (Environment.Variable var : vars) {
			resource.addEnv(var.getKey(), var.getValue());
		}
	}
}
