/*
 * Manages a named grid process registration from locally collected settings: setters and add
 * methods record arguments, environment, mounts, bound addresses, I/O files and exit behaviour,
 * and mark each changed property in dirtyFlags. create builds a full ProcessConfiguration and
 * starts the process. When the name is taken and strict is off, create instead retrieves the
 * existing registration and reconfigures or starts it only when needed. update writes just the
 * flagged properties onto the registration's stored configuration, then triggerUpdate stops the
 * live incarnation and brings it back under the new configuration. Starting and restarting block
 * in waitForStateChange until the run state chosen by setDuration is reached or changeTimeout
 * expires.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.FileSystemMountParameters;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessExitAction;
import com.sun.caroline.platform.ProcessOutcome;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.RunState;
import com.sun.caroline.platform.RuntimeEnvironment;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ProcessResource extends GridResource {

	private Map<String, String> envMap;
	private ArrayList<String> commandLine;
	private Collection<FileSystemResource> fileSystems;
	private Collection<InternalAddressResource> bindIntAddresses;
	private Collection<ExternalAddressResource> bindExtAddresses;
	/**
	 * Properties changed through setters; update copies only these onto the fetched configuration,
	 * so unflagged values stay as they are on the grid.
	 */
	private Set<ConfigProps> dirtyFlags;
	/**
	 * Run state that startProcess and waitForStateChange block for: RUNNING for services, NONE for
	 * tasks; a null value would skip waiting entirely.
	 */
	private RunState waitFor;
	/**
	 * Milliseconds allowed for each wait on a state change and for destroy; the default is 5 * 60
	 * * 1000 = 300000 ms.
	 */
	private long changeTimeout;
	/**
	 * Handle to the grid registration; null until create or a retrieve finds one, and set back to
	 * null after a completed destroy.
	 */
	private ProcessRegistration reg;
	private ProcessExitAction exitAction;
	private String homeDir;
	private RuntimeEnvironment runtime;
	private boolean sysErrAppend;
	private boolean sysOutAppend;
	private String systemInFile;
	private String systemOutFile;
	private String systemErrFile;
	private String workingDir;
	private Map<String, String> metaData;

	/**
	 * One constant per configurable property, used as the keys of dirtyFlags.
	 */
	private enum ConfigProps {
		EXIT_ACTION, HOME_DIR, RUNTIME, SYS_ERR_APPEND, SYS_OUT_APPEND, SYS_IN_FILE, SYS_OUT_FILE, SYS_ERR_FILE, WORKING_DIR, META_DATA, ENV, ARG, ADDRESS, FILESYSTEM
	}

	public ProcessResource() {
		super();
		envMap = new HashMap<String, String>();
		commandLine = new ArrayList<String>();
		fileSystems = new HashSet<FileSystemResource>();
		bindIntAddresses = new HashSet<InternalAddressResource>();
		bindExtAddresses = new HashSet<ExternalAddressResource>();
		dirtyFlags = new HashSet<ConfigProps>();

		// Defaults match the "service" duration: wait for RUNNING and restart on exit.
		waitFor = RunState.RUNNING;
		changeTimeout = 5 * 60 * 1000; // 5Min
		exitAction = ProcessExitAction.RESTART;

		homeDir = null;
		runtime = RuntimeEnvironment.JAVA;
		sysErrAppend = true;
		sysOutAppend = true;
		systemInFile = null;
		systemOutFile = null;
		systemErrFile = null;
		workingDir = null;
		metaData = new HashMap<String, String>();
	}

	public void setRuntime(String name) {
		// valueOf throws IllegalArgumentException for an unknown name before the flag is set, so a
		// bad name leaves this object unchanged.
		RuntimeEnvironment rt = RuntimeEnvironment.valueOf(name);
		dirtyFlags.add(ConfigProps.RUNTIME);
		runtime = rt;
	}

	public void addEnv(String key, String value) {
		dirtyFlags.add(ConfigProps.ENV);
		// A repeated key replaces the earlier value.
		envMap.put(key, value);
	}

	public void addArg(String arg) {
		dirtyFlags.add(ConfigProps.ARG);
		// Arguments keep insertion order; the first one added becomes element 0 of the command
		// line.
		commandLine.add(arg);
	}

	public void addArgs(String... args) {
		for (String arg: args) {
			addArg(arg);
		}
	}

	public String[] getArgs() {
		return commandLine.toArray(new String[0]);
	}

	public void addConfiguredFilesystem(FileSystemResource fs) {
		// The filesystem goes to addNestedResourceOp and is then recorded; its UUID is read only
		// when a configuration is built.
		addNestedResourceOp(fs);
		fileSystems.add(fs);
		dirtyFlags.add(ConfigProps.FILESYSTEM);
	}

	public void addConfiguredExtaddress(ExternalAddressResource extAddress) {
		addNestedResourceOp(extAddress);
		bindExtAddresses.add(extAddress);
		dirtyFlags.add(ConfigProps.ADDRESS);
	}

	public void addConfiguredIntaddress(InternalAddressResource intAddress) {
		addNestedResourceOp(intAddress);
		bindIntAddresses.add(intAddress);
		// Internal and external addresses share the ADDRESS flag because both end up in the one
		// network address collection.
		dirtyFlags.add(ConfigProps.ADDRESS);
	}

	public void setWorkingdir(String workingDir) {
		dirtyFlags.add(ConfigProps.WORKING_DIR);
		this.workingDir = workingDir;

		// if the homeDir has not been changed, reset the homeDir to the new
		// working dir
		if (homeDir == null) {
			// After the first setWorkingdir homeDir is no longer null, so setWorkingdir("a") then
			// setWorkingdir("b") leaves the home directory at "a".
			dirtyFlags.add(ConfigProps.HOME_DIR);
			homeDir = this.workingDir;
		}
	}

	public void setDuration(String type) {
		dirtyFlags.add(ConfigProps.EXIT_ACTION);
		// Trimmed and lower-cased, so " Task " matches "task".
		String val = type.trim().toLowerCase();

		if (val.equals("service")) {
			waitFor = RunState.RUNNING;
			exitAction = ProcessExitAction.RESTART;
		} else if (val.equals("task")) {
			// A task is waited on until it has ended (NONE) and is parked rather than restarted;
			// waitForStateChange then checks its exit outcome.
			waitFor = RunState.NONE;
			exitAction = ProcessExitAction.PARK;
		} else {
			throw new IllegalArgumentException(MessageFormat.format("unknown duration: {0}", type));
		}
	}

	public void setTimeout(long timeout) {
		// Not part of the process configuration, so no dirty flag; it only bounds the waits in
		// this class.
		changeTimeout = timeout;
	}

	public void setHomedir(String homedir) {
		dirtyFlags.add(ConfigProps.HOME_DIR);
		homeDir = homedir;
	}

	public void setInputfile(String file) {
		dirtyFlags.add(ConfigProps.SYS_IN_FILE);
		systemInFile = file;
	}

	public void setOutputfile(String file) {
		dirtyFlags.add(ConfigProps.SYS_OUT_FILE);
		systemOutFile = file;
	}

	public void setErrorfile(String file) {
		dirtyFlags.add(ConfigProps.SYS_ERR_FILE);
		systemErrFile = file;
	}

	public void setOutputappend(boolean append) {
		dirtyFlags.add(ConfigProps.SYS_OUT_APPEND);
		sysOutAppend = append;
	}

	public void setErrorappend(boolean append) {
		dirtyFlags.add(ConfigProps.SYS_ERR_APPEND);
		sysErrAppend = append;
	}

	@Override
	public boolean exists() throws IOException {
		checkState();
		retrieveInternal();
		return reg != null;
	}

	@Override
	public void create() throws DuplicateNameException, IOException {
		checkState();
		try {
			// The new process is started right away and, with waitFor set, this blocks until that
			// state is reached or the timeout expires.
			reg = grid.createProcessRegistration(name, createConfig());
			output(MessageFormat.format("created new process {0}", name));
			startProcess(reg);
		}
		catch (DuplicateNameException e) {
			// strict turns a name clash into an error; otherwise the existing registration is
			// adopted.
			if (strict) {
				throw e;
			} else {
				try {
					retrieveInternal();
					if (reg == null) {
						throw new IOException(MessageFormat.format("unable to create or retrieve process: {0}", name));
					} else {
						// Refreshing first makes the comparison use the grid's current
						// registration configuration.
						reg.refresh();
						ProcessConfiguration localConfig = createConfig();
						ProcessConfiguration currentConfig = reg.getRegistrationConfiguration();

						// A differing configuration is replaced whole by the local one and the
						// incarnation restarted; an identical one is only started when its run
						// state is NONE, so a repeated create with unchanged settings leaves a
						// running process alone.
						if (!configsEqual(localConfig, currentConfig)) {
							reg.changeConfiguration(localConfig);
							triggerUpdate();
							output(MessageFormat.format("reset process: {0}", name));
						} else if (reg.getRunState() == RunState.NONE) {
							startProcess(reg);
							output(MessageFormat.format("created process: {0}", name));
						}
					}
				}

				catch (Exception e2) {
					if (e2 instanceof IOException) {
						throw (IOException) e2;
					} else {
						throw (IOException) new IOException(MessageFormat
						        .format("unable to re-create process: {0}", name)).initCause(e2);
					}

				}
			}
		}

		catch (Exception e) {
			// Handles failures from registering or starting other than a name clash; IOExceptions
			// pass through, anything else is wrapped with its cause.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException(MessageFormat.format("unable to create process registration", name))
				        .initCause(e);
			}
		}
	}

	@Override
	public void retrieve() throws IOException {
		checkState();
		retrieveInternal();
		// Unlike exists, a missing registration is an error here.
		if (reg == null) {
			throw new IOException(MessageFormat.format("unable to retrieve process {0}", name));
		}
	}

	@Override
	public void update() throws IOException {
		checkState();

		try {
			// Reuses a handle from an earlier create or retrieve and queries the grid only when
			// none is held.
			if (reg == null) {
				retrieveInternal();
			}
			if (reg == null) {
				throw new IOException(MessageFormat.format("unable to retrieve process registration: {0}", name));
			}

			reg.refresh();
			// Starting from the grid's stored configuration keeps every property that was not
			// flagged locally.
			ProcessConfiguration config = reg.getRegistrationConfiguration();
			updateConfig(config);
			reg.changeConfiguration(config);
			// triggerUpdate then stops the live incarnation and brings the process back, so it
			// runs with the new configuration.
			triggerUpdate();

			output(MessageFormat.format("updated process {0}", name));
		}

		catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException("unable to update process registration").initCause(e);
			}
		}
	}

	@Override
	public void delete() throws IOException {
		checkState();

		try {
			if (reg == null) {
				retrieveInternal();
			}

			// A missing process is only logged, so deleting twice is not an error.
			if (reg == null) {
				log(MessageFormat.format("process: {0} not found", name));
				return;
			}

			// A false result is reported as pending and reg is kept, so a later delete works on
			// the same handle.
			if (reg.destroy(changeTimeout)) {
				reg = null;
				output(MessageFormat.format("deleted process {0}", name));
			} else {
				output(MessageFormat.format("destroy for {0} pending", name));
			}
		}

		catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException("unable to delete process registration").initCause(e);
			}
		}
	}

	public ProcessRegistration getReg() {
		return reg;
	}

	public void setExitAction(ProcessExitAction exitAction) {
		dirtyFlags.add(ConfigProps.EXIT_ACTION);
		this.exitAction = exitAction;
	}

	public ProcessExitAction getExitAction() {
		return exitAction;
	}

	/**
	 * Built from every local field, flagged or not; unset output and error files get the
	 * name-based defaults from getSystemOut and getSystemErr.
	 */
	private ProcessConfiguration createConfig() throws IOException {
		ProcessConfiguration config = new ProcessConfiguration();
		config.setCommandLine(getArgs());
		config.setEnvironmentVariableMap(getEnvMap());
		config.setFileSystems(getFilesystems());
		config.setMetadata(metaData);
		config.setNetworkAddresses(getAddresses());
		config.setProcessExitAction(exitAction);
		config.setRuntimeEnvironment(runtime);
		config.setSystemInFile(systemInFile);
		config.setSystemSinks(getSystemOut(), sysOutAppend, getSystemErr(), sysErrAppend);
		config.setHomeDirectory(homeDir);
		config.setWorkingDirectory(workingDir);
		return config;
	}

	/**
	 * Copies only flagged properties onto the fetched configuration.
	 */
	private void updateConfig(ProcessConfiguration config) throws IOException {
		if (dirtyFlags.contains(ConfigProps.ADDRESS)) {
			config.setNetworkAddresses(getAddresses());
		}
		if (dirtyFlags.contains(ConfigProps.ARG)) {
			config.setCommandLine(getArgs());
		}
		if (dirtyFlags.contains(ConfigProps.ENV)) {
			config.setEnvironmentVariableMap(getEnvMap());
		}
		if (dirtyFlags.contains(ConfigProps.EXIT_ACTION)) {
			config.setProcessExitAction(exitAction);
		}
		if (dirtyFlags.contains(ConfigProps.FILESYSTEM)) {
			config.setFileSystems(getFilesystems());
		}
		if (dirtyFlags.contains(ConfigProps.HOME_DIR)) {
			config.setHomeDirectory(homeDir);
		}
		if (dirtyFlags.contains(ConfigProps.META_DATA)) {
			config.setMetadata(metaData);
		}
		if (dirtyFlags.contains(ConfigProps.RUNTIME)) {
			config.setRuntimeEnvironment(runtime);
		}
		// All four output flags share one setSystemSinks call, so changing only the error file
		// also resends the output file and both append settings.
		if (dirtyFlags.contains(ConfigProps.SYS_ERR_FILE) || dirtyFlags.contains(ConfigProps.SYS_OUT_FILE)
		        || dirtyFlags.contains(ConfigProps.SYS_ERR_APPEND) || dirtyFlags.contains(ConfigProps.SYS_OUT_APPEND)) {
			config.setSystemSinks(getSystemOut(), sysOutAppend, getSystemErr(), sysErrAppend);
		}
		if (dirtyFlags.contains(ConfigProps.SYS_IN_FILE)) {
			config.setSystemInFile(systemInFile);
		}
		if (dirtyFlags.contains(ConfigProps.WORKING_DIR)) {
			config.setWorkingDirectory(workingDir);
		}
	}

	private Map<String, String> getEnvMap() {
		return envMap;
	}

	private Collection<FileSystemMountParameters> getFilesystems() throws IOException {
		// Each entry pairs the filesystem's UUID with its mount point and options; entries that
		// compare equal collapse into one.
		Set<FileSystemMountParameters> mounts = new HashSet<FileSystemMountParameters>();
		for (FileSystemResource fsTask: fileSystems) {
			mounts.add(new FileSystemMountParameters(fsTask.getFilesystem().getUUID(), fsTask.getMountPoint(), fsTask
			        .getMountOptions()));
		}

		return mounts;
	}

	private Collection<UUID> getAddresses() {
		// Internal and external addresses go into one set of UUIDs, so an address bound through
		// both appears once.
		Set<UUID> addresses = new HashSet<UUID>();

		for (InternalAddressResource intAddress: bindIntAddresses) {
			addresses.add(intAddress.getAddress().getUUID());
		}

		for (ExternalAddressResource extAddress: bindExtAddresses) {
			addresses.add(extAddress.getAddress().getUUID());
		}

		return addresses;
	}

	private String getSystemOut() {
		// The default is stored, not just returned, so after the first call the file counts as
		// set; a process named "web" gets "web.out".
		if (systemOutFile == null) {
			systemOutFile = name + ".out";
		}
		return systemOutFile;
	}

	private String getSystemErr() {
		// Defaults to the same name + ".out" file as standard output, so for "web" both streams go
		// to "web.out" unless either is set.
		if (systemErrFile == null) {
			systemErrFile = name + ".out";
		}
		return systemErrFile;
	}

	/**
	 * Handle jumping through all of the hoops neccessary to get process to take
	 * a new config. May imply terminating a currently run process.
	 * 
	 * @throws Exception
	 */
	private void triggerUpdate() throws Exception {
		reg.refresh();
		// The exit action comes from the current incarnation rather than the registration just
		// written, because the branches below depend on how the process that is being stopped
		// behaves.
		ProcessConfiguration config = reg.getIncarnationConfiguration();
		ProcessExitAction currentExitAction = config.getProcessExitAction();

		// Stops any live incarnation; the branch below then waits or restarts according to that
		// exit action.
		if (reg.getRunState() != RunState.NONE) {
			reg.shutdownForcefully(false);
		}

		if (currentExitAction == ProcessExitAction.RESTART) {
			// With RESTART the process comes back without a start call here, so only the wait for
			// waitFor is needed.
			waitForStateChange();
		} else if (currentExitAction == ProcessExitAction.PARK) {
			// A parked process stays stopped, so it is started again once it is in NONE, either
			// already or after one wait of up to changeTimeout; otherwise the update fails.
			RunState state = reg.getRunState();
			if (state == RunState.NONE) {
				reg.start(false);
				waitForStateChange();
			} else {
				boolean res = reg.waitForStateChange(changeTimeout);
				if (res && reg.getRunState() == RunState.NONE) {
					reg.start(false);
					waitForStateChange();
				} else {
					throw new IOException(MessageFormat.format("unable to update within {0} ms", changeTimeout));
				}
			}
		} else if (currentExitAction == ProcessExitAction.DESTROY) {
			boolean destroyed = false;

			// this requires that we expect the process to be in a stopping
			// state, otherwise it is possible that we won't find it before it
			// has been deleted
			try {
				reg.waitForStateChange(changeTimeout);
			}
			catch (NoSuchObjectException e) {
				// Losing the registration object is the expected sign that the old process is
				// gone; a normal return means it still exists after the wait.
				destroyed = true;
			}

			if (!destroyed) {
				throw new IOException(MessageFormat.format("unable to update within {0} ms", changeTimeout));
			} else {
				reg.start(false);
				waitForStateChange();
			}
		}
	}

	/**
	 * Wait for state change on retrieved reg new ProcessRegistration object
	 * 
	 * @throws Exception
	 */
	private void waitForStateChange() throws Exception {
		// With no target state the caller does not wait at all.
		if (waitFor == null) {
			return;
		}

		assert reg != null;
		reg.refresh();

		// Already in the target state needs no wait; otherwise one wait of up to changeTimeout
		// must end in that state, or an IOException is thrown.
		if (reg.getRunState() == waitFor) {
			return;
		} else if (reg.waitForStateChange(changeTimeout) && reg.getRunState() == waitFor) {
			log(MessageFormat.format("run state {0} reached by {1}", waitFor, name));
			// For a task, reaching NONE means it ended, so its outcome is checked: an orderly exit
			// with value 0 passes, a value such as 1 throws with the platform's exception as cause
			// if there is one, and any other outcome type throws as an unorderly exit.
			if (waitFor == RunState.NONE) {
				reg.refresh();
				ProcessOutcome outcome = reg.getProcessOutcome();
				if (outcome.getType() == ProcessOutcome.Type.ORDERLY_EXIT) {
					if (outcome.getExitValue() != 0) {
						IOException ioe = new IOException(MessageFormat.format("non-zero exit value: {0}", outcome
						        .getExitValue()));
						if (outcome.getException() != null) {
							ioe.initCause(outcome.getException());
						}

						throw ioe;
					}
				} else {
					throw (IOException) new IOException("unorderly exit").initCause(outcome.getException());
				}
			}
		} else {
			throw new IOException(MessageFormat.format("run state {0} not reached by {1} in {2} ms", waitFor, name,
			        changeTimeout));
		}
	}

	/**
	 * Field-by-field comparison used by create to skip a restart when nothing differs; the file
	 * and directory strings treat null and null as equal, while the collections and enums are
	 * dereferenced directly.
	 */
	private boolean configsEqual(ProcessConfiguration a, ProcessConfiguration b) {
		assert a != null && b != null;
		return (Arrays.equals(a.getCommandLine(), b.getCommandLine())
		        && a.getEnvironmentVariableMap().equals(b.getEnvironmentVariableMap())
		        && a.getFileSystems().equals(b.getFileSystems()) && a.getMetadata().equals(b.getMetadata())
		        && a.getNetworkAddresses().equals(b.getNetworkAddresses())
		        && a.getProcessExitAction().equals(b.getProcessExitAction())
		        && a.getRuntimeEnvironment().equals(b.getRuntimeEnvironment())
		        && (a.getSystemInFile() == null ? b.getSystemInFile() == null : a.getSystemInFile().equals(
		                b.getSystemInFile()))
		        && (a.getSystemOutFile() == null ? b.getSystemOutFile() == null : a.getSystemOutFile().equals(
		                b.getSystemOutFile()))
		        && (a.getSystemErrFile() == null ? b.getSystemErrFile() == null : a.getSystemErrFile().equals(
		                b.getSystemErrFile())) && a.isSystemErrAppend() == b.isSystemErrAppend()
		        && a.isSystemOutAppend() == b.isSystemOutAppend()
		        && (a.getHomeDirectory() == null ? b.getHomeDirectory() == null : a.getHomeDirectory().equals(
		                b.getHomeDirectory()))
		        && (a.getWorkingDirectory() == null ? b.getWorkingDirectory() == null : a.getWorkingDirectory().equals(
		                b.getWorkingDirectory())));
	}

	/**
	 * Handles starting the retrieved or created process
	 * 
	 * @param reg
	 * @throws Exception
	 */
	private void startProcess(ProcessRegistration reg) throws Exception {
		// The parameter shadows the field, but waitForStateChange works on the field, so callers
		// pass the field itself.
		reg.start(false);

		if (waitFor != null) {
			log(MessageFormat.format("waiting for transition to {0}", waitFor));
			waitForStateChange();
		}
	}

	private void retrieveInternal() throws IOException {
		try {
			// Overwrites reg with whatever the grid returns, including null, which callers treat
			// as not found.
			reg = grid.getProcessRegistration(name);
			if (reg != null) {
				log(MessageFormat.format("retrieved process {0}", name));
			}
		}

		catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				throw (IOException) new IOException("unable to create process registration").initCause(e);
			}
		}
	}
}
