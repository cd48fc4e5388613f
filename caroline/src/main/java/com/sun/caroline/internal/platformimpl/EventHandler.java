/*
 * Runs every event stream of one grid client over a single grid-side event handler ID. Streams are
 * registered in a map of weak references keyed by stream ID, and their open ops are submitted
 * under the read lock; one daemon WaitForEventsThread long-polls waitForEvents and hands each
 * event to its stream. initID creates the handler ID lazily under the write lock; when the grid
 * answers NoSuchObjectException, restart() sets a flag so initID reopens every live stream,
 * posting EOF to those the grid cannot reopen. Garbage-collected streams are found through the
 * reference queue and closed in batches.
 */
package com.sun.caroline.internal.platformimpl;

import com.sun.caroline.internal.rm.protocol.EventOps;
import com.sun.caroline.internal.rm.protocol.Op;
import com.sun.caroline.internal.rm.protocol.ResourceEvent;
import com.sun.caroline.internal.rm.protocol.ResourceState;
import com.sun.caroline.platform.Event;
import com.sun.caroline.platform.EventStream;
import com.sun.caroline.platform.EventStreamDisruptedException;
import com.sun.caroline.platform.Resource;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

class EventHandler {

    private static final Logger logger = Logger.getLogger("com.sun.caroline.platform");

    /**
     * The stream ID is copied at construction because after the stream is collected get() returns
     * null, yet the ID is still needed to close it on the grid.
     */
    private static final class StreamReference extends WeakReference<EventStreamImpl<?>> {
        private final long sid;
        StreamReference(EventStreamImpl<?> stream, ReferenceQueue<EventStreamImpl<?>> GCQueue) {
            super(stream, GCQueue);
            sid = stream.id;
        }
        long getStreamID() {
            return sid;
        }
    }

    /**
     * A concurrent map because the event thread looks streams up while opening and closing threads
     * add and remove them; holding streams only weakly lets an unreferenced stream be collected
     * without an explicit close.
     */
    private final Map<Long, StreamReference> eventStreams = new ConcurrentHashMap<Long, StreamReference>();
    private final ReferenceQueue<EventStreamImpl<?>> GCQueue = new ReferenceQueue<EventStreamImpl<?>>();
    private final GridImpl grid;
    /**
     * Null until the first initID; it is assigned under the write lock, and openers hold the read
     * lock from registering a stream until its open op returns, so a reopen pass cannot run in
     * between.
     */
    private UUID id = null;
    /**
     * Set by restart() and cleared by initID only after a reopen pass has succeeded.
     */
    private boolean restart = false;
    private final ReentrantReadWriteLock idLock= new ReentrantReadWriteLock();
    /**
     * Guarded by this object's monitor; null means no event thread is running and the next open
     * must start one.
     */
    private Thread waitForEventsThread = null;
    /**
     * Once fatalError sets this, initID rethrows it, so every later open fails with the same
     * exception.
     */
    private RemoteException exception = null; //unrecoverable

    EventHandler(GridImpl grid) {
        this.grid = grid;
    }

