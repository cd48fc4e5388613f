package com.sun.caroline.platform;

/**
 * What the grid does with a process registration when its process exits.
 */
public enum ProcessExitAction {
    /** Start the process again. */
    RESTART,
    /** Leave the registration in the NONE run state. */
    PARK,
    /** Destroy the registration. */
    DESTROY
}
