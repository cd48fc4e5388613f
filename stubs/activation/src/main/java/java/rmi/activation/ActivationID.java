/*
 * Stand-in: Java 17 removed java.rmi.activation, but Jini 2.1 still loads
 * ActivationID. This one class goes on the boot class path
 * (-Xbootclasspath/a:stubs/activation/target/activation-stub.jar) of every
 * JVM that loads Jini. Nothing here is ever activated.
 */
package java.rmi.activation;

import java.io.Serializable;

/**
 * Unlike the JDK class, this one has no Activator constructor and no activate method.
 */
public class ActivationID implements Serializable {
    private static final long serialVersionUID = 1L;
}
