/*
 * Exercises event streams on a process registration, on the grid for resource creations, and
 * through a Selector. A stream delivers only the event types, or resource types, named when it is
 * opened; other events do not reach it. next() reads one event with a 10000 limit, checks it is a
 * run-state change, and returns the registration's state at that point. Closing a stream wakes a
 * read blocked on it, and that read then returns null. Opening a stream is refused for event types
 * that do not fit the resource, and for a resource already destroyed.
 */
package jobs;

import static org.junit.Assert.*;

import com.sun.caroline.platform.BaseFileSystemConfiguration;
import com.sun.caroline.platform.CustomerNetworkConfiguration;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.EventStream;
import com.sun.caroline.platform.Grid;
import com.sun.caroline.platform.Network;
import com.sun.caroline.platform.ProcessExitAction;
import com.sun.caroline.platform.ProcessRegistration;
import com.sun.caroline.platform.Resource;
import com.sun.caroline.platform.RunState;
import com.sun.caroline.platform.Selector;
import java.rmi.NoSuchObjectException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import org.junit.Test;

/** Event streams. */
public class EventStreamTest {

    private static RunState next(EventStream stream) throws Exception {
        Event e = stream.read(10000);
        assertEquals(ProcessRegistration.RUN_STATE_CHANGE, e.getType());
        return ((ProcessRegistration) e.getResource()).getRunState();
    }

    @Test
    public void runStateChangesInOrder() throws Exception {
        Grid grid = StandIn.grid();
        ProcessRegistration reg = grid.createProcessRegistration(StandIn.unique("p"),
            ProcessRegistrationTest.config(ProcessExitAction.PARK));
        EventStream stream = reg.openEventStream(
            Collections.singleton(ProcessRegistration.RUN_STATE_CHANGE));
        // Start and shutdown both happen before any read, so the stream must hold events until
        // they are read; the three reads then see them in order.
        reg.start(false);
        reg.shutdownGently(false, 0);
        assertEquals(RunState.STARTING, next(stream));
        assertEquals(RunState.RUNNING, next(stream));
        assertEquals(RunState.NONE, next(stream));
        stream.close();
        // Destroys the registration so it does not outlive the test.
        reg.destroy(0);
    }

    @Test
    public void creationsOnTheGrid() throws Exception {
        Grid grid = StandIn.grid();
        EventStream stream = grid.openResourceCreationEventStream(
            Arrays.asList(Resource.Type.NETWORK, Resource.Type.FILE_SYSTEM));
        Network net = grid.createNetwork(StandIn.unique("n"), 4, new CustomerNetworkConfiguration());
        // A process registration is neither a network nor a file system, so the stream skips it
        // and the second read gets the file system.
        grid.createProcessRegistration(StandIn.unique("ignored"),
            ProcessRegistrationTest.config(ProcessExitAction.PARK));
        String fs = StandIn.unique("fs");
        grid.createBaseFileSystem(fs, new BaseFileSystemConfiguration());
        Event first = stream.read(10000);
        assertEquals(Resource.CREATION, first.getType());
        assertEquals(net.getUUID(), first.getResource().getUUID());
        assertEquals(grid.getFileSystem(fs).getUUID(), stream.read(10000).getResource().getUUID());
        stream.close();
    }

    @Test
    public void selectorAndClose() throws Exception {
        Grid grid = StandIn.grid();
        Network quiet = grid.createNetwork(StandIn.unique("q"), 4, new CustomerNetworkConfiguration());
        Network busy = grid.createNetwork(StandIn.unique("b"), 4, new CustomerNetworkConfiguration());
        // A null filter opens the stream for every event type, yet nothing happens on this
        // network, so it stays quiet.
        EventStream quietStream = quiet.openEventStream(null);
        EventStream busyStream = busy.openEventStream(
            Collections.singleton(Network.NETWORK_ADDRESS_CHANGE));
        Selector selector = new Selector();
        selector.add(quietStream);
        selector.add(busyStream);
        // Only the busy network changes, so select must report busyStream alone.
        busy.allocateAddress("x", new com.sun.caroline.platform.NetworkAddressConfiguration());
        Set<EventStream> ready = selector.select(10000);
        assertEquals(Collections.singleton(busyStream), ready);
        selector.close();

        // A one-element array lets the thread store its result. The "nothing yet" value tells a
        // read that never returned apart from one that returned null.
        Object[] read = {"nothing yet"};
        Thread reader = new Thread(() -> {
            try {
                read[0] = quietStream.read(60000);
            } catch (Exception e) {
                read[0] = e;
            }
        });
        reader.start();
        // Waits until the reader is blocked in its timed read, so the close below lands during the
        // read and not before it; the loop also ends if the thread has died.
        while (reader.isAlive() && reader.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(10);
        }
        quietStream.close();
        // The join limit is far below the 60000 read, so a result here means the close woke the
        // read.
        reader.join(10000);
        // Null means the woken read returned normally, with neither an exception nor a timeout.
        assertNull(read[0]);
        busyStream.close();
        // with every stream closed, the grid still opens new ones
        grid.openResourceCreationEventStream(Collections.singleton(Resource.Type.NETWORK)).close();
    }

    @Test
    public void refusedStreams() throws Exception {
        Grid grid = StandIn.grid();
        ProcessRegistration reg = grid.createProcessRegistration(StandIn.unique("gone"),
            ProcessRegistrationTest.config(ProcessExitAction.PARK));
        try {
            // A network event type on a process registration is refused when the stream is opened.
            reg.openEventStream(Collections.singleton(Network.NETWORK_ADDRESS_CHANGE));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        reg.destroy(0);
        try {
            // Once the registration is destroyed, even an unfiltered stream cannot be opened.
            reg.openEventStream(null);
            fail();
        } catch (NoSuchObjectException expected) {
        }
    }
}