    EventStream openResourceCreationEventStream(Collection<Resource.Type> resourceTypes) throws RemoteException {
        // Must run before the stream is built, since the stream is created with the handler ID.
        initID();

        EventStreamImpl.GridStreamImpl stream = new EventStreamImpl.GridStreamImpl(id, resourceTypes, grid);

        idLock.readLock().lock();
        try {

            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "open event stream, origin: {0}, id: {1}",
                    new Object[] { stream.origin, stream.id });

            // The stream is registered before its open is submitted, so an event that arrives
            // right after the open finds it in the map rather than being treated as unknown and
            // closed.
            eventStreams.put(stream.id, new StreamReference(stream, GCQueue));
            try {
                grid.submit(stream.openOp(false)).getOrThrow();
            }
            catch (RemoteException re) {
                // On failure the entry is removed and its reference cleared, so the stream is
                // neither reopened on restart nor sent events.
                eventStreams.remove(stream.id).clear();
                throw re;
            }
        } finally {
            idLock.readLock().unlock();
        }
        // Called after the lock is released; it starts the event thread or wakes it if it is
        // sleeping between retries.
        notifyWaitForEventsThread();
        return stream;
    }

    EventStream openEventStream(ResourceImpl origin, Collection<Event.Type> eventTypes) throws RemoteException, NoSuchObjectException {
        initID();

        EventStreamImpl.ResourceStreamImpl stream = new EventStreamImpl.ResourceStreamImpl(id, origin, eventTypes, grid);

        idLock.readLock().lock();
        try {

            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "open event stream, origin: {0}, id: {1}",
                    new Object[] { stream.origin, stream.id });

            eventStreams.put(stream.id, new StreamReference(stream, GCQueue));
            try {
                ResourceState newState =
                    grid.submit(stream.openOp(false)).getOrThrow(NoSuchObjectException.class);
                // The open call returns the origin's current state, which is applied to the local
                // resource before the stream is handed out.
                origin.updateState(newState);
            }
            catch (RemoteException re) {
                eventStreams.remove(stream.id).clear();
                throw re;
            }
        } finally {
            idLock.readLock().unlock();
        }
        notifyWaitForEventsThread();
        return stream;
    }

    void closeStream(long streamID) {
        // Wraps one ID in a singleton set so single and batched closes share one path.
        closeStreams(Collections.singleton(streamID));
    }

    // batching
    private void closeStreams(Collection<Long> streamIDs) {
        // The read lock keeps a close from interleaving with a reopen pass; IDs are dropped
        // locally first, then sent in one close op, including IDs that were no longer in the map.
        idLock.readLock().lock();
        try {
            for (Long streamID : streamIDs) {
                StreamReference sRef = eventStreams.remove(streamID);
                if (sRef != null)
                    sRef.clear();
            }
            try {
                // A failed close is ignored because the local entries have already been removed.
                grid.submit(
                    EventOps.close(id, streamIDs)
                    ).getOrThrow();
            }
            catch (RemoteException ignore) {
                //already disconnected?
            }
        } finally {
            idLock.readLock().unlock();
        }
    }

    private void initID() throws RemoteException {
        // Checked under the same monitor that fatalError uses to set the exception.
        synchronized (this) {
            if (exception != null)
                throw exception;
        }
        idLock.writeLock().lock();
        try {
            // The first call only creates the handler and returns; there are no earlier streams to
            // reopen.
            if (id == null) {
                id = grid.submit(
                    EventOps.newEventHandler()
                    ).getOrThrow();
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "init event handler, ID: {0}", id);
                return;
            }

            // Entries whose streams were collected are dropped, and every live stream gets a
            // reopen op; all are sent in one request, which returns the IDs the grid could not
            // reopen.
            if (restart) {
                Collection<Op<?>> openOps = new ArrayList<Op<?>>(eventStreams.size());
                Iterator<StreamReference> itr = eventStreams.values().iterator();
                while (itr.hasNext()) {
                    EventStreamImpl<?> stream = itr.next().get();
                    if (stream == null)
                        itr.remove();
                    else
                        openOps.add(stream.openOp(true));
                }
                Collection<Long> notOpened =
                    grid.submit(
                        EventOps.reopen(id, openOps)
                        ).getOrThrow();
                // Each stream that could not be reopened is removed and sent an EOF event with no
                // state and sequence number -1, so its reader sees the end of the stream.
                for (Long sid : notOpened) {
                    StreamReference sRef = eventStreams.remove(sid);
                    EventStreamImpl<?> stream =
                        (sRef == null ? null : sRef.get());
                    if (stream != null) {
                        stream.postEvent(new EventImpl(null, ResourceEvent.EOF, -1));
                        sRef.clear();
                    }
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "re-opened {0} streams", eventStreams.size());
                }
            }

            // Reached only when the handler ID exists and any reopen succeeded; if the reopen
            // throws, the flag stays set and the next initID tries again.
            restart = false;
        } finally {
            idLock.writeLock().unlock();
        }
    }

    /**
     * Returns true once the reopen succeeds and false if every stream closes first. After the
     * eighth consecutive failure (retries equal to 7) a disruption error is posted once to all
     * streams, and retries continue with the delays from retryWait.
     */
    private boolean restart() {
        logger.log(Level.FINE, "restart");
        idLock.writeLock().lock();
        restart = true;
        idLock.writeLock().unlock();
        int retries = 0;
        while (streamsOpen()) {
            try {
                initID();
                return true;
            }
            catch (RemoteException re) {
                if (retries == 7)
                    postError(new EventStreamDisruptedException("Error attempting to contact the grid",
                                                                re));
                retryWait(retries++);
            }
        }
        return false;
    }

    /**
     * Synchronized so at most one event thread is started; notify() affects only a thread parked
     * in retryWait on this monitor, cutting its delay short.
     */
    private synchronized void notifyWaitForEventsThread() {
        if (waitForEventsThread == null) {
            Thread eventThread = new WaitForEventsThread();
            eventThread.setDaemon(true);
            eventThread.start();
            waitForEventsThread = eventThread;
        } else {
            notify();
        }

    }

    /**
     * First drains the reference queue and closes every collected stream in one batch. The
     * emptiness check and clearing of waitForEventsThread happen under the monitor, so an open
     * that follows will see null and start a new thread.
     */
    private boolean streamsOpen() {

        StreamReference sRef = (StreamReference) GCQueue.poll();
        if (sRef != null) {
            Collection<Long> streamIDs = new ArrayList<Long>();
            for (; sRef != null; sRef = (StreamReference) GCQueue.poll()) {
                logger.log(Level.FINE, "Stream GCed, closing");
                streamIDs.add(sRef.getStreamID());
            }
            closeStreams(streamIDs);
        }

        synchronized (this) {
            if (eventStreams.isEmpty()) {
                logger.log(Level.FINE, "No streams open, exiting waitForEventsThread");
                waitForEventsThread = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Delay schedule: attempt 0 waits 5 s, attempts 1 to 30 wait attempt times 10 s (attempt 3
     * gives 30 s, attempt 30 gives 300 s), and anything above 30 is capped at 5 minutes; waiting
     * on this monitor lets a new open wake it early.
     */
    private synchronized void retryWait(int attempt) {
        long delay; // in millis
        if (attempt <= 0)
            delay = 5000;
        else if (attempt > 30)
            delay = 5*60*1000L;
        else
            delay = attempt * 10*1000L;

        try {
            wait(delay);
        }
        catch (InterruptedException ignore) {}
    }

    /**
     * Records the exception so later opens fail, forgets the thread, reports the error to every
     * live stream, then drops all streams.
     */
    private void fatalError(RemoteException re) {
        synchronized (this) {
            exception = re;
            waitForEventsThread = null;
        }
        postError(exception);
        eventStreams.clear();
    }

    /**
     * Streams already collected are skipped.
     */
    private void postError(IOException ioe) {
        for (StreamReference sRef : eventStreams.values()) {
            EventStreamImpl<?> stream = sRef.get();
            if (stream != null)
                stream.postError(ioe);
        }
    }


    private class WaitForEventsThread extends Thread {

        @Override
        public void run() {

            logger.log(Level.FINE, "Starting WaitForEventsThread");

            // Queue sequence number of the last event handed out, passed back to waitForEvents; it
            // starts at 0 and is reset to 0 after a restart.
            long lastSeen = 0;
            int retries = 0;
            while (true)  {
                try {
                    while (streamsOpen()) {
                        List<ResourceEvent> events = grid.submit(
                            EventOps.waitForEvents(id, lastSeen)
                            ).getOrThrow(NoSuchObjectException.class);
                        // Reset after every successful poll, so the disruption error follows only
                        // eight consecutive failures.
                        retries = 0;
                        if (logger.isLoggable(Level.FINER)) {
                            logger.log(Level.FINER, "WaitForEvents returned with {0} events", events.size());
                        }
                        Collection<Long> badStreams = new HashSet<Long>();
                        for (ResourceEvent event : events) {

                            if (logger.isLoggable(Level.FINEST))
                                logger.log(Level.FINEST,
                                    "Event for stream {0}, type: {1}, seq #: {2}, Q seq#: {3}",
                                    new Object [] { event.getStreamID(),
                                                    event.getType(),
                                                    event.getEventSequenceNumber(),
                                                    event.getQueueSequenceNumber() });

                            StreamReference sRef = eventStreams.get(event.getStreamID());
                            EventStreamImpl<?> stream =
                                (sRef == null ? null : sRef.get());

                            if (stream != null)
                                stream.postEvent(new EventImpl(event.getState(), event.getType(),
                                                                event.getEventSequenceNumber()));
                            else
                                badStreams.add(event.getStreamID());
                            // Advanced even for events whose stream is gone, so those events are
                            // not asked for again.
                            lastSeen = event.getQueueSequenceNumber();
                        }
                        if (!badStreams.isEmpty()) {
                            // close streams that received events but are no longer known locally
                            try {
                                grid.submit(
                                    EventOps.close(id, badStreams)
                                    ).getOrThrow();
                            } catch (RemoteException ignore) {}
                        }
                    }
                    // streamsOpen() returned false, which already cleared waitForEventsThread, so
                    // the thread just ends.
                    break;
                }
                catch (NoSuchObjectException nsoe) {
                    // The grid no longer knows this handler ID; after a successful reopen, polling
                    // restarts from sequence 0.
                    if (restart()) {
                        lastSeen = 0;
                        continue;
                    }
                    break;
                }
                catch (RemoteException re) {
                    if (retries == 7)
                        postError(new EventStreamDisruptedException("Error attempting to contact the grid",
                                                                    re));
                    retryWait(retries++);
                }
                catch (Throwable t) {
                    // Any other failure is treated as fatal: the error goes to all streams, later
                    // opens fail, and the thread stops.
                    fatalError(new RemoteException("unexpected error", t));
                    break;
                }
            }
        }
    }
}
