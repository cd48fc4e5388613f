/*
 * Stand-in for the grid: makes this machine look like one of its nodes (see GridStandIn).
 */
package standin;

import com.sun.caroline.internal.rm.protocol.ProcessContextState;
import com.sun.caroline.internal.rm.protocol.ProcessRegistrationState;
import com.sun.caroline.internal.ta.Constants;
import com.sun.caroline.internal.ta.TransferAgentFactory;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ResourceName;
import com.sun.caroline.platform.RunState;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;

/**
 * Writes the two files that code running on a grid node reads: the serialized transfer agent
 * proxy (Constants.PROXY_FILE_NAME) and the process context of the registration it runs as
 * (/etc/processcontextstate). The registration is created and started if it does not exist.
 * Removing both files makes the machine off-grid again.
 */
public final class OnGrid {
    public static final File PROCESS_CONTEXT_FILE = new File("/etc/processcontextstate");
    public static final File PROXY_FILE = new File(Constants.PROXY_FILE_NAME);

    private OnGrid() {
    }

    public static void write(GridStandIn grid, String customer, String registration)
            throws Exception {
        String password = grid.store.password(customer);
        URL url = new URL("https://localhost:" + grid.getPort());
        String name = ResourceName.constructName(customer, registration);
        ProcessRegistrationState state;
        synchronized (grid.store) {
            state = grid.store.processes.registrations.get(name);
            if (state == null) {
                ProcessConfiguration config = new ProcessConfiguration();
                config.setWorkingDirectory("/");
                state = grid.store.processes.create(name, config);
            }
            if (state.getRunState() != RunState.RUNNING) {
                state = grid.store.processes.start(state);
            }
        }
        // the code's own switch: the hosts it pins are not this machine
        System.setProperty("com.sun.caroline.platform.no_authentication", "true");
        writeObject(PROXY_FILE, TransferAgentFactory.getProxy(url, customer, password));
        writeObject(PROCESS_CONTEXT_FILE, new ProcessContextState(state.getName(),
            state.getUUID(), state.getIncarnationConfiguration(), state.getIncarnationNumber(),
            state.getProcessOutcome()));
    }

    /** Makes the machine off-grid again. */
    public static void remove() {
        PROXY_FILE.delete();
        PROCESS_CONTEXT_FILE.delete();
    }

    private static void writeObject(File file, Object o) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(o);
        }
    }
}
