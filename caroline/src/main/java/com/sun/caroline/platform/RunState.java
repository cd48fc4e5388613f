package com.sun.caroline.platform;

/**
 * A process may enter a number of mutually exclusive states as its life
 * cycle progresses.<br>
 * <p>
 * The NONE state indicates that the process management infrastructure has
 * not yet recorded a valid entry for Process submission or, in the case of
 * a one-off process, the process has run to completion.
 * <p>
 * Note: this state will also be observed when a Process record is first 
 * presented to the system for validation. If the Process record falls 
 * within the submission window it will be immediately moved into the
 * STARTING state.
 * <p>
 * The STARTING state is entered when a process record is submitted for
 * processing. Processing may commence at any point after this state has
 * been entered. The Process will remain in this state until it has 
 * received an unambiguous signal that it was launched into the OS process
 * space. The first invocation of <tt>send</tt> is a expected to generate
 * that signal unless the Process exits before execution commences.
 * A Process that launches a daemon will generate this signal when the
 * full startup phase has been completed and the process has detached
 * itself from the initiating Agent.
 * <p>
 * The RUNNING state is entered when the Process has been unambiguously 
 * launched into the OS process space. It is the stable state for 
 * recurring and runOnRequest processes. It is the initial state for
 * Daemon processes after they have performed their first send operation.
 * Daemon processes may enter this state multiple times.
 */


public enum RunState {


    /**
     * The Process record has not yet been submitted or the supervised
     * process has run to completion.
     */

    NONE,


    /**
     * The Process record has been submitted but the first signal 
     * transfer operation has not yet completed.
     */

    STARTING,


    /**
     * The Process has started successfully.
     */

    RUNNING
    };
