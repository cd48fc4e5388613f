package com.sun.caroline.internal.nodeagent;

import java.rmi.Remote;

/**
 * RMI remote interface of the agent that runs processes on a grid node.
 */
public interface NodeAgent extends Remote {
}
