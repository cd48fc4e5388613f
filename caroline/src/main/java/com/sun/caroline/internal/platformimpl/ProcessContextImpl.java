package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.ProcessContextState;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessContext;
import com.sun.caroline.platform.ProcessOutcome;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Implementation for ProcessContext.
 */
public class ProcessContextImpl 
    implements ProcessContext {

    /**
     * Shared by all instances; used only to report a failure to close the state file.
     */
    private static final Logger logger =
        Logger.getLogger("com.sun.caroline.platform");
    
    /** State for the process context */
    private final ProcessContextState state;
    
    /** Grid implementation */
    private final Grid grid;


    /**
     * Create ProcessContextImpl.  This constructor is private,
     * and instances are only created from newProcessContext.
     */
    private ProcessContextImpl(ProcessContextState state, Grid grid) {
        // These checks run only when assertions are enabled. newProcessContext() is the sole
        // caller.
        assert state != null: 
            "Creating ProcessContextImpl with null ProcessContextState";
        assert grid != null: "Creating ProcessContextImpl with null grid";
        this.state = state;
        this.grid = grid;
    }
    
    /**
     * Create ProcessContextImpl.  The file "/etc/processcontextstate"
     * contains a serialized ProcessContextState, which is used to
     * initialize the new process context impl.  If it cannot be read,
     * an AssertionError is thrown.  Returns {@code null} if the local
     * grid cannot be created.
     */
    public static ProcessContext newProcessContext() {
        Grid localGrid;
        ProcessContextState pcs;
        try {
            // The grid is created before the file is read. An IllegalArgumentException from this
            // constructor is the only path that returns null, because the inner catch below turns
            // every exception from reading into an AssertionError.
            localGrid = new GridImpl(null, null, null);
            String nameFileName = "/etc/processcontextstate";
            FileInputStream fis = null;
            try {
                // Any failure to open, read or cast the serialized state is treated as an
                // impossible condition, not a recoverable error.
                fis = new FileInputStream(nameFileName);
                ObjectInputStream ois = new ObjectInputStream(fis);
                pcs = (ProcessContextState) ois.readObject();
            } catch (Exception ex) {
                throw new AssertionError(ex);
            } finally {
                // A failure to close is only logged, so it never replaces the result or the
                // AssertionError already thrown.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ex) {
                    logger.log(Level.WARNING,
                        "Could't close input stream for " + nameFileName, ex);
                }
            }
        } catch (IllegalArgumentException iae) {
            // The local grid could not be created
            return null;
        } catch (RemoteException re) {
            // Not expected
            throw new AssertionError(re);
        }
        return new ProcessContextImpl(pcs, localGrid);
    }

    /**
     *  {@inheritDoc}
     */
    public String getProcessRegistrationName() {
        return state.getRegistrationName();
    }

    /**
     *  {@inheritDoc}
     */
    public ProcessConfiguration getIncarnationConfiguration() {
        return state.getIncarnationConfiguration();
    }

    /**
     *  {@inheritDoc}
     */
    public UUID getProcessRegistrationUUID() {
        return state.getUUID();
    }

    /**
     *  {@inheritDoc}
     */
    public long getIncarnationNumber() {
        return state.getIncarnationNumber();
    }

    /**
     *  {@inheritDoc}
     */
    public ProcessOutcome getPreviousProcessOutcome() {
        return state.getPreviousProcessOutcome();
    }

    /**
     *  {@inheritDoc}
     */
    public Grid getGrid() {
        return grid;
    }

    /**
     *  {@inheritDoc}
     */
    public String getCustomerId() {
        // Comes from the grid, not from the serialized process state.
        return grid.getCustomerId();
    }

    /**
     *  {@inheritDoc}
     */
    public URL getGridURL() {
        // Comes from the grid, like the customer id.
        return grid.getGridURL();
    }
    
}
