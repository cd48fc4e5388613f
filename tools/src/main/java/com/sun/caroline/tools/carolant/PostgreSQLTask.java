package com.sun.caroline.tools.carolant;

import com.sun.caroline.tools.facade.InternalAddressResource;
import com.sun.caroline.tools.facade.Operation;
import com.sun.caroline.tools.facade.PostgreSQLResource;

import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class PostgreSQLTask extends GridTask<PostgreSQLResource> {

    /**
     * name of the internal address for the database server.
     */
    private String addressName;

    /**
     * name of the network the internal address should be on.
     */
    private String networkName;

    /**
     * Construct and set the resource.
     */
    public PostgreSQLTask() {
        super();
        setResource(new PostgreSQLResource());
    }

    /**
     * Set the internal address for the db server.  Only used on
     * create ops.
     * 
     * @param name
     *          name of the internal address
     */
    public void setDbaddress(String name) {
        addressName = name;
    }

    /**
     * Set the network to be used.  Only used on create ops.
     * 
     * @param name
     *          name of the network
     */
    public void setDbnetwork(String name) {
        networkName = name;
    }

    /**
     * Turns on all-client-address access for this instance.
     * 
     * @param allow
     *          true if all client addresses should be allowed
     */
    public void setAllowall(boolean allow) {
        resource.setAllowAll(allow);
    }

    /**
     * Add allowed client addresses to the server.
     * 
     * @param intAddr
     *          the internal address to add
     * @throws BuildException
     *           on all errors
     */
    public void addConfiguredIntaddress(InternalAddressTask intAddr)
            throws BuildException {
        try {
            // Only the nested task's resource is added to the allowed list; the nested task is not
            // executed.
            resource.addAllowedAddress(intAddr.getResource());
        } catch (Throwable t) {
            t.printStackTrace();
            if (t instanceof IOException)
                throw new BuildException("unable to evaluate condition", t);
            else if (t instanceof BuildException)
                throw (BuildException) t;
            else
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                else
                throw (Error) t;
        }
    }

    /**
     * This override of {@link org.apache.tools.ant.Task#execute()}
     * sets the database address on create, calls super and then sets
     * a property to the returned database's connection URL.
     */
    @Override
    public void execute() throws BuildException {

        // The op attribute must be set before execute. For any op other than create, dbaddress and
        // dbnetwork are ignored.
        if (resource.getOp() == Operation.CREATE) {
            // A new address is built on every create execution. Its name or network is null when
            // the matching attribute was not given.
            InternalAddressResource dbAddr = new InternalAddressResource();
            dbAddr.setName(addressName);
            dbAddr.setNetworkname(networkName);
            resource.setDbAddress(dbAddr);
        }
        super.execute();

        // Nothing to publish when no database came back or the resource was deleted.
        if (resource.getDatabase() == null || resource.getOp() == Operation.DELETE)
            return;

        Project proj = getProject();
        if (proj == null)
            throw new IllegalStateException("project has not been set");
        // For example, a database named "orders" gives the property "orders.value", holding its
        // connection URL.
        String propertyName = resource.getName() + ".value";
        // A user property takes precedence and is never overwritten. Otherwise the URL is set and
        // inherited by subprojects.
        if (proj.getUserProperty(propertyName) == null) {
            proj.setInheritedProperty(propertyName, resource.getDatabase()
                    .getPostgreSQLConnectionURLString());
        }
    }
}
