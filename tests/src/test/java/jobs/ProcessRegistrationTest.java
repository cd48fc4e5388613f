/*
 * Tests process registrations on the grid that StandIn.grid() connects to. config builds a small
 * configuration that parks the process when it exits. lifeCycle takes one registration from NONE
 * to RUNNING and back twice, checking incarnation numbers, a second handle waiting on state
 * changes, and the outcome of gentle and forceful shutdowns. It also checks that a configuration
 * change reaches the registration but not the running incarnation. refusedOperations checks each
 * refusal: a duplicate name, a wrong run state, a wrong runtime, a stale incarnation and a
 * destroyed registration.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.IncarnationMismatchException;
import com.sun.caroline.platform.ProcessConfiguration;
import com.sun.caroline.platform.ProcessExitAction;
import com.sun.caroline.platform.ProcessOutcome;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.RunState;
import com.sun.caroline.platform.RunStateException;
import com.sun.caroline.platform.RuntimeEnvironment;
import com.sun.caroline.platform.RuntimeMismatchException;
import java.rmi.NoSuchObjectException;
import org.junit.Test;

/** Process registrations. */
public class ProcessRegistrationTest {

    /**
     * Each call returns a new configuration, so tests can change it without affecting each other.
     */
    static ProcessConfiguration config(ProcessExitAction action) {
        ProcessConfiguration config = new ProcessConfiguration();
        config.setCommandLine(new String[] {"java", "-version"});
        config.setWorkingDirectory("/");
        config.setProcessExitAction(action);
        return config;
    }

    @Test
    public void lifeCycle() throws Exception {
        Grid grid = StandIn.grid();
        String name = StandIn.unique("web");
        ProcessRegistration reg = grid.createProcessRegistration(name, config(ProcessExitAction.PARK));
        assertEquals(RunState.NONE, reg.getRunState());
        assertEquals(reg.getUUID(), grid.getProcessRegistration(name).getUUID());
        assertTrue(grid.findProcessRegistrations(null).stream()
                   .anyMatch(r -> r.getUUID().equals(reg.getUUID())));

        // another handle waits for the change the first one makes
        ProcessRegistration watcher = grid.getProcessRegistration(name);
        reg.start(false);
        assertEquals(RunState.RUNNING, reg.getRunState());
        assertEquals(1, reg.getIncarnationNumber());
        // The start made through reg must wake the other handle within 1000 ms; the second wait
        // returns false because nothing changes in the next 100 ms.
        assertTrue(watcher.waitForStateChange(1000));
        assertEquals(RunState.RUNNING, watcher.getRunState());
        assertFalse(watcher.waitForStateChange(100));

        // Metrics, a thread dump and agent loading are only required not to throw on a running
        // Java process.
        reg.getMetrics(true);
        reg.dumpThreads();
        reg.loadAgent("/opt/agent.jar", "");

        ProcessConfiguration changed = config(ProcessExitAction.PARK);
        changed.setCommandLine(new String[] {"java", "-jar", "app.jar"});
        // The new command line shows in the registration configuration, while the running
        // incarnation keeps "-version" until it is restarted.
        reg.changeConfiguration(changed);
        assertEquals("app.jar", reg.getRegistrationConfiguration().getCommandLine()[2]);
        assertEquals("-version", reg.getIncarnationConfiguration().getCommandLine()[1]);

        // A gentle shutdown that finishes within 1000 ms returns true and records an orderly exit.
        assertTrue(reg.shutdownGently(true, 1000));
        assertEquals(RunState.NONE, reg.getRunState());
        assertEquals(ProcessOutcome.Type.ORDERLY_EXIT, reg.getProcessOutcome().getType());

        reg.start(true);
        // Each start adds one to the incarnation number, so the second start gives 2.
        assertEquals(2, reg.getIncarnationNumber());
        reg.shutdownForcefully(false);
        assertEquals(ProcessOutcome.Type.UNORDERLY_EXIT, reg.getProcessOutcome().getType());

        // destroy returns true within 1000 ms, and afterwards the name no longer resolves.
        assertTrue(reg.destroy(1000));
        assertNull(grid.getProcessRegistration(name));
    }

    @Test
    public void refusedOperations() throws Exception {
        Grid grid = StandIn.grid();
        String name = StandIn.unique("job");
        ProcessConfiguration perl = config(ProcessExitAction.PARK);
        // A Perl runtime makes dumpThreads, a Java-only call, fail with RuntimeMismatchException.
        perl.setRuntimeEnvironment(RuntimeEnvironment.PERL);
        ProcessRegistration reg = grid.createProcessRegistration(name, perl);
        try {
            grid.createProcessRegistration(name, perl);
            fail();
        } catch (DuplicateNameException e) {
            assertEquals(reg.getUUID(), e.getConflictingResourceUUID());
        }
        try {
            // The registration is still in NONE, so a shutdown must throw RunStateException.
            reg.shutdownForcefully(false);
            fail();
        } catch (RunStateException expected) {
        }
        reg.start(false);
        long seen = reg.getSequenceNumber();
        try {
            reg.dumpThreads();
            fail();
        } catch (RuntimeMismatchException expected) {
        }
        try {
            // Another handle restarts the process as incarnation 2, so reg's start(true) is
            // refused for naming a stale incarnation.
            reg.shutdownGently(false, 0);
            grid.getProcessRegistration(name).start(false);
            reg.start(true);
            fail();
        } catch (IncarnationMismatchException e) {
            // the refusal brings the present state along
            assertEquals(2, reg.getIncarnationNumber());
            assertTrue(reg.getSequenceNumber() > seen);
        }
        reg.destroy(0);
        try {
            // After destroy(0), any call on the old handle fails with NoSuchObjectException.
            reg.start(false);
            fail();
        } catch (NoSuchObjectException expected) {
        }
    }
}
