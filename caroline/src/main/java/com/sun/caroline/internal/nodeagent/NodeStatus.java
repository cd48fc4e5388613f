package com.sun.caroline.internal.nodeagent;

/**
 * Status info about a node agent, as it reports it to the grid.
 */
public interface NodeStatus {
}
